// Stand-in for the Facebook SDK's login (its artifact does not resolve from the registry as it comes,
// and its login needs Facebook's service): the members the Facebook bridge calls.
package com.facebook;

public abstract class ProfileTracker extends Tracker<Profile>
{
    public ProfileTracker()
    {
        super(Profile.current);
    }

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    @Override
    void changed(Profile oldProfile, Profile currentProfile)
    {
        onCurrentProfileChanged(oldProfile, currentProfile);
    }
}
