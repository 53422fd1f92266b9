/*
 * Launches TruesurfActivity without GameTest's setup, as a notification would, with an "action"
 * extra. It checks that startup reaches the engine and marks the game active in preferences.
 */
package com.velvivia.truesurf;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.velvivia.cLib.VelviviaLib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: Android launches TruesurfActivity, here from a notification's intent. */
@RunWith(RobolectricTestRunner.class)
public class StartTest
{
    @Test
    public void launchTellsTheEngineAndMarksTheGameActive()
    {
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), TruesurfActivity.class)
                .setAction(Intent.ACTION_MAIN).putExtra("action", "daily_bonus");
        // Runs create, start and resume, so every startup step has happened before the checks.
        TruesurfActivity activity = Robolectric.buildActivity(TruesurfActivity.class, launch).create().start().resume().get();

        for (String call : VelviviaLib.calls)
            System.out.println("engine: " + call);
        assertTrue(VelviviaLib.calls.contains("InitialiseCppSystem()"));
        // The "action" extra is forwarded as SetNotification with an empty second field.
        assertTrue(VelviviaLib.calls.contains("SetNotification(daily_bonus, )"));
        assertTrue(activity.getSharedPreferences("truesurf_info", 0).getBoolean("active", false));
    }
}
