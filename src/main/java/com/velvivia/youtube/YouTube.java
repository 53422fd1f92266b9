/*
 * Opens a video by ID in a separate activity, with the ID carried in the data of a ytv: URI. The
 * API level picks which activity receives it.
 */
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
		
		// API 19 and lower go to YouTubePlayer; later levels go to YoutubeWebviewActivity, which
		// strips the // that precedes the ID in the URI.
		if(Build.VERSION.SDK_INT <= 19){// YouTube player.	
			Activity activity = (Activity)Interface.getContext();
			
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("ytv://"+youtubeID));
			intent.setClass(activity, YouTubePlayer.class);
			activity.startActivity(intent);
		}		
		else{// Use WebView player	
			Activity activity = (Activity)Interface.getContext();
			
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("ytv://"+youtubeID));
			intent.setClass(activity, YoutubeWebviewActivity.class);
			activity.startActivity(intent);

		}
	}
}
