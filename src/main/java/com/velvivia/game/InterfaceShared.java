/*
 * Holds the application context and the external-display controller for the whole app, and routes
 * activity lifecycle and result calls to the subsystems. initialise must run first: it stores the
 * context that getContext returns to Displays, FilePicker and the presentation code, and then
 * builds Displays. onPause and onResume put the native side to sleep or wake it, pause or resume
 * sound, call the game hooks and pass the state on to Displays. onActivityResult dispatches by
 * request code, and the small getters return resource ids so that callers can reach layouts,
 * styles and strings through this class.
 */
package com.velvivia.game;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.velvivia.cLib.VelviviaLib;
import com.velvivia.displays.Displays;
import com.velvivia.facebook.Facebook;
import com.velvivia.filepicker.FilePicker;
import com.velvivia.imagepicker.Imagepicker;
import com.velvivia.server.Server;
import com.velvivia.soundpool.Soundpool;
import com.velvivia.truesurf.R;

public class InterfaceShared
{
    /**
     * Request codes matched in onActivityResult; PICK_FILE and CREATE_FILE both go to FilePicker,
     * which tells them apart again.
     */
    public static final int PICTURE_GALLERY             = 1;
    public static final int PICK_FRIENDS_ACTIVITY       = 2;
    public static final int PICK_FILE                   = 3;
    public static final int CREATE_FILE                 = 4;

    /**
     * Static, so every caller of getContext sees the last context given to initialise; it is null
     * before then.
     */
    private static Context mContext = null;

    /**
     * Null until initialise runs, which is why the lifecycle methods check it.
     */
    static Displays mDisplays = null;

    public static int   get_Theme_AppCompat_Light_Dialog_Alert()                { return androidx.appcompat.R.style.Theme_AppCompat_Light_Dialog_Alert;   }
    public static int   getRpick_friends_activity()                        { return R.layout.pick_friends_activity;            }
    public static int   get_Rfriend_picker_fragment()                       { return R.id.friend_picker_fragment;               }
    public static int   get_Theme_AppCompat_Dialog_Alert()                      { return androidx.appcompat.R.style.Theme_AppCompat_Dialog_Alert;         }

    /**
     * Permission request codes start at 1000, keeping them apart from the activity request codes 1
     * to 4.
     */
    public static final int PERMISSION_REQUEST_CODE_RECORD_AUDIO                                   = 1000;
    public static final int PERMISSION_REQUEST_CODE_CAMERA                                          = 1001;
    public static final int PERMISSION_REQUEST_CODE_RECORD_CAMERA_AND_AUDIO                        = 1002;
    public static final int PERMISSION_REQUEST_CODE_READ_EXTERNAL_STORAGE                           = 1003;
    public static final int PERMISSION_REQUEST_CODE_WRITE_EXTERNAL_STORAGE                          = 1004;
    public static final int PERMISSION_REQUEST_CODE_READ_AND_WRITE_EXTERNAL_STORAGE                 = 1005;
    public static final int PERMISSION_REQUEST_CODE_VIDEO_RECORDING                                 = 1006;
    public static final int PERMISSION_REQUEST_CODE_READ_AND_WRITE_EXTERNAL_STORAGE_AND_AUDIO       = 1007;

    public static int   get_layout_webview()            { return R.layout.webview;                   }
    public static int   get_layout_youtube_webview()    { return R.layout.youtube_webview;           }
    public static int   get_id_webview_layout()         { return R.id.webview_layout;                }
    public static int   get_id_youtubewebview()         { return R.id.youtubewebview;                }

    public static int   get_string_app_package()               { return R.string.app_package;               }
    public static int   get_string_app_main_activity()         { return R.string.app_main_activity;         }

    public static int   get_string_app_str_ext_storage_permissions_title() { return R.string.app_str_ext_storage_permissions_title; }
    public static int   get_string_app_str_ext_storage_permissions_text()  { return R.string.app_str_ext_storage_permissions_text;  }
    public static int   get_string_app_str_close()                         { return R.string.app_str_close;                         }

    public static final String PRIVACY_URL = "https://www.velvivia.com/tsfpp.html";

    public void onPause()
    {
        VelviviaLib.OnPutToSleep();
        Soundpool.pauseSound();
        Interface.onPauseExtra();

        // Hides the external presentation and marks Displays paused, so a screen attached
        // meanwhile starts hidden.
        if( mDisplays != null )
            mDisplays.Pause();
    }

    public void onResume()
    {
        // The frame delay is reset before the native side wakes, and Displays.Resume comes last,
        // showing any presentation hidden on pause.
        VelviviaLib.ResetFrameDelay();
        VelviviaLib.OnWakeUp();
        Soundpool.resumeSound();
        Interface.onResumeExtra();
        if( mDisplays != null )
            mDisplays.Resume();
    }

    public void onSaveInstanceState( Bundle outState )
    {
    }

    public void onStop()
    {
    }

    public void initialiseActivity( Bundle savedInstanceState )
    {
    }

    public static void initialise(Context context)
    {
        // Stored first because the Displays constructor below reads it through getContext, and
        // initialiseExtra receives the same context.
        mContext = context;

        Server.TaServer_SetUserAgent( "True Surf Android" );

        Interface.initialiseExtra( context );
        // Built last, once the context exists; with the external screen disabled it only records
        // that flag.
        mDisplays = new Displays();
    }

    public static Context getContext( )
    {
        return mContext;
    }

    public void onStart()
    {
    }

    /**
     * backHack is passed on only to the two picker handlers.
     */
    public void onActivityResult( int requestCode, int resultCode, final Intent intent, int backHack )
    {
        switch( requestCode )
        {
            case PICTURE_GALLERY:
                Imagepicker.onActivityResult( requestCode, resultCode, intent, backHack );
                break;
            case PICK_FILE:
            case CREATE_FILE:
                FilePicker.onActivityResult( requestCode, resultCode, intent, backHack );
                break;
            // Every other request code goes to a new instance of the remaining imported handler,
            // created on each call.
            default:
                new Facebook().onActivityResult( requestCode, resultCode, intent );
                break;
        }
    }

}
