/*
 * Connects the Facebook login SDK to the native game library. initialise creates the callback
 * manager, the login manager and two trackers, and seeds the cached token and user id from any
 * token the SDK already holds. Login outcomes, profile changes and logouts are reported to
 * VelviviaLib, while the token and id live in static fields shared by every instance. The host
 * activity must forward lifecycle calls and activity results here. Before initialise runs, login
 * and logout return early and the session queries return false or empty.
 */
package com.velvivia.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.velvivia.cLib.VelviviaLib;
import com.velvivia.game.Interface;

import java.util.Arrays;

public class Facebook
{
	public static CallbackManager callbackManager;
	private static AccessToken accessToken = null;
	public static ProfileTracker profileTracker;
	public static AccessTokenTracker tokenTracker;
	private static String facebookId = "";
	public static LoginManager loginManager;
	public static final int Facebook_LoginStateNone = 0;
	public static final int Facebook_LoginStateAttempting = 1;
	public static final int Facebook_LoginStateSuccess = 2;
	public static final int Facebook_LoginStateFail = 3;

	/**
	 * Must run before the other methods, since they treat a null login manager or tracker as "not
	 * ready"; calling it again replaces the static SDK objects and registers another login
	 * callback.
	 */
	public void initialise(Bundle icicle, boolean bMultiselect)
	{
		callbackManager = CallbackManager.Factory.create();
		
		loginManager = LoginManager.getInstance();
		
		AccessToken current = AccessToken.getCurrentAccessToken();
		if(current != null)
		{
			accessToken = current;
			facebookId = accessToken.getUserId();
		}
		// else this will be set by a callback
		
		profileTracker = new ProfileTracker() 
		{
		    @Override
		    protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) 
		    {
		    	// A null profile means logout, so the id and the library's cached name and id are
		    	// cleared; otherwise both are refreshed from the new profile.
		    	if(currentProfile == null)
		    	{
		    		// Called on logout
		    		facebookId = "";
		    		VelviviaLib.fbSetUserInfo("", ""); // reset cached details
		    	}
		    	else
		    	{
		    		facebookId = currentProfile.getId();
		    		VelviviaLib.fbSetUserInfo(currentProfile.getName(), facebookId);
		        }
		    }
		};
		
		// Goes through trackProfile so a tracker that is already tracking is not started again.
		trackProfile();
		
		tokenTracker = new AccessTokenTracker() 
		{
			@Override
			protected void onCurrentAccessTokenChanged( AccessToken oldAccessToken, AccessToken currentAccessToken )
			{
			    // Mirrors the SDK's current token, including null after logout, so the session
			    // queries below follow it.
			    if(currentAccessToken != null) 
			    {
			        accessToken = currentAccessToken;
			    }
			    else 
			    {
			        accessToken = null;
			    }
			}
		};
		
		tokenTracker.startTracking();
		
		loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() 
		{
            @Override
            public void onSuccess(LoginResult loginResult) 
            {
            	// The id and token are updated only when the result carries a token, yet
            	// fbDidLogin is reported either way.
            	if(loginResult != null)
            	{
            		AccessToken accessToken = loginResult.getAccessToken();
            		if(accessToken != null)
            		{
            			facebookId = accessToken.getUserId();
            			Facebook.accessToken = accessToken;
            		}
            	}
            	
            	VelviviaLib.fbDidLogin();
            	
            }

            @Override
            public void onCancel() 
            {
            	VelviviaLib.fbDidNotLogin();
            }

            @Override
            public void onError(FacebookException exception) 
            {
            	// Errors are reported exactly like a cancel, so the library cannot tell them
            	// apart.
            	VelviviaLib.fbDidNotLogin();
            }
        });
		
		m_bMultiselect = bMultiselect;
	}
	
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
	}
	
	/**
	 * Each tracker helper does nothing when its tracker is null or already in the wanted state, so
	 * lifecycle methods may call them repeatedly.
	 */
	public static void trackProfile()
	{
		if(profileTracker == null)
		{
			return;
		}
		
		if(profileTracker.isTracking())
		{
			return;
		}
		
		profileTracker.startTracking();
	}
	
	public static void stopTrackingProfile()
	{
		if(profileTracker == null)
		{
			return;
		}
		
		if(!profileTracker.isTracking())
		{
			return;
		}
		
		profileTracker.stopTracking();
	}
	
	public static void trackToken()
	{
		if(tokenTracker == null)
		{
			return;
		}
		
		if(tokenTracker.isTracking())
		{
			return;
		}
		
		tokenTracker.startTracking();
	}
	
	public static void stopTrackingToken()
	{
		if(tokenTracker == null)
		{
			return;
		}
		
		if(!tokenTracker.isTracking())
		{
			return;
		}
		
		tokenTracker.stopTracking();
	}
	
	public void onStart()
	{
		trackProfile();
		trackToken();
	}
	
	public void onStop()
	{
		stopTrackingProfile();
		stopTrackingToken();
	}
	
	public void onDestroy()
    {
		stopTrackingProfile();
		stopTrackingToken();
    }
	
	/**
	 * The host activity must forward its results here, or the login callback registered in
	 * initialise never fires.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(callbackManager != null)
		{
			callbackManager.onActivityResult(requestCode, resultCode, data);
		}
    }
	
	public static boolean m_bForChallenge = true;
	public static boolean m_bMultiselect = true;
	public static boolean stopRestoreAsyncInProgress = false;
	
	public void onActivityResultForFreindsPicker()
	{
		// The friends picker is not used
	}
	
	public void facebookLogin()
	{
		if(loginManager == null)
		{
			return;
		}
		
		// The context must be an Activity; the cast throws ClassCastException otherwise.
		final Activity activity = (Activity)Interface.getContext();
		
		if(activity == null)
		{
			return;
		}
		
		// Log in off the main thread
		new Thread(new Runnable()
		{
			public void run()
			{
		    // The attempting state is set on the worker thread just before the login screen is
		    // requested.
		    VelviviaLib.fbSetLoginState(Facebook_LoginStateAttempting);
		    	loginManager.logInWithReadPermissions(activity,
		    			Arrays.asList("public_profile", "user_friends"));
			}
		}).start();
	}
	
	public void facebookLogout()
	{
		if(loginManager == null)
		{
			return;
		}
		
		new Thread(new Runnable()
		{
			public void run()
			{
				loginManager.logOut();
				// Logout is reported after logOut returns; the profile tracker clears the id
				// separately when the profile becomes null.
				VelviviaLib.fbDidLogout();
			}
		}).start();
	}
	
	public boolean isFacebookSessionValid()
	{
		if(loginManager == null)
		{
			return false;
		}
		
		// Checks the locally cached token, so a token without expiry counts as a valid session.
		if(accessToken == null)
		{
			return false;
		}
		
		return !accessToken.isExpired();
	}
	
	public String getAccessToken()
	{
		if(loginManager == null)
		{
			return "";
		}
		
		if(accessToken == null)
		{
			return "";
		}
		
		// Every failure (no manager, no token, or an expired token) yields "", so callers test for
		// emptiness rather than null.
		if(accessToken.isExpired())
		{
			return "";
		}
		
		return accessToken.getToken();
	}
}
