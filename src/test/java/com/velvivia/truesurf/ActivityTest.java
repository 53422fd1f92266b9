/*
 * Runs TruesurfActivity under Robolectric and checks several results: what it tells the engine
 * through VelviviaLib's recorded calls, what it keeps in shared preferences, and which permission
 * requests, dialogs, intents and alarms it makes. launch replaces GameTest's controller and
 * activity with a freshly set-up activity, so helpers such as lastRequest and closeLatestDialog
 * then act on the new one. Permission results are fed straight into onRequestPermissionsResult
 * under request codes 1000 to 1007. They are read back through the static Permissions queries and
 * the "Permissions" preferences, which hold one int per permission name. The restart and external
 * display tests swap in a SecurityManager and fake surface holders to observe process exit and the
 * presentation window.
 */
package com.velvivia.truesurf;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.Presentation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.velvivia.GameTest;
import com.velvivia.cLib.VelviviaLib;
import com.velvivia.permissions.Permissions;
import com.velvivia.util.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

public class ActivityTest extends GameTest
{
    /**
     * Storage requests here ask for READ_MEDIA_IMAGES and WRITE_EXTERNAL_STORAGE;
     * READ_EXTERNAL_STORAGE appears only in fed results and preference keys.
     */
    static final String READ = "android.permission.READ_EXTERNAL_STORAGE";
    static final String WRITE = "android.permission.WRITE_EXTERNAL_STORAGE";
    static final String MEDIA = "android.permission.READ_MEDIA_IMAGES";
    static final String CAMERA = "android.permission.CAMERA";
    static final String AUDIO = "android.permission.RECORD_AUDIO";

    private TruesurfActivity launch(Intent intent)
    {
        // setup takes the activity through create, start and resume, so first-resume work such as
        // the storage dialog happens here.
        controller = Robolectric.buildActivity(TruesurfActivity.class, intent).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    private ShadowActivity.PermissionsRequest lastRequest()
    {
        return shadowOf(activity).getLastRequestedPermission();
    }

    private void closeLatestDialog()
    {
        // Presses OK on the newest alert dialog, then runs the work that follows, such as the
        // permission request sent after an explanation.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private CharSequence latestDialogTitle()
    {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle();
    }

    @Test
    public void notificationActionsReachTheEngineOnCreateAndEveryResume()
    {
        VelviviaLib.calls.clear();
        // The intent action "open_shop" reaches the engine only on create. The "action" extra is
        // sent on create and on each resume: twice after launch, three times after one more
        // resume.
        launch(launchIntent().setAction("open_shop").putExtra("action", "bonus"));
        assertTrue(told("SetNotification(open_shop, )"));
        assertEquals(2, Collections.frequency(VelviviaLib.calls, "SetNotification(bonus, )"));

        controller.pause().resume();
        assertEquals(3, Collections.frequency(VelviviaLib.calls, "SetNotification(bonus, )"));
        assertEquals(1, Collections.frequency(VelviviaLib.calls, "SetNotification(open_shop, )"));
    }

    @Test
    public void lifecycleTellsTheEngineAndTracksActive()
    {
        SharedPreferences info = activity.getSharedPreferences("truesurf_info", 0);
        // Launching has already created the notification channel under the app's default channel
        // id.
        assertNotNull(activity.getSystemService(NotificationManager.class).getNotificationChannel(activity.getString(R.string.default_notification_channel_id)));

        VelviviaLib.calls.clear();
        controller.pause();
        // Pausing sends exactly one engine call and nothing else.
        assertEquals(Collections.singletonList("OnPutToSleep()"), VelviviaLib.calls);
        controller.stop();
        // Each default is the opposite of the expected value, so the checks pass only if stop
        // stored false and restart stored true.
        assertFalse(info.getBoolean("active", true));
        controller.restart();
        assertTrue(info.getBoolean("active", false));

        VelviviaLib.calls.clear();
        controller.resume();
        // Resume resets the frame delay before waking the engine, in that order.
        assertEquals(java.util.Arrays.asList("ResetFrameDelay()", "OnWakeUp()"), VelviviaLib.calls);
    }

    @Test
    public void surfaceKeepsTheBufferSizeAndTheLayoutSize()
    {
        // A half-size buffer makes the buffer size and the layout size differ.
        Util.mWidthScale = Util.mWidth / 2;
        Util.mHeightScale = Util.mHeight / 2;
        final int[] fixed = new int[2];
        SurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder()
        {
            @Override
            public void setFixedSize(int width, int height)
            {
                fixed[0] = width;
                fixed[1] = height;
            }
        };
        // The 10 by 20 passed in is not used. The buffer is fixed at the scale size, while the
        // surface view's layout keeps the full screen size.
        activity.surfaceChanged(holder, 0, 10, 20);
        assertArrayEquals(new int[] {Util.mWidthScale, Util.mHeightScale}, fixed);
        assertEquals(Util.mWidth, Util.mySurface.getLayoutParams().width);
        assertEquals(Util.mHeight, Util.mySurface.getLayoutParams().height);
    }

    @Test
    public void firstResumeExplainsStorageAccessAndAsksForWhatIsMissing()
    {
        // The first resume explains storage access in a dialog before asking; pressing OK sends
        // the request.
        assertEquals(activity.getString(R.string.app_str_ext_storage_permissions_title), latestDialogTitle());
        closeLatestDialog();
        // Code 1005 asks for both storage permissions at once.
        assertEquals(1005, lastRequest().requestCode);
        assertArrayEquals(new String[] {MEDIA, WRITE}, lastRequest().requestedPermissions);

        // Only write is missing: the check must read write access for it.
        shadowOf(activity.getApplication()).grantPermissions(MEDIA);
        launch(launchIntent());
        closeLatestDialog();
        assertEquals(1004, lastRequest().requestCode);
        assertArrayEquals(new String[] {WRITE}, lastRequest().requestedPermissions);
    }

    @Test
    public void noStorageExplanationWhenBothWereDeniedForGoodOrGranted()
    {
        closeLatestDialog();
        String[] asked = lastRequest().requestedPermissions;
        // Denying both under 1005 marks the read flag hidden, and the next launch shows no new
        // dialog.
        activity.onRequestPermissionsResult(1005, asked, new int[] {PERMISSION_DENIED, PERMISSION_DENIED});
        assertTrue(Permissions.isPermissionHiddenWithFlag(Permissions.PERMISSION_FLAG_READ_EXTERNAL_STORAGE));
        int shown = ShadowDialog.getShownDialogs().size();
        launch(launchIntent());
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        // With stored states cleared and both permissions granted, a launch again shows no dialog,
        // since there is nothing to explain.
        activity.getSharedPreferences("Permissions", Context.MODE_PRIVATE).edit().clear().commit();
        shadowOf(activity.getApplication()).grantPermissions(asked);
        launch(launchIntent());
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void permissionResultsAreStoredAndExplained()
    {
        SharedPreferences states = activity.getSharedPreferences("Permissions", Context.MODE_PRIVATE);
        // With a rationale available for READ, a denial is stored as 2.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(READ, true);
        int shown = ShadowDialog.getShownDialogs().size();

        // Under 1000 the denial is only stored; under 1003 the same denial also shows the
        // permission denied dialog.
        activity.onRequestPermissionsResult(1000, new String[] {READ}, new int[] {PERMISSION_DENIED});
        assertEquals(2, states.getInt(READ, 0));
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        activity.onRequestPermissionsResult(1003, new String[] {READ}, new int[] {PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.app_str_permission_denied_title), latestDialogTitle());

        // No rationale is set for the camera, so its denial counts as final: state 3 and the
        // hidden dialog.
        activity.onRequestPermissionsResult(1004, new String[] {CAMERA}, new int[] {PERMISSION_DENIED});
        assertEquals(3, states.getInt(CAMERA, 0));
        assertEquals(activity.getString(R.string.app_str_permission_hidden_title), latestDialogTitle());
        assertEquals(shown + 2, ShadowDialog.getShownDialogs().size());

        // Denied for good again: no hidden dialog.
        activity.onRequestPermissionsResult(1001, new String[] {CAMERA}, new int[] {PERMISSION_DENIED});
        assertEquals(shown + 2, ShadowDialog.getShownDialogs().size());

        activity.onRequestPermissionsResult(1005, new String[] {READ, WRITE}, new int[] {PERMISSION_GRANTED, PERMISSION_DENIED});
        assertEquals(1, states.getInt(READ, 0));
        assertEquals(1, states.getInt(WRITE, 0));
    }

    @Test
    public void permissionRequestsUseTheirCodes()
    {
        // Each request helper sends its own code. The file and audio helper changes code as grants
        // arrive: 1007 with nothing granted, 1000 once media is granted, and 1005 once audio is
        // granted too.
        Permissions.requestFilePermissions();
        assertEquals(1005, lastRequest().requestCode);
        Permissions.requestFileAndAudioPermissions();
        assertEquals(1007, lastRequest().requestCode);
        assertArrayEquals(new String[] {MEDIA, WRITE, AUDIO}, lastRequest().requestedPermissions);
        shadowOf(activity.getApplication()).grantPermissions(MEDIA);
        Permissions.requestFileAndAudioPermissions();
        assertEquals(1000, lastRequest().requestCode);
        shadowOf(activity.getApplication()).grantPermissions(AUDIO);
        Permissions.requestFileAndAudioPermissions();
        assertEquals(1005, lastRequest().requestCode);
        Permissions.requestCameraPermissions();
        assertEquals(1002, lastRequest().requestCode);
        assertArrayEquals(new String[] {CAMERA, AUDIO}, lastRequest().requestedPermissions);
        Permissions.requestVideoRecordingPermissions();
        assertEquals(1006, lastRequest().requestCode);

        // The settings screen is opened for a result with code 6000 and a package: URI for this
        // app. It is started from the activity, so no new-task flag is set.
        Permissions.gotoAppSettings();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(6000, settings.requestCode);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:com.velvivia.truesurf", settings.intent.getDataString());
        assertEquals(0, settings.intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void storageExplanationAsksForWhatWasDenied()
    {
        // Each row holds read status, write status and the expected code, with -1
        // (PERMISSION_DENIED) meaning missing: read alone gives 1003, write alone 1004, and both
        // 1005.
        int[][] denied = {{-1, 0, 1003}, {0, -1, 1004}, {-1, -1, 1005}};
        for (int[] c : denied)
        {
            Permissions.explainExternalStoragePermissionRequest(c[0], c[1]);
            closeLatestDialog();
            assertEquals(c[2], lastRequest().requestCode);
        }
        ShadowActivity.PermissionsRequest last = lastRequest();
        // With both granted, no new request follows, so the last request is still the same object.
        Permissions.explainExternalStoragePermissionRequest(0, 0);
        closeLatestDialog();
        assertSame(last, lastRequest());
    }

    @Test
    public void permissionStatusAndHiddenPermissions()
    {
        // With nothing stored and nothing granted, the read flag reads as never seen, while write
        // already reads as granted. The read flag follows READ_MEDIA_IMAGES and turns granted once
        // that permission is granted.
        assertEquals(Permissions.USER_PERMISSION_NEVER_SEEN, Permissions.getPermissionStatus(Permissions.PERMISSION_FLAG_READ_EXTERNAL_STORAGE));
        assertEquals(Permissions.USER_PERMISSION_GRANTED, Permissions.getPermissionStatus(Permissions.PERMISSION_FLAG_WRITE_EXTERNAL_STORAGE));
        shadowOf(activity.getApplication()).grantPermissions(MEDIA);
        assertEquals(Permissions.USER_PERMISSION_GRANTED, Permissions.getPermissionStatus(Permissions.PERMISSION_FLAG_READ_EXTERNAL_STORAGE));
        assertEquals(Permissions.USER_PERMISSION_NEVER_SEEN, Permissions.getPermissionStatus(Permissions.PERMISSION_FLAG_CAMERA | Permissions.PERMISSION_FLAG_RECORD_AUDIO));

        assertFalse(Permissions.hasHiddenPermissions());
        // A stored 3 marks a permission hidden; only audio has it, so the camera flag stays
        // unhidden.
        activity.getSharedPreferences("Permissions", Context.MODE_PRIVATE).edit().putInt(AUDIO, 3).commit();
        assertFalse(Permissions.isPermissionHiddenWithFlag(Permissions.PERMISSION_FLAG_CAMERA));
        assertTrue(Permissions.isPermissionHiddenWithFlag(Permissions.PERMISSION_FLAG_RECORD_AUDIO));
        assertTrue(Permissions.hasHiddenPermissions());
    }

    @Test
    public void restartStartsAFreshTaskSchedulesTheLaunchAndEndsTheProcess()
    {
        final int[] exitStatus = {-1};
        SecurityManager previous = System.getSecurityManager();
        // This manager allows every permission check but turns System.exit into a recorded status
        // and a SecurityException, so the test JVM keeps running.
        System.setSecurityManager(new SecurityManager()
        {
            @Override
            public void checkPermission(java.security.Permission perm) { }

            @Override
            public void checkExit(int status)
            {
                exitStatus[0] = status;
                throw new SecurityException("exit");
            }
        });
        try
        {
            ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
            // Restarting with a null argument does nothing: no exit and no alarm.
            TruesurfActivity.doRestart(null);
            assertEquals(-1, exitStatus[0]);
            assertNull(alarms.peekNextScheduledAlarm());

            long now = System.currentTimeMillis();
            // Restarting starts TruesurfActivity in a fresh task and sets an RTC alarm 100 ms to 1
            // s ahead with request code 223344, then exits with status 0.
            activity.reStart();
            Intent fresh = shadowOf(activity).getNextStartedActivity();
            assertEquals(TruesurfActivity.class.getName(), fresh.getComponent().getClassName());
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, fresh.getFlags());
            ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
            assertEquals(AlarmManager.RTC, alarm.type);
            assertTrue(alarm.triggerAtTime >= now + 100 && alarm.triggerAtTime < now + 1000);
            assertEquals(223344, shadowOf(alarm.operation).getRequestCode());
            assertEquals(0, exitStatus[0]);
        }
        finally
        {
            // Putting the previous manager back keeps the exit stub from outliving this test.
            System.setSecurityManager(previous);
        }
    }

    @Test
    public void externalDisplayIsAttachedWhenTheEngineEnablesIt() throws Exception
    {
        int shown = ShadowDialog.getShownDialogs().size();
        // While the engine has not enabled the external screen, a new display gets no
        // presentation.
        ShadowDisplayManager.addDisplay("w640dp-h480dp");
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        VelviviaLib.externalScreenEnabled = true;
        launch(launchIntent());
        int id = ShadowDisplayManager.addDisplay("w800dp-h600dp");
        Dialog latest = ShadowDialog.getLatestDialog();
        assertTrue(latest instanceof Presentation);
        Presentation presentation = (Presentation) latest;
        assertEquals(id, presentation.getDisplay().getDisplayId());
        assertTrue(presentation.isShowing());

        // Reads the private callback that the presentation's window registered when it took its
        // surface, so the test can create and destroy that surface by hand.
        SurfaceHolder.Callback2 surface = ReflectionHelpers.getField(presentation.getWindow(), "mTakeSurfaceCallback");
        SurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder()
        {
            @Override
            public Surface getSurface()
            {
                return new Surface();
            }
        };
        surface.surfaceCreated(holder);
        // A created surface tells the engine the display id along with true.
        assertTrue(told("DisplayAdded(" + id + ", true)"));
        // Pausing hides the presentation and resuming shows it again while the display still
        // exists.
        controller.pause();
        assertFalse(presentation.isShowing());
        controller.resume();
        assertTrue(presentation.isShowing());
        surface.surfaceDestroyed(holder);
        assertTrue(told("DisplayRemoved(" + id + ")"));

        VelviviaLib.displayAttached = false;
        // Once the engine reports no display attached, a newly created surface leaves the
        // presentation not showing.
        surface.surfaceCreated(holder);
        assertFalse(presentation.isShowing());

        controller.pause();
        // A display removed while the activity was paused is not shown again on resume.
        ShadowDisplayManager.removeDisplay(id);
        controller.resume();
        assertFalse(presentation.isShowing());
    }
}
