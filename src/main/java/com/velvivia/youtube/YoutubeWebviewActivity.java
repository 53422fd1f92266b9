/*
 * Plays a video inside a WebView, using an HTML page built in code around the YouTube iframe API.
 * onCreate reads the video ID from the intent data, sets up the WebView and may add a link button
 * set earlier through the static AddLinkButton. It loads the page only after the first non-empty
 * layout. When playback ends, the page goes to callback:closing, and YoutubeWebviewClient finishes
 * the activity. onPause calls the page's pausePlayer function.
 */
package com.velvivia.youtube;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.Button;

import com.velvivia.game.InterfaceShared;

public class YoutubeWebviewActivity extends Activity implements OnClickListener {
	private WebView webView;
	private String videoId;
	private String youtubeHtml;
	/**
	 * Static, so AddLinkButton must run before onCreate for the button to appear, and the values
	 * stay in place for every later instance.
	 */
	private static String linkText, linkAddress;
	private Button linkButton;
	/**
	 * The layout listener fires on every layout change, so this flag keeps the page to one load
	 * per activity.
	 */
	private boolean hasLoadedVideo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.hasLoadedVideo = false;
		this.videoId = this.getIntent().getData().getEncodedSchemeSpecificPart();
		
		// The length check counts the // prefix. A shorter value skips all setup, so no content
		// view is set and webView stays null.
		if (this.videoId != null && this.videoId.length() >= 3) {
			if (this.videoId.startsWith("//"))
				this.videoId = this.videoId.substring(2);

			setContentView(InterfaceShared.get_layout_youtube_webview());

			this.webView = findViewById(InterfaceShared.get_id_youtubewebview());
			this.webView.getSettings().setJavaScriptEnabled(true);
			this.webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			this.webView.setVerticalScrollBarEnabled(false);
			this.webView.setHorizontalScrollBarEnabled(false);
			this.webView.setBackgroundColor(Color.BLACK);
			YoutubeWebviewClient webclient = new YoutubeWebviewClient(this);
			this.webView.setWebViewClient(webclient);
			
			if(linkText!=null&&linkAddress!=null){
	    		linkButton = new Button(this);
	    		linkButton.setText(linkText);
	    		linkButton.setTextColor(Color.WHITE);
	    		linkButton.setBackgroundColor(0xFFAAAAAA);
	    		// The button starts fully transparent and fades in over 3000 ms.
	    		linkButton.setAlpha(0.0f);
	    		linkButton.animate().alpha(1.0f).setDuration(3000);
	    		linkButton.setOnClickListener(this);
	    		this.webView.addView(linkButton);
	    	}

			// The player is sized from the view, so it is only loaded once the first real layout is known.
			this.webView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
				public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
					if (hasLoadedVideo)
						return;


					// A layout with zero width or zero height is ignored, so the listener waits
					// for a later one.
					if (((right - left) > 0) && ((bottom - top) > 0)) {
						hasLoadedVideo = true;

						DisplayMetrics metrics = new DisplayMetrics();
						v.getDisplay().getMetrics(metrics);

						// Sizes are passed to the player in density-independent pixels. For
						// example, 1080 px at density 3.0 gives "360.0".
						String width = "" + (v.getWidth() / metrics.density);
						String height = "" + (v.getHeight() / metrics.density);

						// The ID goes through escapeJsString so it cannot end the quoted
						// JavaScript literal. When playback ends, the script destroys the player
						// and navigates to callback:closing.
						youtubeHtml = "<!DOCTYPE html><html><head><style>" + "{-webkit-tap-highlight-color: rgba(0,0,0,0);}" + ":focus" + "{outline: 0;border:none;color: rgba(0, 0, 0, 0);}" + "body{margin:0px 0px 0px 0px;}" + "</style>" + "</head> " + "<body style='margin: 0; padding: 0'> " + "<div id=\"player\"></div> " + "<script> " + "var tag = document.createElement('script'); tag.src = \"https://www.youtube.com/iframe_api\"; var firstScriptTag = document.getElementsByTagName('script')[0]; firstScriptTag.parentNode.insertBefore(tag, firstScriptTag); var player; " + "function onYouTubePlayerAPIReady() { player = new YT.Player('player', { " + "width:'" + width + "', height:'" + height + "', videoId:'" + escapeJsString(videoId) + "', " +
								"playerVars: { 'playsinline': 1, 'rel': 0, 'fs': 0, 'theme': 'dark', controls:0 }, " +
								"events: { 'onReady': onPlayerReady, 'onStateChange': onPlayerStateChange } }); } " + "function onPlayerReady(event) { /*event.target.playVideo();*/ } " + "function onPlayerStateChange(event) { if (event.data == YT.PlayerState.ENDED) { event.target.destroy(); window.location = 'callback:closing'; } } " + "function pausePlayer(){player.pauseVideo();} " + "function resumePlayer(){player.playVideo();}" + "</script> " + "</body> " + "</html>";


						webView.loadData(youtubeHtml, "text/html", "UTF-8");
						if(linkButton!=null){
							// Places the button 10 px in from the WebView's bottom-right corner,
							// using its width and height at the moment of this first load.
							linkButton.setX(webView.getWidth()-10-linkButton.getWidth());
							linkButton.setY(webView.getHeight()-10-linkButton.getHeight());
						}
					}
				}
			});

		}
	}
	
	private static String escapeJsString(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '-' || c == '_')
				sb.append(c);
			else
				sb.append(String.format("\\u%04x", (int) c));
		}
		return sb.toString();
	}

	public static void AddLinkButton(String linkTxt, String address) {
		linkText = linkTxt;
		linkAddress = address;		
	}
	
	@SuppressWarnings("unused")
	public void onClick(View v) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		// Opens linkAddress through whatever app handles ACTION_VIEW for that URI.
		i.setData(Uri.parse(linkAddress));
		startActivity(i);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// webView is null when onCreate rejected the ID.
		if (webView != null)
			webView.destroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// pausePlayer is defined in the generated page's script.
		if (webView != null)
			webView.loadUrl("javascript:pausePlayer()");
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
