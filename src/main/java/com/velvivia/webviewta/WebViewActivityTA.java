/*
 * Shows either a web page or an inline HTML document, passed in as the launching intent's data
 * string, in a WebView whose navigation goes through WebViewClientTA. onCreate builds the view
 * only for a usable string, and onDestroy releases it.
 */
package com.velvivia.webviewta;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velvivia.game.InterfaceShared;

public class WebViewActivityTA extends Activity
{
    private WebView webView;
    private boolean hasLoadedUrl = false;
    private String urlToLoad;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    
        hasLoadedUrl = false;
    
        Intent intent = getIntent();
        urlToLoad = intent.getDataString();
        
        // A null or shorter string, such as "ab", skips all setup, so the activity has no content
        // view and webView stays null.
        if (urlToLoad != null && urlToLoad.length() >= 3)
        {
            setContentView(InterfaceShared.get_layout_webview());
            webView = findViewById(InterfaceShared.get_id_webview_layout());
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setLoadsImagesAutomatically(true);
            webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
            webView.setVerticalScrollBarEnabled(false);
            webView.setHorizontalScrollBarEnabled(false);
            webView.setBackgroundColor(Color.WHITE);
        
            WebViewClient webViewClient = new WebViewClientTA(this);
            webView.setWebViewClient(webViewClient);
        
            // A string that begins with this exact doctype is treated as page markup rather than
            // as an address.
            if (urlToLoad.startsWith("<!DOCTYPE html>")){
                // Base64 keeps characters such as '#' or '%' in the markup from being read as URL
                // syntax by loadData; getBytes uses the platform default charset.
                String stringBase64 = Base64.encodeToString(urlToLoad.getBytes(), Base64.NO_PADDING);
                webView.loadData(stringBase64, "text/html;", "base64");
            }
            else {
                // Any other string of three or more characters goes to loadUrl as an address.
                webView.loadUrl(urlToLoad);
            }
        }
    }
    
    protected void onDestroy(){
        super.onDestroy();
        // The web view only exists when a usable URL was passed in
        if (webView != null) {
            webView.destroy();
        }
    }
    
    protected void onPause(){
        super.onPause();
    }
    
    protected void onResume(){
        super.onResume();
    }
}
