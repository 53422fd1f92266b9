/*
 * Mirrors the native renderer onto one external presentation screen when the native library
 * reports the feature enabled. At construction Displays attaches a presentation display that is
 * already connected, then registers Listener for later add and remove events. Listener keeps at
 * most one SurfaceListener, which opens a Presentation window on its display, takes that window's
 * surface and hands the surface to the native library when it is created. The static sbIsPaused
 * flag is set by Pause and Resume and decides whether a newly built presentation is shown; pause
 * and resume also pass down the chain to hide or show the current window.
 */
package com.velvivia.displays;

import android.app.Presentation;
import android.content.Context;
import android.hardware.display.DisplayManager;
import android.view.Display;
import android.view.SurfaceHolder;

import com.velvivia.cLib.VelviviaLib;
import com.velvivia.game.Interface;
import com.velvivia.game.InterfaceShared;

public class Displays
{
    /**
     * Set once in the constructor from the native library; Listener checks it again before acting
     * on any added display.
     */
    public static boolean sbExternalScreenEnabled = false;
    /**
     * Shared with SurfaceListener: a presentation created while this is true stays hidden until
     * Resume shows it.
     */
    public static boolean sbIsPaused = false;
    DisplayManager          mDisplayManager      = null;
    Listener                mDisplayListener     = null;

    /**
     * Passes down to the current presentation's hide; when the feature is off the listener stays
     * null, so only the flag changes.
     */
    public void Pause()
    {
        sbIsPaused = true;
        if( mDisplayListener != null )
            mDisplayListener.onPause();
    }

    public void Resume()
    {
        sbIsPaused = false;
        if( mDisplayListener != null )
            mDisplayListener.onResume();
    }

    /**
     * Must run after the shared context is set, since both this constructor and the Presentation
     * built later read InterfaceShared's static context.
     */
    public Displays()
    {
        sbExternalScreenEnabled = VelviviaLib.IsExternalScreenEnabled();

        if( sbExternalScreenEnabled )
        {
            mDisplayManager = (DisplayManager) Interface.getContext().getSystemService(Context.DISPLAY_SERVICE);
            mDisplayListener = new Listener( mDisplayManager );

            // Only presentation-category displays are scanned, and the loop stops at the first
            // non-null one, so at most one screen is attached at start.
            Display[] displays = mDisplayManager.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION);
            if( displays != null )
            {
                for( int i=0; i<displays.length; i++ )
                {
                    Display display = displays[i];
                    if( display != null )
                    {
                        int displayId = display.getDisplayId( );
                        // Attach the already connected display before registering for notifications.
                        mDisplayListener.onDisplayAdded( displayId );
                        // support one display
                        break;
                    }
                }
            }
            // With a null handler the callbacks arrive on the calling thread's looper. Screens
            // connected before this point are covered by the manual attach above.
            mDisplayManager.registerDisplayListener(mDisplayListener, /*handler*/null);
        }
        else
        {
            mDisplayManager = null;
        }
    }

    /**
     * Receives display add, remove and change callbacks and owns the single current
     * SurfaceListener; each add replaces the old one.
     */
    class Listener implements DisplayManager.DisplayListener
    {
        DisplayManager          mDisplayManager      = null;
        SurfaceListener         mSurfaceListener     = null;

        public void onResume( )
        {
            if( mSurfaceListener != null )
                mSurfaceListener.onResume();
        }

        public void onPause()
        {
            if( mSurfaceListener != null )
                mSurfaceListener.onPause();
        }

        public Listener( DisplayManager manager )
        {
            mDisplayManager = manager;
        }

        /**
         * Opens a Presentation on one display and, by taking its window surface, receives the
         * surface callbacks itself instead of a view hierarchy drawing into that window.
         */
        class SurfaceListener implements SurfaceHolder.Callback2
        {
            int             mDisplayId      = 0;
            Presentation    mPresentation   = null;
            DisplayManager  mDisplayManager = null;

            public SurfaceListener( DisplayManager manager, int displayId )
            {
                mDisplayManager = manager;

                // With no manager or no matching display nothing is built, so mPresentation stays
                // null and pause, resume and removal leave every window alone.
                if( mDisplayManager != null )
                {
                    mDisplayId      = displayId;
                    Display display = mDisplayManager.getDisplay(mDisplayId);
                    if(display != null)
                    {
                        mPresentation = new Presentation( InterfaceShared.getContext(), display );
                        // From here the window's surface is reported to surfaceCreated and
                        // surfaceDestroyed on this object, which pass it to the native library and
                        // withdraw it again.
                        mPresentation.getWindow().takeSurface( this );

                        if( sbIsPaused == false )
                        {
                            mPresentation.show();
                        }
                    }
                }
            }

            public void onPause()
            {
                if( mPresentation != null )
                    mPresentation.hide( );
            }

            public void onResume( )
            {
                if( mPresentation != null )
                    mPresentation.show( );
            }

            /**
             * Removal of any other display id is ignored; this listener object is kept and only
             * its presentation reference is dropped.
             */
            public void onDisplayRemoved( int displayId )
            {
                if( displayId == mDisplayId )
                {
                    if( mPresentation != null )
                        mPresentation.hide( );
                    mPresentation = null;
                }
            }

            @Override
            public void surfaceCreated( SurfaceHolder holder )
            {
                try
                {
                    // The native call gets the display id and the raw surface; a false answer
                    // hides the window. Any exception is swallowed, leaving the presentation as it
                    // was.
                    if( VelviviaLib.DisplayAdded( mDisplayId, holder.getSurface() ) == false )
                    {
                        // Keep the presentation hidden when the screen could not be attached.
                        if( mPresentation != null )
                            mPresentation.hide( );
                    }
                }
                catch( java.lang.Exception e )
                {
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
            {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder)
            {
                try
                {
                    // Tells the native library the surface for this display id is gone; exceptions
                    // are swallowed.
                    VelviviaLib.DisplayRemoved( mDisplayId );
                }
                catch (java.lang.Exception e )
                {
                }
            }

            @Override
            public void surfaceRedrawNeeded(SurfaceHolder holder)
            {
            }
        }

        @Override
        public void onDisplayAdded( int displayId )
        {
            // The constructor's scan routes through this method too; callbacks arriving here are
            // not filtered by display category, unlike that scan.
            if( sbExternalScreenEnabled )
            {
                // The old presentation is dismissed, not only hidden, so its window and surface go.
                if( mSurfaceListener != null && mSurfaceListener.mPresentation != null )
                {
                    mSurfaceListener.mPresentation.dismiss();
                }
                // Replacing the field drops the old SurfaceListener. Example: screen 2 is
                // attached, then screen 3 is added, so screen 2's presentation is dismissed and
                // screen 3 gets a new one.
                mSurfaceListener = new SurfaceListener(mDisplayManager, displayId);
            }
        }

        @Override
        public void onDisplayRemoved(int displayId)
        {
            if( mSurfaceListener != null )
                mSurfaceListener.onDisplayRemoved( displayId );
        }

        @Override
        public void onDisplayChanged(int displayId)
        {
        }
    }

}
