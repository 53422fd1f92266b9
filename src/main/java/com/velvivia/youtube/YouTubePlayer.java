package com.velvivia.youtube;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * The player YouTube opens on API 19 and lower: it plays the video whose id comes as ytv://id in
 * YouTube's embedded player page.
 */
public class YouTubePlayer extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String videoId = getIntent().getData().getEncodedSchemeSpecificPart();
		if (videoId.startsWith("//"))
			videoId = videoId.substring(2);

		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		setContentView(webView);
		webView.loadUrl("https://www.youtube.com/embed/" + Uri.encode(videoId) + "?autoplay=1");
	}
}
