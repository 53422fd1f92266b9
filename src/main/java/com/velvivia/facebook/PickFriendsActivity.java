/*
 * Activity that adds nothing to the FragmentActivity lifecycle beyond calling the superclass in
 * onCreate and onStart.
 */
package com.velvivia.facebook;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import android.widget.Toast;

public class PickFriendsActivity extends FragmentActivity
{
	PickFriendsActivity Context;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	private void onError(Exception error)
	{
		// The toast text ignores the exception passed in, so every error is reported as being
		// offline.
		Toast.makeText(this, "Error: You are offline!", Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}
	
	public static void populateParameters(Intent in, String in_Key, boolean isclosable, boolean isTest) {}

}
