// Stand-in for the Facebook SDK's login (its artifact does not resolve from the registry as it comes,
// and its login needs Facebook's service): the members the Facebook bridge calls.
// The login screen answers RESULT_OK with the extras "access_token", "user_id", "name" and
// "expires" (milliseconds since 1970); RESULT_CANCELED is a cancel, anything else an error.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;

import java.util.Collection;
import java.util.Date;

public class LoginManager
{
    /** The login screen's action; the screen itself is Facebook's, and not here. */
    public static final String ACTION_LOGIN = "com.facebook.login.LOGIN";
    public static final int LOGIN_REQUEST_CODE = 7001;

    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance()
    {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback)
    {
        callbackManager.registerCallback(LOGIN_REQUEST_CODE, new CallbackManager.ResultHandler()
        {
            @Override
            public void onActivityResult(int resultCode, Intent data)
            {
                if (resultCode == Activity.RESULT_CANCELED)
                {
                    callback.onCancel();
                    return;
                }
                String token = data == null ? null : data.getStringExtra("access_token");
                if (resultCode != Activity.RESULT_OK || token == null)
                {
                    callback.onError(new FacebookException("Login failed"));
                    return;
                }
                String userId = data.getStringExtra("user_id");
                AccessToken accessToken = new AccessToken(token, userId, new Date(data.getLongExtra("expires", 0)));
                AccessToken.setCurrentAccessToken(accessToken);
                Profile.setCurrentProfile(new Profile(userId, data.getStringExtra("name")));
                callback.onSuccess(new LoginResult(accessToken));
            }
        });
    }

    public void logInWithReadPermissions(final Activity activity, Collection<String> permissions)
    {
        final Intent login = new Intent(ACTION_LOGIN).putExtra("permissions", permissions.toArray(new String[0]));
        new Handler(Looper.getMainLooper()).post(() -> activity.startActivityForResult(login, LOGIN_REQUEST_CODE));
    }

    public void logOut()
    {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
