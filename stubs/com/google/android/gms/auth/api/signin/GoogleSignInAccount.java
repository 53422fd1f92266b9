// Stand-in for Google Sign-In (the device's Play services app and Google's sign-in are not here):
// the members GoogleSignInHelper calls.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount
{
    private final String id;
    private final String displayName;
    private final String email;

    GoogleSignInAccount(String id, String displayName, String email)
    {
        this.id = id;
        this.displayName = displayName;
        this.email = email;
    }

    public String getId() { return id; }
    public String getDisplayName() { return displayName; }
    public String getEmail() { return email; }
}
