/*
 * Shows a fixed "about us" page: the navigation bar gets a title, and a web view in the shared
 * layout loads a bundled HTML asset on a white background.
 */
package com.galvevia.Activities.About;

import android.os.Bundle;
import android.webkit.WebView;

import com.galvevia.Activities.Base.MXingActivity;
import com.galvevia.R;

public class TeamActivity extends MXingActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.common_web_view);
        navigationBar.setTitle("关于我们");

        WebView webView = (WebView) findViewById(R.id.web_view);
        webView.setBackgroundColor(getResources().getColor(R.color.bg_white));
        webView.loadUrl("file:///android_asset/about_team.html");
    }
}
