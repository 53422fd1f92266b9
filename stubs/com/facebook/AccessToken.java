// Stand-in for the Facebook SDK's login (its artifact does not resolve from the registry as it comes,
// and its login needs Facebook's service): the members the Facebook bridge calls.
package com.facebook;

import java.util.Date;

/** The user's token; setting the current one tells every tracking AccessTokenTracker. */
public class AccessToken
{
    static final Tracker.Current<AccessToken> current = new Tracker.Current<AccessToken>();

    private final String token;
    private final String userId;
    private final Date expires;

    public AccessToken(String token, String userId, Date expires)
    {
        this.token = token;
        this.userId = userId;
        this.expires = expires;
    }

    public static AccessToken getCurrentAccessToken()
    {
        return current.get();
    }

    public static void setCurrentAccessToken(AccessToken token)
    {
        current.set(token);
    }

    public String getToken() { return token; }
    public String getUserId() { return userId; }

    public boolean isExpired()
    {
        return !new Date().before(expires);
    }
}
