/*
 * Hosts the game as a NativeActivity whose window surface is replaced by a SurfaceView. Each
 * lifecycle callback, saved state and activity result is passed to an Interface game object after
 * the matching super call. At creation it starts the C++ system, library interfaces and message
 * handler, locks landscape orientation, creates the notification channel and passes any
 * notification action from the launch intent to native code. Permission results are stored per
 * permission in the "Permissions" preferences that StoragePermissionCheck reads, and an "active"
 * flag in "truesurf_info" records whether the activity is between onStart and onStop.
 */
package com.velvivia.truesurf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NativeActivity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.velvivia.cLib.VelviviaLib;
import com.velvivia.game.Interface;
import com.velvivia.game.InterfaceShared;
import com.velvivia.googleIAP.GoogleBillingHelper;
import com.velvivia.googlesigninhelper.GoogleSignInHelper;
import com.velvivia.keyboard.KeyboardMultiple;
import com.velvivia.messageHandler.MessageHandler;
import com.velvivia.util.Util;

import java.util.Iterator;
import java.util.Set;

public class TruesurfActivity extends NativeActivity implements SurfaceHolder.Callback2
{
    static final String TAG = "True Surf";
    /**
     * Counts onCreate calls in this process and is passed to game.onActivityResult; being static,
     * it survives activity recreation but is reset when onDestroy or doRestart exits the process.
     */
    static int reStartCount = 0;
    private Interface game;
    /**
     * Per instance, so an activity that is recreated in the same process runs the storage check
     * again on its first resume.
     */
    private boolean hasRequestedPermissions = false;

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        // The reported width and height are ignored. Native code is told the surface is
        // Util.mWidthScale by Util.mHeightScale and setFixedSize makes the buffer that size, while
        // the layout params size the view to Util.mWidth by Util.mHeight, so frames render at the
        // scaled size and are shown at the view size.
        super.surfaceChanged(holder, format, Util.mWidthScale, Util.mHeightScale);

        holder.setFixedSize(Util.mWidthScale, Util.mHeightScale);
        ViewGroup.LayoutParams layoutParams = Util.mySurface.getLayoutParams();
        layoutParams.width = Util.mWidth;
        layoutParams.height = Util.mHeight;
        Util.mySurface.setLayoutParams(layoutParams);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Game state is added to the same Bundle after the framework's entries; on recreation
        // onCreate hands that Bundle back through initialiseActivity.
        game.onSaveInstanceState(outState);
    }

    private void createNotificationChannel(Context context)
    {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // Calling createNotificationChannel again with an existing ID does not add a second
            // channel, so running this on every onCreate is harmless.
            String channelId = getString(R.string.default_notification_channel_id);
            CharSequence name = "True Surf";
            String description = "General notification channel for True Surf";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(channelId, name, importance);
            channel.setDescription(description);

            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        //
        // Count the number of times the activity was created.
        //
        reStartCount++;

        //
        // Interface call to create the C++ system.
        //
        VelviviaLib.InitialiseCppSystem();

        //
        // Take over the window surface.
        //
        getWindow().takeSurface(null);

        //
        // Create the surface view.
        //
        Util.mySurface = new SurfaceView(this);
        // The holder callbacks come to this activity, which as a NativeActivity passes surface
        // creation, changes and destruction on to native code; together with takeSurface(null)
        // this makes the SurfaceView, not the window, the native drawing surface.
        Util.mySurface.getHolder().addCallback(this);
        setContentView(Util.mySurface);

        // Velvivia Library Interface
        Interface.initialise(this);
        // Velvivia Utility Interface
        Util.initialise();
        // Velvivia Library Interface
        game = new Interface();
        // savedInstanceState is null on a fresh launch and is the Bundle filled by
        // onSaveInstanceState on recreation.
        game.initialiseActivity(savedInstanceState);
        // Velvivia Message Handler Interface
        MessageHandler.startMessageHandler(this);

        //
        // Launch to landscape mode only.
        //
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        createNotificationChannel(this);

        //
        // Pass notification actions from the launching intent to the game.
        //
        Intent intent = getIntent();
        if (intent != null)
        {
            //
            // Recover the action of the intent.
            //
            String action = intent.getAction(); // android.intent.action.MAIN

            // Only the extra under the key "action" is passed on, cast to String and sent with an
            // empty second argument; the intent's own action is also passed unless it is
            // android.intent.action.MAIN, the normal launcher start.
            Bundle b = intent.getExtras();
            if (b != null)
            {
                Set<String> keys = b.keySet();
                Iterator<String> it = keys.iterator();
                while (it.hasNext())
                {
                    String key = it.next();

                    if (key.equals("action"))
                        VelviviaLib.SetNotification((String) b.get(key), "");
                }
            }

            //
            // Any action other than the main launch is passed as a notification.
            //
            if (action != null)
                if (!action.equals("android.intent.action.MAIN"))
                    VelviviaLib.SetNotification(intent.getAction(), "");
        }

        GoogleSignInHelper.initialize(this);
        GoogleSignInHelper.onCreate();
    }

    @Override
    protected void onDestroy()
    {
        //
        // Library tracking.
        //
        SharedPreferences settings = getSharedPreferences("truesurf_info", 0);
        // commit() writes synchronously, so the false flag is stored before System.exit below can
        // end the process.
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("active", false);
        editor.commit();

        super.onDestroy();
        // When the activity is finishing, the process is then exited, which clears all static
        // state in it; a destroy that is not finishing leaves the process running.
        game.onDestroy();

        //
        // Exit the process when the activity is finishing.
        //
        if (isFinishing())
            System.exit(0);
    }

    @Override
    public void onStart()
    {
        //
        // Library tracking.
        //
        SharedPreferences settings = getSharedPreferences("truesurf_info", 0);
        SharedPreferences.Editor editor = settings.edit();
        // The flag is committed before super.onStart and game.onStart, so it is already true while
        // the game starts.
        editor.putBoolean("active", true);
        editor.commit();

        super.onStart();
        game.onStart();
    }

    @Override
    public void onStop()
    {
        //
        // Library tracking.
        //
        SharedPreferences settings = getSharedPreferences("truesurf_info", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("active", false);
        editor.commit();

        super.onStop();
        game.onStop();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // The virtual keyboard is hidden on every pause, after the game has been paused.
        game.onPause();
        KeyboardMultiple.hideVirtualKeyboard();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // requestRequiredPermissions sets the flag and starts the storage check, so this runs once
        // per activity instance.
        if (!hasRequestedPermissions)
            requestRequiredPermissions();

        game.onResume();

        // Query the existing purchases.
        GoogleBillingHelper.onQueryPurchases();

        // getIntent still returns the launching intent, so its "action" extra is sent again on
        // every resume; on first launch it reaches SetNotification from both onCreate and
        // onResume.
        Intent intent = getIntent();
        if (intent != null)
        {
            String action = intent.getAction();
            Bundle b = intent.getExtras();
            if (b != null)
            {
                Set<String> keys = b.keySet();
                Iterator<String> it = keys.iterator();
                while (it.hasNext())
                {
                    String key = it.next();

                    if (key.equals("action"))
                        VelviviaLib.SetNotification((String) b.get(key), "");
                }
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);

        // Soft keys are restored only when focus is gained, and with a delay.
        if (hasFocus)
            Util.resumeSoftkeysDelayed();
    }

    private void requestRequiredPermissions()
    {
        hasRequestedPermissions = true;
        // onResume runs on the UI thread, so runOnUiThread executes the check at once, before
        // game.onResume.
        runOnUiThread(new StoragePermissionCheck(this, this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        //
        // Let the game handle the result first.
        //
        if (game.onActivityResultExtra(requestCode, resultCode, data))
            return;

        // When onActivityResultExtra returns true the result is taken as handled, and super,
        // game.onActivityResult and the sign-in helper are all skipped; otherwise all three run in
        // this order.
        super.onActivityResult(requestCode, resultCode, data);
        game.onActivityResult(requestCode, resultCode, data, reStartCount);

        //
        // Pass the result on to the sign-in helper.
        //
        GoogleSignInHelper.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Relaunches the app by scheduling its launcher intent 100 ms ahead with AlarmManager and then
     * exiting the process, so the app starts again in a fresh process. A null context, package
     * manager or launch intent is logged and leaves the process running, and any exception is
     * caught and logged.
     */
    public static void doRestart(Context c)
    {
        try
        {
            if (c != null)
            {
                PackageManager pm = c.getPackageManager();
                if (pm != null)
                {
                    Intent mStartActivity = pm.getLaunchIntentForPackage(c.getPackageName());
                    if (mStartActivity != null)
                    {
                        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        int mPendingIntentId = 223344;
                        // FLAG_CANCEL_CURRENT cancels any pending intent with the same request
                        // code before this one is made, so only the newest restart is scheduled;
                        // FLAG_IMMUTABLE is required for PendingIntents from Android 12.
                        PendingIntent mPendingIntent = PendingIntent.getActivity(c, mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        AlarmManager mgr = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
                        // The alarm has to be set before System.exit, because that call never
                        // returns; RTC alarms do not wake a sleeping device.
                        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
                        System.exit(0);
                    }
                    else
                    {
                        Log.e(TAG, "Was not able to restart application, mStartActivity null");
                    }
                }
                else
                {
                    Log.e(TAG, "Was not able to restart application, PM null");
                }
            }
            else
            {
                Log.e(TAG, "Was not able to restart application, Context null");
            }
        }
        catch (Exception ex)
        {
            Log.e(TAG, "Was not able to restart application");
        }
    }

    public void reStart()
    {
        // Starts this activity in a fresh task that clears the current one, then calls doRestart,
        // which exits the process and schedules a relaunch.
        Intent i = new Intent(TruesurfActivity.this, TruesurfActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        startActivity(i);
        doRestart(TruesurfActivity.this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        // Stored states per permission are 0 never answered, 1 granted, 2 denied with a rationale
        // still possible, and 3 denied forever. denyForever is set only when a permission first
        // moves to 3, so that dialog appears once per permission, while hasDenied is set by any
        // denial.
        boolean hasDenied = false;
        boolean denyForever = false;

        //
        // Get the objects.
        //
        SharedPreferences sharedPreferences = getSharedPreferences("Permissions", MODE_PRIVATE);
        // One editor collects the new state of every permission and is committed once after the
        // loop; an empty permissions array stores nothing and shows no dialog.
        SharedPreferences.Editor editor = sharedPreferences.edit();

        //
        // Loop through all the permissions requested.
        //
        for (int i = 0; i < permissions.length; i++)
        {
            //
            // Get the last permission state stored, default to undefined.
            //
            int oState = sharedPreferences.getInt(permissions[i], 0);

            //
            // Default to accepted.
            //
            int nState = 1;

            //
            // For request 1005 the first result applies to every permission.
            //
            int grantResult = grantResults[i];
            // For 1005, grantResults[0] decides every permission, so it needs at least one result.
            if (requestCode == InterfaceShared.PERMISSION_REQUEST_CODE_READ_AND_WRITE_EXTERNAL_STORAGE)
                grantResult = grantResults[0];

            // Example: a storage permission denied with "don't ask again" on its first request has
            // oState 0 and no rationale, giving nState 3 and denyForever true, so only the
            // denied-forever dialog shows. If it is denied again later, oState is 3, so
            // denyForever stays false, hasDenied is true and the denied dialog shows instead.
            if (grantResult != PackageManager.PERMISSION_GRANTED)
            {
                //
                // See if the denial is permanent.
                //
                if (!shouldShowRequestPermissionRationale(permissions[i]))
                {
                    //
                    // See if this is the first time permanent denial has occurred.
                    //
                    if (oState != 3)
                    {
                        denyForever = true;
                        nState = 3;
                    }
                    else
                        nState = 3;

                    hasDenied = true;
                }
                else
                {
                    // User has denied the permission during the popup.
                    hasDenied = true;
                    nState = 2;
                }
            }

            //
            // Store the state for future requests.
            //
            editor.putInt(permissions[i], nState);
        }

        //
        // Commit the permissions that have been altered to shared preferences.
        //
        editor.commit();

        //
        // If permission has been denied forever.
        //
        if (denyForever)
        {
            // Permission has been denied forever, inform the user.
            AlertDialog.Builder b = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert);
            b.setTitle(Interface.getContext().getResources().getString(R.string.app_str_permission_hidden_title));
            b.setMessage(Interface.getContext().getResources().getString(R.string.app_str_permission_hidden_text));
            // Close only dismisses the dialog; the user is left to change the permission in system
            // settings.
            b.setPositiveButton(Interface.getContext().getResources().getString(R.string.app_str_close), new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                }
            });
            b.create().show();
        }

        //
        // Handle action based on the identifier for the request.
        //
        switch (requestCode)
        {
            // The three media codes break out unless denyForever is set, and then fall through to
            // the storage case, whose check needs !denyForever, so the denied dialog appears only
            // for the three storage codes.
            case InterfaceShared.PERMISSION_REQUEST_CODE_RECORD_AUDIO:
            case InterfaceShared.PERMISSION_REQUEST_CODE_CAMERA:
            case InterfaceShared.PERMISSION_REQUEST_CODE_RECORD_CAMERA_AND_AUDIO:
            {
                if (!denyForever)
                    break;
            }
            case InterfaceShared.PERMISSION_REQUEST_CODE_READ_EXTERNAL_STORAGE:
            case InterfaceShared.PERMISSION_REQUEST_CODE_WRITE_EXTERNAL_STORAGE:
            case InterfaceShared.PERMISSION_REQUEST_CODE_READ_AND_WRITE_EXTERNAL_STORAGE:
            {
                //
                // Check if permission was denied for the last request, but not forever.
                //
                if (hasDenied && !denyForever)
                {
                    // User has denied the permission during the popup.
                    AlertDialog.Builder b = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert);
                    b.setTitle(Interface.getContext().getResources().getString(R.string.app_str_permission_denied_title));
                    b.setMessage(Interface.getContext().getResources().getString(R.string.app_str_permission_denied_text));
                    b.setPositiveButton(Interface.getContext().getResources().getString(R.string.app_str_close), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                        }
                    });
                    b.create().show();
                }
            }
            // Other request codes still store their states, and they can still show the
            // denied-forever dialog above.
            default:
                break;
        }
    }
}
