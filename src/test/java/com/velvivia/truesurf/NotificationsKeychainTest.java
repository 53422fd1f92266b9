/*
 * Checks the local-notification and keychain code against Robolectric's alarm, notification,
 * backup and file shadows, using the activity that GameTest sets up. Adding an entry writes it to
 * shared preferences, and scheduling hands a PendingIntent to AlarmManager. Each alarm is fired
 * here by calling AlarmReceiver.onReceive directly rather than by letting time pass, and what the
 * engine was told is read back through told.
 */
package com.velvivia.truesurf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;

import com.velvivia.GameTest;
import com.velvivia.cLib.VelviviaLib;
import com.velvivia.keychain.Keychain;
import com.velvivia.notifications.AlarmReceiver;
import com.velvivia.notifications.Notifications;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.nio.file.Files;

public class NotificationsKeychainTest extends GameTest
{
    /**
     * One hour in milliseconds, the unit AlarmManager uses for trigger times and intervals.
     */
    private static final long HOUR = 3600000;

    private ShadowAlarmManager alarms()
    {
        return shadowOf(activity.getSystemService(AlarmManager.class));
    }

    private ShadowNotificationManager notifications()
    {
        return shadowOf(activity.getSystemService(NotificationManager.class));
    }

    /**
     * Fires the alarm for a name by hand and returns what it posted, or null if nothing was
     * posted. The notification id is the numeric name plus 1000, so "7" is looked up as 1007, and
     * a name that is not an integer makes parseInt throw.
     */
    private Notification alarmFor(String name)
    {
        new AlarmReceiver().onReceive(activity, new Intent(name));
        return notifications().getNotification(Integer.parseInt(name) + 1000);
    }

    @Test
    public void notificationsAreStoredScheduledAndCancelled()
    {
        Notifications engine = new Notifications();
        // Two entries, at index 0 and 1, share the name "7". With the sixth argument 0, the later
        // 2 and 24 come out as hours in the asserts below: the first fire is two hours away, and
        // it then repeats daily.
        engine.addNotificationInfo(0, "7", "Surf's up", "Big waves", "surf_now", 0, 2, 24, 1, 2);
        engine.addNotificationInfo(1, "7", "Still up", "Come back", "surf_now", 0, 2, 24, 1, 2);
        // The preference file keeps a count for each name under "<name>.c", which is 2 after the
        // two adds.
        assertEquals(2, activity.getSharedPreferences("com.velvivia.truesurf.lns", Context.MODE_PRIVATE).getInt("7.c", 0));

        // Read before scheduling, so the checks allow 5 seconds between this clock and the one
        // read inside scheduleNotification.
        long now = System.currentTimeMillis();
        engine.scheduleNotification("7");
        ShadowAlarmManager.ScheduledAlarm repeating = alarms().peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, repeating.type);
        assertEquals(24 * HOUR, repeating.interval);
        assertTrue(Math.abs(repeating.triggerAtTime - (now + 2 * HOUR)) < 5000);
        // The request code is 2000 plus the name, which gives each name its own PendingIntent.
        assertEquals(2007, shadowOf(repeating.operation).getRequestCode());
        Intent broadcast = shadowOf(repeating.operation).getSavedIntent();
        assertEquals("7", broadcast.getAction());
        assertEquals(AlarmReceiver.class.getName(), broadcast.getComponent().getClassName());

        engine.cancelNotification("7");
        assertNull(alarms().peekNextScheduledAlarm());

        // With the sixth argument 1, the 30 is read as seconds and no repeat is set. The trigger
        // is now plus 30000 ms and the interval is 0.
        engine.addNotificationInfo(0, "8", "Once", "Only once", "", 1, 30, 0, 0, 0);
        engine.scheduleNotification("8");
        ShadowAlarmManager.ScheduledAlarm once = alarms().peekNextScheduledAlarm();
        assertEquals(0, once.interval);
        assertTrue(Math.abs(once.triggerAtTime - (now + 30000)) < 5000);
    }

    @Test
    public void alarmsPostTheStoredMessagesInTurnAndATapOpensTheGame()
    {
        Notifications engine = new Notifications();
        engine.addNotificationInfo(0, "7", "Surf's up", "Big waves", "surf_now", 0, 2, 24, 1, 1);
        engine.addNotificationInfo(1, "7", "Still up", "Come back", "surf_now", 0, 2, 24, 1, 1);

        Notification first = alarmFor("7");
        assertEquals("Surf's up", first.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Big waves", first.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(activity.getString(R.string.default_notification_channel_id), first.getChannelId());
        assertEquals(0xffff0000, first.color);
        assertEquals(R.drawable.logo_wsl, first.getSmallIcon().getResId());
        // Each further alarm posts the next stored entry and wraps after the last, so two entries
        // give 0, 1, 0.
        assertEquals("Still up", alarmFor("7").extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Surf's up", alarmFor("7").extras.getString(Notification.EXTRA_TITLE));

        Intent tap = shadowOf(first.contentIntent).getSavedIntent();
        assertEquals(TruesurfActivity.class.getName(), tap.getComponent().getClassName());
        // Clears the recorded calls, so the check below sees only what launching from the tap
        // sent.
        VelviviaLib.calls.clear();
        Robolectric.buildActivity(TruesurfActivity.class, tap).create();
        // Relaunching from the tap's intent passes the entry's action, surf_now, to the engine
        // with an empty second field.
        assertTrue(told("SetNotification(surf_now, )"));
    }

    @Test
    public void notificationColoursAndIcons()
    {
        Notifications engine = new Notifications();
        // With the ninth argument 0 and the last argument 2, the post is cyan with the launcher
        // icon, unlike the red logo_wsl post in the previous test.
        engine.addNotificationInfo(0, "3", "t", "m", "", 0, 1, 1, 0, 2);
        Notification cyan = alarmFor("3");
        assertEquals(0xff00bce7, cyan.color);
        assertEquals(R.drawable.ic_launcher, cyan.getSmallIcon().getResId());
        // Adding again at index 0 under the same name replaces that entry, so the next alarm uses
        // the last argument 5, which gives white.
        engine.addNotificationInfo(0, "3", "t", "m", "", 0, 1, 1, 0, 5);
        assertEquals(0xffffffff, alarmFor("3").color);
    }

    @Test
    public void alarmWhileTheGameIsVisibleGoesToTheEngineInstead()
    {
        new Notifications().addNotificationInfo(0, "9", "Surf's up", "Big waves", "surf_now", 1, 5, 0, 0, 0);
        // While the game is visible, the alarm posts nothing and hands the action to
        // SetNotificationWhenGameIsActive instead.
        VelviviaLib.gameVisible = true;
        assertNull(alarmFor("9"));
        assertTrue(told("SetNotificationWhenGameIsActive(surf_now, )"));
    }

    @Test
    public void keychainKeepsKeysFilesAndTheBackupFlag() throws Exception
    {
        Keychain keychain = new Keychain();
        assertNull(keychain.keychain_Getkey("tsf", "best"));
        assertTrue(keychain.keychain_Setkey("tsf", "best", "9001"));
        assertEquals("9001", keychain.keychain_Getkey("tsf", "best"));

        // Only the first 3 of the 5 bytes are written, because the third argument gives the
        // length; saving also marks backup data as changed.
        keychain.save("save.dat", new byte[] {1, 2, 3, 4, 5}, 3);
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(new File(activity.getFilesDir(), "save.dat").toPath()));
        assertTrue(shadowOf(new BackupManager(activity)).isDataChanged());
        assertEquals(3, keychain.load("save.dat"));
        assertArrayEquals(new byte[] {1, 2, 3}, keychain.getFileBuffer());
        // A missing file loads as length 0 and also clears the buffer left by the previous load.
        assertEquals(0, keychain.load("missing.dat"));
        assertNull(keychain.getFileBuffer());

        assertEquals(0, keychain.getBackupFlag());
        keychain.setBackupFlag();
        assertEquals(1, keychain.getBackupFlag());
    }
}
