/*
 * Opens URLs in the in-app WebViewActivityTA or in an external app, and launches an email chooser,
 * each from the game's context cast to Activity. Both open methods set the shared static flag and
 * the per-instance open flag.
 */
package com.velvivia.webviewta;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import com.velvivia.game.Interface;

public class WebViewTA
{
	public static boolean stopRestoreAsyncInProgress = false;
	
	//Parameters
	private boolean bIsOpen = false;
	
	//Basic Methods
	public void OpenUrl(String url)
	{
		stopRestoreAsyncInProgress = true;
		Activity oActivity = (Activity) Interface.getContext();
		Uri uri = Uri.parse(url);
		// The explicit class routes the view intent to WebViewActivityTA, which gets the URL as
		// its intent data.
		Intent intent = new Intent(Intent.ACTION_VIEW, uri, oActivity, WebViewActivityTA.class);
	    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    oActivity.startActivity(intent);
	    bIsOpen = true;
	}
	
	public void OpenUrlExternal(String url)
	{
		stopRestoreAsyncInProgress = true;
		Activity oActivity = (Activity) Interface.getContext();
		Uri uri = Uri.parse(url);
		//Open the URL externally
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
	    oActivity.startActivity(intent);
	    bIsOpen = true;
	}
	
	public void Close()
	{
		// Only clears the flag; the started activity is not finished here.
		if(IsOpen())
		{
			bIsOpen = false;				
		}
	}
	
	public boolean IsOpen()
	{
		return bIsOpen;
	}
	
	public void SendEmail(String email, String subject, String text, byte[] attachment)
	{
		// The attachment is appended to the body as Base64 text
		if( attachment != null )
		{
			// The Base64 text follows the body with no separator; a 3-byte attachment adds 4
			// characters.
			text = text + Base64.encodeToString(attachment, Base64.DEFAULT);
		}
		
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND); 
		emailIntent.setType("message/rfc822");
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{ email });
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		emailIntent.putExtra(Intent.EXTRA_TEXT, text);
		
		// If no app can send mail, the exception is swallowed and nothing happens.
		try { 
			Activity oActivity = (Activity) Interface.getContext();
			oActivity.startActivity(Intent.createChooser(emailIntent, "Send Mail")); 
		} catch (ActivityNotFoundException ex) 
		{
		}
	}
}
