/*
 * Handles navigation for the video page. Among callback: URLs only callback:closing does anything,
 * and it finishes the activity passed to the constructor. Every other URL is loaded again in the
 * same WebView.
 */
package com.velvivia.youtube;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class YoutubeWebviewClient extends WebViewClient {

	Activity m_activity = null;

	public YoutubeWebviewClient(Activity activity) {
		m_activity = activity;
	}

	@Override
	public void onScaleChanged(WebView view, float oldScale, float newScale) {
		// Scale changes are ignored.
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {

		if (url.startsWith("callback:")) {
			String command = url.substring("callback:".length());
			if (command != null) {

				if (command.equals("closing")) {
					if (m_activity != null) {
						m_activity.finish();
					}
				}
			}

		} else {
			view.loadUrl(url);
		}

		// Returning true stops the WebView's own handling of the URL.
		return true; // prevent the default behavior of the WebView
	}
}
