package com.velvivia.webviewta;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps every link the page opens inside WebViewActivityTA's own WebView.
 */
public class WebViewClientTA extends WebViewClient
{
    Activity m_activity = null;

    public WebViewClientTA(Activity activity)
    {
        m_activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        view.loadUrl(url);
        return true;
    }
}
