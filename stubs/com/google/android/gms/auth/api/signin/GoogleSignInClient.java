// Stand-in for Google Sign-In (the device's Play services app and Google's sign-in are not here):
// the members GoogleSignInHelper calls.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient
{
    /** The sign-in screen's action; the screen itself is Google's, and not here. */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options)
    {
        this.options = options;
    }

    public Intent getSignInIntent()
    {
        return new Intent(ACTION_SIGN_IN).putExtra("requestEmail", options.requestEmail);
    }
}
