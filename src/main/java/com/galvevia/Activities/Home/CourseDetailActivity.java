/*
 * Shows one article in a WebView. It reads the post id from the launching intent's extras and
 * loads the matching page with the id as a query parameter, with JavaScript and DOM storage
 * enabled.
 */
package com.galvevia.Activities.Home;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.galvevia.Activities.Base.MXingNetworkActivity;
import com.galvevia.R;

public class CourseDetailActivity extends MXingNetworkActivity
{
    /**
     * Extras key under which callers put the article id as a String.
     */
    public static final String EXTRAS_POST_ID = "post_id";

    private WebView webView;
    private String postId;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.article_detail_view);

        navigationBar.setTitle("文章详情");
        // getExtras() returns null when the intent has no extras, which throws here. A missing key
        // yields null, which String.format writes into the URL as the text "null".
        postId = getIntent().getExtras().getString(CourseDetailActivity.EXTRAS_POST_ID);
        this.webView = (WebView) this.findViewById(R.id.webview);
        // Sends a fixed mobile browser user-agent instead of the WebView's default one.
        webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; U; Android 2.3.7; en-us; Nexus One Build/FRF91) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setDomStorageEnabled(true);
        webView.loadUrl(String.format("http://www.portal.example/portal/temp/activitylist.do?id=%s", this.postId));
    }

}
