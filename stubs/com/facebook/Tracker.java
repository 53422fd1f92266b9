// Stand-in for the Facebook SDK's login (its artifact does not resolve from the registry as it comes,
// and its login needs Facebook's service): the members the Facebook bridge calls.
package com.facebook;

import java.util.List;

/** Trackers of one kind share one list; a change goes to each one that is tracking. */
abstract class Tracker<T>
{
    private final List<Tracker<T>> tracking;

    Tracker(List<Tracker<T>> tracking)
    {
        this.tracking = tracking;
    }

    abstract void changed(T oldValue, T currentValue);

    static <T> void tell(List<Tracker<T>> tracking, T oldValue, T currentValue)
    {
        for (Tracker<T> tracker : tracking)
            tracker.changed(oldValue, currentValue);
    }

    public void startTracking() { if (!isTracking()) tracking.add(this); }
    public void stopTracking() { tracking.remove(this); }
    public boolean isTracking() { return tracking.contains(this); }
}
