/*
 * Handles alarm broadcasts whose action string is a notification name, looking up that name's
 * messages and settings in the "com.velvivia.truesurf.lns" preferences written by
 * Notifications.addNotificationInfo. Each alarm picks the message at the stored index and advances
 * the index, wrapping at the stored count, for the next alarm. It then either passes the action to
 * the running game or posts a system notification. The name must parse as an integer, since it
 * also gives the notification and request IDs.
 */
package com.velvivia.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.velvivia.cLib.VelviviaLib;
import com.velvivia.truesurf.R;
import com.velvivia.truesurf.TruesurfActivity;

public class AlarmReceiver extends BroadcastReceiver {

    public AlarmReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String name = intent.getAction();

        SharedPreferences settings = context.getSharedPreferences("com.velvivia.truesurf.lns", Context.MODE_PRIVATE);
        // With no stored count there is one message, so the index is then always 0.
        int count = settings.getInt(name + ".c", 1);
        String indexKey = name + ".i";
        int index = settings.getInt(indexKey, 0);
        // An index beyond the current count, for example after fewer messages were stored, falls
        // back to the first message.
        if (index > (count - 1)) {
            index = 0;
        }

        String titleKey = name + ".t." + index;
        String messageKey = name + ".s." + index;
        String actionKey = name + ".a";
        String iconKey = name + ".ic";
        String colourKey = name + ".clr";

        // Advance to the next stored message for the following alarm, wrapping around
        {
            // Committed before anything is shown, so the rotation advances even when the game
            // takes the alarm. Example: count 3, index 2 shows message 2 and stores 0.
            SharedPreferences.Editor editor = settings.edit();
            index++;
            if (index > (count - 1)) {
                index = 0;
            }
            editor.putInt(indexKey, index);
            editor.commit();
        }

        String title = settings.getString(titleKey, "");
        String message = settings.getString(messageKey, "");
        String action = settings.getString(actionKey, "");

        // While the game is visible, only the action is passed on and no system notification is
        // posted.
        if (VelviviaLib.IsGameVisible()) {
            VelviviaLib.SetNotificationWhenGameIsActive(action, "");
        } else {
            // Throws NumberFormatException if the action is not an integer string.
            int nId = Integer.parseInt(name);
            Intent trueSurfIntent = new Intent(context, TruesurfActivity.class);
            trueSurfIntent.setAction(action);
            trueSurfIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Request code nId + 1000 gives one pending intent per notification name; tapping
            // opens TruesurfActivity in a fresh task carrying the stored action.
            PendingIntent contentIntent = PendingIntent.getActivity(context, nId + 1000, trueSurfIntent, PendingIntent.FLAG_IMMUTABLE);

            int nColour = settings.getInt(colourKey, 0);
            // Colour codes 1 and 2 pick fixed ARGB values; any other code keeps this default.
            int notificationColour = 0xffffffff;
            if (nColour == 1) {
                notificationColour = 0xffff0000;
            } else if (nColour == 2) {
                notificationColour = 0xff00bce7;
            }

            int nIconId = settings.getInt(iconKey, 0);
            // Icon code 1 selects the alternative drawable; any other value keeps the launcher
            // icon.
            int notificationIconId = R.drawable.ic_launcher;
            if (nIconId == 1) {
                notificationIconId = R.drawable.logo_wsl;
            }

            String NOTIFICATION_CHANNEL_ID = context.getString(R.string.default_notification_channel_id);
            // The sound is a raw resource in this package, addressed by its resource ID.
            Uri defaultSoundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.lns);
            NotificationCompat.Builder builder =
                    new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                            .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                            .setSmallIcon(notificationIconId)
                            .setContentTitle(title)
                            .setContentText(message)
                            .setColor(notificationColour)
                            .setSound(defaultSoundUri)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                            .setContentIntent(contentIntent)
                            .setAutoCancel(true);

            NotificationManagerCompat mNotificationManager = NotificationManagerCompat.from(context);
            // Reusing the same ID for a name replaces that name's earlier notification instead of
            // adding another.
            mNotificationManager.notify(nId + 1000, builder.build());

        }
    }
}
