package com.velvivia.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.SurfaceView;
import android.view.View;

import com.velvivia.game.Interface;

/**
 * Screen sizes shared by the activity and the text boxes. mWidth x mHeight is the display's real
 * size in landscape; the render buffer (mWidthScale x mHeightScale) and the engine's UI space
 * (mUIScreenWidth x mUIScreenHeight) start at that size too.
 */
public class Util
{
    public static SurfaceView mySurface;

    public static int mWidth = 1;
    public static int mHeight = 1;
    public static int mWidthScale = 1;
    public static int mHeightScale = 1;
    public static int mUIScreenWidth = 1;
    public static int mUIScreenHeight = 1;

    public static void initialise()
    {
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) Interface.getContext()).getWindowManager().getDefaultDisplay().getRealMetrics(metrics);

        // The game runs in landscape only, so the longer side is the width.
        mWidth = Math.max(1, Math.max(metrics.widthPixels, metrics.heightPixels));
        mHeight = Math.max(1, Math.min(metrics.widthPixels, metrics.heightPixels));
        mWidthScale = mWidth;
        mHeightScale = mHeight;
        mUIScreenWidth = mWidth;
        mUIScreenHeight = mHeight;
    }

    /**
     * Hides the status and navigation bars again after the keyboard or a dialog brought them back.
     */
    public static void resumeSoftkeys()
    {
        View decorView = ((Activity) Interface.getContext()).getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public static void resumeSoftkeysDelayed()
    {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                resumeSoftkeys();
            }
        }, 500);
    }
}
