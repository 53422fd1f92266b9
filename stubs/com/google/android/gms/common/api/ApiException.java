// Stand-in for Google Sign-In (the device's Play services app and Google's sign-in are not here):
// the members GoogleSignInHelper calls.
package com.google.android.gms.common.api;

public class ApiException extends Exception
{
    public ApiException(int statusCode)
    {
        super("Sign-in failed with status " + statusCode);
    }
}
