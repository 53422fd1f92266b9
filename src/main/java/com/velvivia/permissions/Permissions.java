/*
 * Checks, requests and explains Android runtime permissions for storage, camera and audio, chosen
 * through the bit flags declared here. Live checks use checkSelfPermission, while
 * isPermissionHiddenWithFlag reads a "Permissions" preference file keyed by permission name, which
 * this class only reads. On API 33 and later, storage read maps to READ_MEDIA_IMAGES and write
 * counts as granted. The request methods call Activity.requestPermissions with request codes from
 * InterfaceShared, so their results arrive in the activity's own callback, and gotoAppSettings
 * opens the app-details screen with REQUEST_APP_SETTINGS as its request code.
 */
package com.velvivia.permissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.velvivia.game.Interface;
import com.velvivia.game.InterfaceShared;

public class Permissions {
    /**
     * Status values compared against the Permissions preferences; getPermissionStatus itself
     * returns only GRANTED or NEVER_SEEN.
     */
    public static final int    USER_PERMISSION_GRANTED                   = 1;
    public static final int    USER_PERMISSION_DENIED_SEEN               = 2;
    public static final int    USER_PERMISSION_DENIED_HIDDEN             = 3;
    public static final int    USER_PERMISSION_NEVER_SEEN                = 0;

    /**
     * Single-bit flags that can be ORed to test several permissions in one call.
     */
    public static final int    PERMISSION_FLAG_READ_EXTERNAL_STORAGE     = 1 << 0;
    public static final int    PERMISSION_FLAG_WRITE_EXTERNAL_STORAGE    = 1 << 1;
    public static final int    PERMISSION_FLAG_CAMERA                    = 1 << 2;
    public static final int    PERMISSION_FLAG_RECORD_AUDIO              = 1 << 3;

    /**
     * Sets all eight low bits, which covers every flag above.
     */
    public static final int    PERMISSION_FLAG_ALL                       = 0xFF;

    public static final int REQUEST_APP_SETTINGS = 6000;

    /**
     * The read permission that is requested, and stored under, on this API level.
     */
    public static String readStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return "android.permission.READ_MEDIA_IMAGES";
        }
        return "android.permission.READ_EXTERNAL_STORAGE";
    }

    public static boolean hasHiddenPermissions() {
        return isPermissionHiddenWithFlag(PERMISSION_FLAG_ALL);
    }

    /**
     * Returns GRANTED as soon as any flagged permission is granted, so a combined mask means
     * any-of, not all-of. Otherwise it returns NEVER_SEEN, even for a permission the user refused.
     * Example: READ|CAMERA with only the camera granted gives GRANTED.
     */
    public static int getPermissionStatus(int perm) {
        Activity theActivity = (Activity)Interface.getContext();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if((perm & PERMISSION_FLAG_READ_EXTERNAL_STORAGE) != 0) {
                if(theActivity.checkSelfPermission("android.permission.READ_MEDIA_IMAGES") == PackageManager.PERMISSION_GRANTED) {
                    return USER_PERMISSION_GRANTED;
                }
            }

            // Write access needs no runtime permission on this API level
            if((perm & PERMISSION_FLAG_WRITE_EXTERNAL_STORAGE) != 0) {
                return USER_PERMISSION_GRANTED;
            }
        } else {
            if((perm & PERMISSION_FLAG_READ_EXTERNAL_STORAGE) != 0) {
                if(theActivity.checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
                    return USER_PERMISSION_GRANTED;
                }
            }

            if((perm & PERMISSION_FLAG_WRITE_EXTERNAL_STORAGE) != 0) {
                if(theActivity.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
                    return USER_PERMISSION_GRANTED;
                }
            }
        }

        // The camera and audio checks are the same on every API level.
        if((perm & PERMISSION_FLAG_CAMERA) != 0) {
            if(theActivity.checkSelfPermission("android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED) {
                return USER_PERMISSION_GRANTED;
            }
        }

        if((perm & PERMISSION_FLAG_RECORD_AUDIO) != 0) {
            if(theActivity.checkSelfPermission("android.permission.RECORD_AUDIO") == PackageManager.PERMISSION_GRANTED) {
                return USER_PERMISSION_GRANTED;
            }
        }
        return USER_PERMISSION_NEVER_SEEN;
    }

    /**
     * True if any flagged permission was stored as DENIED_HIDDEN. The read flag's key is the name
     * that is requested on this API level. A missing key reads as 0, which is NEVER_SEEN.
     */
    public static boolean isPermissionHiddenWithFlag(int perm) {
        Activity theActivity = (Activity)Interface.getContext();
        SharedPreferences prefs = theActivity.getSharedPreferences("Permissions", Context.MODE_PRIVATE);

        if((perm & PERMISSION_FLAG_READ_EXTERNAL_STORAGE) != 0) {
            if(prefs.getInt(readStoragePermission(), 0) == USER_PERMISSION_DENIED_HIDDEN) {
                return true;
            }
        }

        if((perm & PERMISSION_FLAG_WRITE_EXTERNAL_STORAGE) != 0) {
            if(prefs.getInt("android.permission.WRITE_EXTERNAL_STORAGE", 0) == USER_PERMISSION_DENIED_HIDDEN) {
                return true;
            }
        }

        if((perm & PERMISSION_FLAG_CAMERA) != 0) {
            if(prefs.getInt("android.permission.CAMERA", 0) == USER_PERMISSION_DENIED_HIDDEN) {
                return true;
            }
        }

        if((perm & PERMISSION_FLAG_RECORD_AUDIO) != 0) {
            if(prefs.getInt("android.permission.RECORD_AUDIO", 0) == USER_PERMISSION_DENIED_HIDDEN) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows a dialog explaining storage access. Only its button, labelled with the close string,
     * goes on to request the permissions.
     */
    public static void explainExternalStoragePermissionRequest(final int read, final int write) {
        Activity thisActivity = ((Activity)Interface.getContext());
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(thisActivity, InterfaceShared.get_Theme_AppCompat_Light_Dialog_Alert());
        alertDialog.setTitle(Interface.getContext().getResources().getString(InterfaceShared.get_string_app_str_ext_storage_permissions_title()));
        alertDialog.setMessage(Interface.getContext().getResources().getString(InterfaceShared.get_string_app_str_ext_storage_permissions_text()));
        alertDialog.setPositiveButton(Interface.getContext().getResources().getString(InterfaceShared.get_string_app_str_close()),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        processExternalStoragePermissionRequest(read, write);
                    }
                });

        alertDialog.create().show();
    }

    public static void processExternalStoragePermissionRequest(int read, int write) {
        Activity theActivity = (Activity)Interface.getContext();
        String READ_STORAGE = readStoragePermission();

        // Zero for both requests nothing; otherwise the request code tells the result callback
        // which combination was asked for.
        if(read != 0 || write != 0) {
            if (read == 0) {
                    theActivity.requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, InterfaceShared.PERMISSION_REQUEST_CODE_WRITE_EXTERNAL_STORAGE);
            } else if (write == 0) {
                    theActivity.requestPermissions(new String[]{READ_STORAGE}, InterfaceShared.PERMISSION_REQUEST_CODE_READ_EXTERNAL_STORAGE);
            }else {
                    theActivity.requestPermissions(new String[]{READ_STORAGE, "android.permission.WRITE_EXTERNAL_STORAGE"}, InterfaceShared.PERMISSION_REQUEST_CODE_READ_AND_WRITE_EXTERNAL_STORAGE);
            }
        }
    }

    public static void gotoAppSettings() {
        Activity theActivity = (Activity) InterfaceShared.getContext();
        // The package: URI points the details screen at this app.
        Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + theActivity.getPackageName()));
        i.addCategory(Intent.CATEGORY_DEFAULT);
        theActivity.startActivityForResult(i, REQUEST_APP_SETTINGS);
    }

    public static boolean canRequestPermissions() {
        return true;
    }

    /**
     * Always asks for read and write together, whatever is already granted.
     */
    public static void requestFilePermissions() {
        Activity theActivity = (Activity)Interface.getContext();
        String READ_STORAGE = readStoragePermission();

        theActivity.requestPermissions(new String[] {
            READ_STORAGE,
            "android.permission.WRITE_EXTERNAL_STORAGE"
        }, InterfaceShared.PERMISSION_REQUEST_CODE_READ_AND_WRITE_EXTERNAL_STORAGE);
    }

    public static void requestFileAndAudioPermissions() {
        Activity theActivity = (Activity)Interface.getContext();
        String READ_STORAGE = readStoragePermission();

        // If storage read or audio is already granted, it asks only for part of the set: audio
        // when audio is missing, otherwise the storage pair, even if that pair is already held.
        // With neither granted, all three are requested at once. Example: read granted and audio
        // not granted requests audio only.
        if(getPermissionStatus(PERMISSION_FLAG_READ_EXTERNAL_STORAGE) == USER_PERMISSION_GRANTED || getPermissionStatus(PERMISSION_FLAG_RECORD_AUDIO) == USER_PERMISSION_GRANTED) {
            if(getPermissionStatus(PERMISSION_FLAG_RECORD_AUDIO) != USER_PERMISSION_GRANTED) {
                theActivity.requestPermissions(new String[] {
                    "android.permission.RECORD_AUDIO"
                }, InterfaceShared.PERMISSION_REQUEST_CODE_RECORD_AUDIO);
            } else {
                requestFilePermissions();
            }
        } else {
            theActivity.requestPermissions(new String[] {
                READ_STORAGE,
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.RECORD_AUDIO"
            }, InterfaceShared.PERMISSION_REQUEST_CODE_READ_AND_WRITE_EXTERNAL_STORAGE_AND_AUDIO);
        }
    }

    public static void requestCameraPermissions() {
        Activity theActivity = (Activity)Interface.getContext();

        // Camera and audio are requested together under one request code.
        theActivity.requestPermissions(new String[] {
            "android.permission.CAMERA",
            "android.permission.RECORD_AUDIO"
        }, InterfaceShared.PERMISSION_REQUEST_CODE_RECORD_CAMERA_AND_AUDIO);
    }

    public static void requestVideoRecordingPermissions() {
        Activity theActivity = (Activity)Interface.getContext();

        // Video recording here requests only the audio permission.
        theActivity.requestPermissions(new String[] {
            "android.permission.RECORD_AUDIO"
        }, InterfaceShared.PERMISSION_REQUEST_CODE_VIDEO_RECORDING);
    }
}
