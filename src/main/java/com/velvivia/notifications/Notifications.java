/*
 * Stores notification definitions in the "com.velvivia.truesurf.lns" preferences and schedules or
 * cancels AlarmManager alarms that deliver them to AlarmReceiver. All keys for a name start with
 * that name, and addNotificationInfo must have stored the messages and timing before
 * scheduleNotification reads them. An alarm is matched by an intent with the name as its action
 * and request code 2000 plus the name as an integer, so cancelNotification rebuilds the same
 * pending intent. The scheduling and cancelling calls post their work to the UI thread and return
 * at once.
 */
package com.velvivia.notifications;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.velvivia.game.Interface;

import java.util.Calendar;

public class Notifications {

    public Notifications() {
    }

    /**
     * Writes one message slot and the name's shared settings. Each call overwrites the shared
     * fields, so the last call wins. The count becomes index + 1, so slots must be added in
     * ascending order: adding 0, 1 and 2 leaves count 3, but adding 0 again afterwards drops it to
     * 1.
     */
    public void addNotificationInfo(int index, String name, String title, String message, String action, int flag, int time, int repeat, int icon, int colour) {
        Activity theActivity = (Activity) Interface.getContext();
        SharedPreferences.Editor settings = theActivity.getSharedPreferences("com.velvivia.truesurf.lns", Context.MODE_PRIVATE).edit();

        String countKey = name + ".c";
        String titleKey = name + ".t." + index;
        String messageKey = name + ".s." + index;
        String sFlagKey = name + ".ty";
        String sTimeKey = name + ".tm";
        String sRepeatKey = name + ".rp";
        String sActionKey = name + ".a";
        String sIconKey = name + ".ic";
        String sColourKey = name + ".clr";

        settings.putString(titleKey, title);
        settings.putString(messageKey, message);
        settings.putString(sActionKey, action);
        settings.putInt(sFlagKey, flag);
        settings.putInt(sTimeKey, time);
        settings.putInt(sRepeatKey, repeat);
        settings.putInt(sIconKey, icon);
        settings.putInt(sColourKey, colour);
        settings.putInt(countKey, index + 1);
        // commit writes synchronously before returning.
        settings.commit();
    }

    public void scheduleNotification(String name) {
        Activity theActivity = (Activity) Interface.getContext();
        theActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Activity theActivity = (Activity) Interface.getContext();

                // Throws NumberFormatException inside the posted task if name is not an integer
                // string.
                int nId = Integer.parseInt(name);
                AlarmManager alarmManager = (AlarmManager) theActivity.getSystemService(Context.ALARM_SERVICE);
                Intent intent = new Intent(theActivity, AlarmReceiver.class);
                intent.setAction(name);

                // FLAG_UPDATE_CURRENT reuses any existing pending intent for this name, so
                // scheduling again replaces that name's earlier alarm.
                PendingIntent pending = PendingIntent.getBroadcast(theActivity, 2000 + nId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                SharedPreferences settings = theActivity.getSharedPreferences("com.velvivia.truesurf.lns", Context.MODE_PRIVATE);
                String sTimeKey = name + ".tm";
                // With nothing stored, time 1, flag 0 and repeat 1 give an hourly alarm that first
                // fires one hour from now.
                int time = settings.getInt(sTimeKey, 1);

                String sFlagKey = name + ".ty";
                int flag = settings.getInt(sFlagKey, 0);
                
                String sRepeatKey = name + ".rp";
                int repeat = settings.getInt(sRepeatKey, 1);

                // Flag 0: repeating alarm with time and repeat in hours; otherwise a one-shot alarm with time in seconds
                if (flag == 0) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.add(Calendar.SECOND, 3600 * time);
                    // Example: time 2 and repeat 24 fire two hours from now and then every 24
                    // hours, using wall-clock time and waking the device.
                    alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), repeat * 3600000, pending);
                } else {
                    Calendar calendar = Calendar.getInstance();
                    calendar.add(Calendar.SECOND, time);
                    // Example: flag 1 and time 30 fire once, about 30 seconds from now.
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pending);
                }
            }
        });
    }

    public void cancelNotification(String name) {
        Activity theActivity = (Activity) Interface.getContext();
        theActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Activity theActivity = (Activity) Interface.getContext();

                int nId = Integer.parseInt(name);
                AlarmManager alarmManager = (AlarmManager) theActivity.getSystemService(Context.ALARM_SERVICE);
                Intent intent = new Intent(theActivity, AlarmReceiver.class);
                intent.setAction(name);

                // Uses the same action, component and request code as scheduleNotification, so the
                // pending intents match and cancel removes that alarm.
                PendingIntent pending = PendingIntent.getBroadcast(theActivity, 2000 + nId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                alarmManager.cancel(pending);
            }
        });
    }
}
