/*
 * Wraps Google Sign-In and reports each outcome to native code through
 * VelviviaLib.OnGoogleSignInOnConnection. initialize must store the context before onCreate builds
 * a client that also requests the email, and onCreate must run before connect uses that client.
 * connect launches the sign-in activity with request code 808. onActivityResult picks out that
 * code and passes the returned intent to handleSignInResult. The user getters read the last
 * signed-in account and return empty strings when there is none.
 */
package com.velvivia.googlesigninhelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.velvivia.cLib.VelviviaLib;
import com.velvivia.game.Interface;

public class GoogleSignInHelper
{
	private static final String TAG       = "GoogleSignInHelper";
	private static final int    RC_SIGN_IN = 808;
	private static Context mContext = null;
	private static boolean mConnecting = false;
	private static GoogleSignInClient mGoogleSignInClient;
	
	
	void finalise()
	{}

	
	public static void initialize(Context context)
	{
		mContext = context;
	}
	
	
	public static boolean isSupported()
	{
		return true;
	}
	
	
	public static void onCreate()
	{
		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
		mGoogleSignInClient = GoogleSignIn.getClient(mContext, gso);
	}
	
	
	public static void handleSignInResult(Task<GoogleSignInAccount> completedTask)
	{
		try
		{
			// getResult throws ApiException on a failed sign-in, so only a completed account
			// reaches the success report.
			GoogleSignInAccount account = completedTask.getResult(ApiException.class);
			
			VelviviaLib.OnGoogleSignInOnConnection(0, account.getId(), account.getDisplayName()); // success
		}
		catch (ApiException e)
		{
			VelviviaLib.OnGoogleSignInOnConnection(2, "", ""); // error
		}
	}


	public static boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == RC_SIGN_IN)
		{
			// Cleared before the result is handled, so isConnecting turns false on failure too;
			// other request codes return false so the caller can route them elsewhere.
			mConnecting = false;
			handleSignInResult(GoogleSignIn.getSignedInAccountFromIntent(data));
			return true;
		}
		
		return false;
	}
	
	
	public static void connect()
	{
		((Activity) Interface.getContext()).runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Set before the launch so isConnecting reports true while the sign-in screen is
				// open.
				mConnecting = true;
				Intent signInIntent = mGoogleSignInClient.getSignInIntent();
				((Activity)mContext).startActivityForResult(signInIntent, RC_SIGN_IN);
			}
		});
	}
	
	
	public static boolean isConnected()
	{
		// A null last account means nobody is signed in for this context.
		return GoogleSignIn.getLastSignedInAccount(mContext) != null;
	}
	
	
	public static boolean isConnecting()
	{
		return mConnecting;
	}
	
	
	public static String getUserId()
	{
		GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(mContext);
		return account != null ? account.getId() : "";
	}
	
	
	public static String getUserName()
	{
		GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(mContext);
		return account != null ? account.getDisplayName() : "";
	}
	
	
	public static String getUserEmail()
	{
		GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(mContext);
		return account != null ? account.getEmail() : "";
	}

}
