/*
 * Checks when run whether the read and write storage permissions are both granted. If either is
 * missing, it asks Permissions to explain the request, unless both stored states are 3, the
 * denied-forever value that TruesurfActivity.onRequestPermissionsResult writes to the
 * "Permissions" preferences. TruesurfActivity runs it once per activity instance, from onResume.
 */
package com.velvivia.truesurf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.velvivia.permissions.Permissions;

class StoragePermissionCheck implements Runnable
{
    final TruesurfActivity owner;
    final Activity activity;

    StoragePermissionCheck(final TruesurfActivity owner, final Activity activity)
    {
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public void run()
    {
        String read = Permissions.readStoragePermission();
        int r = ContextCompat.checkSelfPermission(activity, read);
        int w = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (r != PackageManager.PERMISSION_GRANTED || w != PackageManager.PERMISSION_GRANTED)
        {
            //
            // Get the objects.
            //
            SharedPreferences sharedPreferences = owner.getSharedPreferences("Permissions", Context.MODE_PRIVATE);
            // Keys that are missing read as 0 (never answered), so before any result is stored the
            // explanation is shown whenever a permission is missing.
            int nStateR = sharedPreferences.getInt(read, 0);
            int nStateW = sharedPreferences.getInt(Manifest.permission.WRITE_EXTERNAL_STORAGE, 0);

            // Explain the request unless both were denied forever.
            if (nStateR != 3 || nStateW != 3)
            {
                Permissions.explainExternalStoragePermissionRequest(r, w);
            }
        }
    }
}
