/*
 * Base for the Robolectric game tests: each test begins by clearing the engine's recorded calls
 * and flags in VelviviaLib, dropping any billing implementation left in GoogleBillingHelper, and
 * launching TruesurfActivity with a MAIN intent through create, start and resume. Subclasses then
 * drive the running activity and check what the engine was told through told(), calling idle()
 * whenever work was posted to the main looper.
 */
package com.velvivia;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.velvivia.cLib.VelviviaLib;
import com.velvivia.googleIAP.GoogleBillingHelper;
import com.velvivia.truesurf.TruesurfActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts the game as Android does, then plays the engine's part on the running activity. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest
{
    protected ActivityController<TruesurfActivity> controller;
    protected TruesurfActivity activity;

    @Before
    public void startGame()
    {
        VelviviaLib.calls.clear();
        VelviviaLib.gameVisible = false;
        VelviviaLib.externalScreenEnabled = false;
        VelviviaLib.displayAttached = true;
        // The field is static, so a billing connection from an earlier test would otherwise carry
        // into this one.
        GoogleBillingHelper.mGoogleBillingImpl = null;
        controller = Robolectric.buildActivity(TruesurfActivity.class, launchIntent()).setup();
        activity = controller.get();
        idle();
    }

    protected Intent launchIntent()
    {
        return new Intent(RuntimeEnvironment.getApplication(), TruesurfActivity.class).setAction(Intent.ACTION_MAIN);
    }

    /**
     * Runs every task queued on the main looper, including messages posted to
     * MessageHandler.ApiHandler, so posted effects show up before a test checks them.
     */
    protected static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static boolean told(String call)
    {
        return VelviviaLib.calls.contains(call);
    }
}
