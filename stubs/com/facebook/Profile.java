// Stand-in for the Facebook SDK's login (its artifact does not resolve from the registry as it comes,
// and its login needs Facebook's service): the members the Facebook bridge calls.
package com.facebook;

/** The user's public profile; setting the current one tells every tracking ProfileTracker. */
public class Profile
{
    static final Tracker.Current<Profile> current = new Tracker.Current<Profile>();

    private final String id;
    private final String name;

    public Profile(String id, String name)
    {
        this.id = id;
        this.name = name;
    }

    public static void setCurrentProfile(Profile profile)
    {
        current.set(profile);
    }

    public String getId() { return id; }
    public String getName() { return name; }
}
