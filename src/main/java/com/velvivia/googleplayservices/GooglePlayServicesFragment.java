package com.velvivia.googleplayservices;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.GoogleApiAvailability;
import com.velvivia.game.Interface;

/**
 * Shows the Play Services dialogs and handles activity results. GooglePlayServices.createFragment
 * creates it with new.
 */
public class GooglePlayServicesFragment extends FragmentActivity
{
    // Request Code Constants
    private final static int REQUEST_RESOLVE_ERROR = 1001;

    private static boolean mbAutoConnect=false;
    private static int mnCheckForUserCancel=0;

    public GooglePlayServicesFragment()
    {
        // Auto-connect reuses the cancel-check value stored by SetAutoConnect.
        if(mbAutoConnect==true)
        {
            GooglePlayServices.connect(mnCheckForUserCancel);

            // SEEMINGLY A DOUBLE CALL
            GooglePlayServices.getAchievements();
        }
    }

    /**
     * These values persist; auto-connect is not cleared after use.
     */
    public static void SetAutoConnect(boolean bAutoConnect, int nCheckForUserCancel)
    {
        mbAutoConnect=bAutoConnect;
        mnCheckForUserCancel=nCheckForUserCancel;
    }

    /* Creates a dialog for an error message */
    public void showErrorDialog(int errorCode)
    {
        // Get the error dialog from Google Play services
        Activity context=((Activity) Interface.getContext());

        // A null dialog means Play Services has none for this code, and nothing is shown.
        Dialog errorDialog = GoogleApiAvailability.getInstance().getErrorDialog(context, errorCode, REQUEST_RESOLVE_ERROR);

        // If Google Play services can provide an error dialog
        if (errorDialog != null)
        {
            errorDialog.show();
       }

    }

    /* Creates a dialog for a custom message */
    public void showCustomDialog(String title, String description, int imageId)
    {
        final Activity context=((Activity) Interface.getContext());

        new AlertDialog.Builder(context, Interface.get_Theme_AppCompat_Dialog_Alert())
        .setTitle(title)
        .setMessage(description)
        .setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() 
        {
            public void onClick(DialogInterface arg0, int arg1) 
            {
            }
        })
        .setIcon(imageId)
        .show();

    }

    /* Clears the resolving-error flag when the dialog is dismissed. */
    public void onDialogDismissed()
    {
        // Lets the next onConnectionFailed be handled again.
        GooglePlayServices.setResolvingError(false);

    }


    public void processActivityResult(final int requestCode, final int resultCode, final Intent intent)
    {
        if (REQUEST_RESOLVE_ERROR == requestCode)
        {
            // Cleared before the switch, so every result code, including unlisted ones, re-enables
            // failure handling.
            GooglePlayServices.setResolvingError(false);

            switch (resultCode)
            {
                // Retries with the same cancel-check value used by the original connect.
                case RESULT_OK:
                    // Make sure the app is not already connected or attempting to connect
                    GooglePlayServices.connect(mnCheckForUserCancel);

                    break;
                case RESULT_CANCELED:
                    // Let the gameplay know that sign-in has been cancelled.
                    GooglePlayServices.onUserCancelled();

                    break;
                case GooglePlayServices.RESULT_SIGN_IN_FAILED:
                    // Let the gameplay know that sign-in failed.
                    GooglePlayServices.onConnectionIssue();

                    break;

                // Sets the cancel flag, so connect(1) stays silent afterwards.
                case GooglePlayServices.RESULT_APP_MISCONFIGURED:
                    // Stop future connection attempts
                    GooglePlayServices.onAppMisconfigured();

                    break;
                default:
                    break;
            }
        }

    }



}
