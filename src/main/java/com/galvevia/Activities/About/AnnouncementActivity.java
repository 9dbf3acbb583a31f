/*
 * Shows a fixed disclaimer page: the base activity's navigation bar gets a title, and a web view
 * in the shared layout loads a bundled HTML asset on a white background.
 */
package com.galvevia.Activities.About;

import android.os.Bundle;
import android.webkit.WebView;

import com.galvevia.Activities.Base.MXingActivity;
import com.galvevia.R;

public class AnnouncementActivity extends MXingActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.common_web_view);
        navigationBar.setTitle("免责声明");

        WebView webView = (WebView) findViewById(R.id.web_view);
        webView.setBackgroundColor(getResources().getColor(R.color.bg_white));
        webView.loadUrl("file:///android_asset/law.html");
    }
}
