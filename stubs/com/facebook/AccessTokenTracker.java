// Stand-in for the Facebook SDK's login (its artifact does not resolve from the registry as it comes,
// and its login needs Facebook's service): the members the Facebook bridge calls.
package com.facebook;

public abstract class AccessTokenTracker extends Tracker<AccessToken>
{
    public AccessTokenTracker()
    {
        super(AccessToken.current);
    }

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    @Override
    void changed(AccessToken oldAccessToken, AccessToken currentAccessToken)
    {
        onCurrentAccessTokenChanged(oldAccessToken, currentAccessToken);
    }
}
