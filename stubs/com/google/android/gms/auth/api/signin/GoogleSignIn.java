// Stand-in for Google Sign-In (the device's Play services app and Google's sign-in are not here):
// the members GoogleSignInHelper calls.
// The sign-in screen answers with the account in its result's extras "id", "displayName" and
// "email"; a result without an id (cancelled, failed) carries no account.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn
{
    /** The status of a sign-in that ended without an account. */
    public static final int SIGN_IN_CANCELLED = 12501;

    private static GoogleSignInAccount lastSignedInAccount;

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options)
    {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data)
    {
        String id = data == null ? null : data.getStringExtra("id");
        if (id == null)
            return new Task<GoogleSignInAccount>(null, new ApiException(SIGN_IN_CANCELLED));

        lastSignedInAccount = new GoogleSignInAccount(id, data.getStringExtra("displayName"), data.getStringExtra("email"));
        return new Task<GoogleSignInAccount>(lastSignedInAccount, null);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context)
    {
        return lastSignedInAccount;
    }
}
