// Stand-in for Google Sign-In (the device's Play services app and Google's sign-in are not here):
// the members GoogleSignInHelper calls.
package com.google.android.gms.common.api;

public class ApiException extends Exception
{
    private final int statusCode;

    public ApiException(int statusCode)
    {
        super("Sign-in failed with status " + statusCode);
        this.statusCode = statusCode;
    }

    public int getStatusCode()
    {
        return statusCode;
    }
}
