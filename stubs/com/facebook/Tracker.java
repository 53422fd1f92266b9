// Stand-in for the Facebook SDK's login (its artifact does not resolve from the registry as it comes,
// and its login needs Facebook's service): the members the Facebook bridge calls.
package com.facebook;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Tells a change of one current value (the token, the profile) to each tracker of it. */
abstract class Tracker<T>
{
    static class Current<T>
    {
        private T value;
        private final List<Tracker<T>> tracking = new CopyOnWriteArrayList<Tracker<T>>();

        T get()
        {
            return value;
        }

        void set(T newValue)
        {
            T oldValue = value;
            value = newValue;
            for (Tracker<T> tracker : tracking)
                tracker.changed(oldValue, newValue);
        }
    }

    private final List<Tracker<T>> tracking;

    Tracker(Current<T> current)
    {
        tracking = current.tracking;
    }

    abstract void changed(T oldValue, T currentValue);

    public void startTracking() { if (!isTracking()) tracking.add(this); }
    public void stopTracking() { tracking.remove(this); }
    public boolean isTracking() { return tracking.contains(this); }
}
