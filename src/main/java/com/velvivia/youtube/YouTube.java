package com.velvivia.youtube;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.velvivia.game.Interface;

public class YouTube {
	@SuppressWarnings("unused")
	public static boolean stopRestoreAsyncInProgress;

	@SuppressWarnings("unused")
	public void PlayYouTubeVideo(String youtubeID) {
		stopRestoreAsyncInProgress = true;
		
		// API level 19 and below open YouTubePlayer, and newer levels open the WebView player.
		// Both get the same intent data.
		if(Build.VERSION.SDK_INT <= 19){// YouTube player.	
			Activity m_activity = (Activity)Interface.getContext();
			
			// The id is sent as the scheme-specific part of a ytv URI.
			Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("ytv://"+youtubeID));
			myIntent.setClass(m_activity, YouTubePlayer.class);
			m_activity.startActivity(myIntent);
		}		
		else{// Use WebView player	
			Activity m_activity = (Activity)Interface.getContext();
			
			Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("ytv://"+youtubeID));
			myIntent.setClass(m_activity, YoutubeWebviewActivity.class);
			m_activity.startActivity(myIntent);

		}
	}
}
