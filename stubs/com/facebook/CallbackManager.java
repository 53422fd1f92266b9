// Stand-in for the Facebook SDK's login (its artifact does not resolve from the registry as it comes,
// and its login needs Facebook's service): the members the Facebook bridge calls.
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/** Hands an activity result to the callback registered for its request code. */
public class CallbackManager
{
    public interface ResultHandler
    {
        void onActivityResult(int resultCode, Intent data);
    }

    private final Map<Integer, ResultHandler> handlers = new HashMap<Integer, ResultHandler>();

    public static class Factory
    {
        public static CallbackManager create()
        {
            return new CallbackManager();
        }
    }

    public void registerCallback(int requestCode, ResultHandler handler)
    {
        handlers.put(requestCode, handler);
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
        ResultHandler handler = handlers.get(requestCode);
        if (handler == null)
            return false;
        handler.onActivityResult(resultCode, data);
        return true;
    }
}
