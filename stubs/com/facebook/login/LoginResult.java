// Stand-in for the Facebook SDK's login (its artifact does not resolve from the registry as it comes,
// and its login needs Facebook's service): the members the Facebook bridge calls.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult
{
    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken)
    {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken()
    {
        return accessToken;
    }
}
