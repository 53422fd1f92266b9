/*
 * Routes integer-coded requests, posted from any thread, onto the main thread, where they start
 * billing work or launch system activities for picking images, files, export targets or web pages.
 * startMessageHandler must run first: it stores the context and creates ApiHandler, and until then
 * ApiHandler is null. A sender sets the Message's what to choose the action, arg1 to carry the
 * billing init value and obj to carry the URL string. Each case that launches an activity first
 * sets the shared GoogleIAP.stopRestoreAsyncInProgress flag to true.
 */
package com.velvivia.messageHandler;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.velvivia.game.Interface;
import com.velvivia.game.InterfaceShared;
import com.velvivia.googleIAP.GoogleBillingHelper;
import com.velvivia.googleIAP.GoogleIAP;

public class MessageHandler
{
    /**
     * Null until startMessageHandler runs; other code posts Messages to it.
     */
    public static Handler ApiHandler;
    /**
     * Used only by the billing init call, which takes this stored context rather than the current
     * activity.
     */
    private static Context mContext;

    /**
     * Message what codes; only the codes named in the switch below trigger an action, and any
     * other code reaches default and is ignored.
     */
    public static final int initialiseIAPHandler = 257;
    public static final int finaliseIAPHandler = 258;
    public static final int restoreIAPHandler = 259;
    public static final int purchaseIAPHandler = 260;
    public static final int imagePickerHandler = 261;
    public static final int openWebsiteHandler = 262;
    public static final int restoreDLC = 263;
    public static final int purchaseIAPNewFlowHandler = 264;
    public static final int restoreIAPNewFlowHandler = 265;

    public static final int initialiseBillingHandler = 272;
    public static final int finaliseBillingHandler = 273;
    public static final int restoreBillingHandler = 274;
    public static final int purchaseInAppBillingHandler = 275;
    public static final int purchaseSubsBillingHandler = 276;
    public static final int querySkuDetailsBillingHandler = 277;
    public static final int filePickerHandler = 278;
    public static final int fileExportHandler = 279;
    public static final int queryPurchasesHandler = 288;


    // *** Google APIs ***
    public static void startMessageHandler(Context context)
    {
        mContext = context;
        // Bound to the main looper, so every case, including the activity launches, runs on the UI
        // thread whatever thread sent the message.
        ApiHandler = new Handler(InterfaceShared.getContext().getMainLooper()){
            public void handleMessage(Message msg){
                // The cast runs for every message, so Interface.getContext() must return an
                // Activity even for the billing cases that never use it.
                Activity activity = (Activity) Interface.getContext();
                switch(msg.what){
                    case initialiseBillingHandler:
                    {
                        Log.d("initBillingHandler", "init");
                        // arg1 is passed unchanged as the second init argument.
                        GoogleBillingHelper.init(mContext, msg.arg1);
                        break;
                    }
                    case restoreBillingHandler:
                    {
                        GoogleBillingHelper.onBillingRestorePurchases();
                        break;
                    }
                    case queryPurchasesHandler:
                    {
                        GoogleBillingHelper.onQueryPurchases();
                        break;
                    }
                    case querySkuDetailsBillingHandler:
                    {
                        GoogleBillingHelper.onBillingQuerySkuDetails();
                        break;
                    }
                    case openWebsiteHandler:
                    {
                        GoogleIAP.stopRestoreAsyncInProgress = true;

                        // obj must hold a String; any other type throws ClassCastException here.
                        String url = (String)msg.obj;
                        Uri web = Uri.parse(url); // missing 'http://' will cause a crash
                        Intent intent = new Intent(Intent.ACTION_VIEW, web);
                        activity.startActivity(intent);
                        break;
                    }
                    case imagePickerHandler:
                    {
                        GoogleIAP.stopRestoreAsyncInProgress = true;

                        // The picked image comes back through the activity's onActivityResult with
                        // the PICTURE_GALLERY request code.
                        Intent imageGalleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        imageGalleryIntent.setType("image/*");
                        activity.startActivityForResult(imageGalleryIntent, InterfaceShared.PICTURE_GALLERY);
                        break;
                    }
                    case filePickerHandler:
                    {
                        GoogleIAP.stopRestoreAsyncInProgress = true;

                        // Any MIME type is accepted, and the chooser lets the user pick which
                        // document provider to open.
                        Intent chooseFile = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                        chooseFile.setType("*/*");
                        Intent intent = Intent.createChooser(chooseFile, "Select a File");
                        try {
                            // PICK_FILE tags the result so the activity's result callback can tell
                            // it apart from the export and gallery requests.
                            activity.startActivityForResult(intent, InterfaceShared.PICK_FILE);
                        } catch (ActivityNotFoundException e) {
                            // Shown if starting the chooser throws ActivityNotFoundException; the
                            // exception is not rethrown, so the handler call ends normally.
                            Toast.makeText(activity, "Please install a File Manager.", Toast.LENGTH_SHORT).show();
                        }

                        break;
                    }
                    case fileExportHandler:
                    {
                        GoogleIAP.stopRestoreAsyncInProgress = true;

                        // Asks the user for a place to create a new zip document; the result comes
                        // back tagged with CREATE_FILE.
                        Intent chooseFile = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                        chooseFile.setType("application/zip");
                        Intent intent = Intent.createChooser(chooseFile, "Select a File");
                        try {
                            activity.startActivityForResult(intent, InterfaceShared.CREATE_FILE);
                        }
                        catch (ActivityNotFoundException e) {
                            Toast.makeText(activity, "Please install a File Manager.", Toast.LENGTH_SHORT).show();
                        }

                        break;
                    }
                    default:
                        break;
                }
            }
        };
    }
};
