// Stand-in for the Facebook SDK's login (its artifact does not resolve from the registry as it comes,
// and its login needs Facebook's service): the members the Facebook bridge calls.
package com.facebook;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class ProfileTracker extends Tracker<Profile>
{
    static final List<Tracker<Profile>> tracking = new CopyOnWriteArrayList<Tracker<Profile>>();

    public ProfileTracker()
    {
        super(tracking);
    }

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    @Override
    void changed(Profile oldProfile, Profile currentProfile)
    {
        onCurrentProfileChanged(oldProfile, currentProfile);
    }
}
