// Stand-in for Google Sign-In (the device's Play services app and Google's sign-in are not here):
// the members GoogleSignInHelper calls.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions
{
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false);

    final boolean requestEmail;

    GoogleSignInOptions(boolean requestEmail)
    {
        this.requestEmail = requestEmail;
    }

    public static class Builder
    {
        private boolean requestEmail;

        public Builder(GoogleSignInOptions options)
        {
            requestEmail = options.requestEmail;
        }

        public Builder requestEmail()
        {
            requestEmail = true;
            return this;
        }

        public GoogleSignInOptions build()
        {
            return new GoogleSignInOptions(requestEmail);
        }
    }
}
