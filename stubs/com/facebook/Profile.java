// Stand-in for the Facebook SDK's login (its artifact does not resolve from the registry as it comes,
// and its login needs Facebook's service): the members the Facebook bridge calls.
package com.facebook;

/** The user's public profile; setting the current one tells every tracking ProfileTracker. */
public class Profile
{
    private static Profile current;

    private final String id;
    private final String name;

    public Profile(String id, String name)
    {
        this.id = id;
        this.name = name;
    }

    public static Profile getCurrentProfile()
    {
        return current;
    }

    public static void setCurrentProfile(Profile profile)
    {
        Profile old = current;
        current = profile;
        Tracker.tell(ProfileTracker.tracking, old, profile);
    }

    public String getId() { return id; }
    public String getName() { return name; }
}
