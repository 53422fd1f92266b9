/*
 * Drives one static GoogleApiClient for Plus, Games and Drive app-folder access and reports
 * outcomes to native code through VelviviaLib callbacks. The constructor or initialise records the
 * instance that becomes the client's connection listener, and createFragment builds the helper
 * fragment on the UI thread. connect builds the client on first use. It then either connects
 * directly or, with no fragment yet, arms auto-connect so that the new fragment calls connect
 * again. onConnectionFailed starts resolution or error dialogs through the fragment, whose
 * activity results come back through processActivityResult. Snapshot saves and reads run on new
 * threads with blocking await() calls, and achievements are cached in mAchievementMap by an
 * asynchronous load.
 */
package com.velvivia.googleplayservices;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.velvivia.cLib.VelviviaLib;
import com.velvivia.game.Interface;
import com.velvivia.util.Util;

import java.util.LinkedHashMap;

/**
 * Wraps one static GoogleApiClient for sign-in, achievements and snapshot save/read, and reports
 * results to native through VelviviaLib. The connection states reported are 0 connected, 1
 * suspended, 2 failed, 3 user cancelled, 4 misconfigured and 5 connection issue.
 */
public class GooglePlayServices implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener
{

    public final static int REQUEST_ACHIEVEMENTS = 20001;
    /**
     * Used for startResolutionForResult; it equals the fragment's own request constant, so the
     * fragment recognises the result when processActivityResult forwards it.
     */
    public final static int REQUEST_RESOLVE_ERROR = 1001;

    /**
     * Filled in by onConnected from the Plus profile; both stay empty strings when no profile is
     * returned.
     */
    private static String mGoogleService_userId="";
    private static String mGoogleService_userName="";
    /**
     * Set from the call until the UI-thread runnable finishes, so repeated createFragment calls
     * made before it runs post only one runnable.
     */
    private static boolean mbCreatingFragment=false;

    // Fragment used for dialogs and activity results
    public static GooglePlayServicesFragment mFragmentActivity=null;
    /**
     * Shared by all the static helpers; null until connect first builds it with mInstance as the
     * callback and failure listener.
     */
    public static GoogleApiClient mGoogleApiClient=null;
    /**
     * Keyed by achievement id; entries are only added or replaced by getAchievements' asynchronous
     * callback, never removed.
     */
    static LinkedHashMap<String, AchievementInfo> mAchievementMap = new LinkedHashMap<String, AchievementInfo>();
    /**
     * Set by the three outcome methods near the end of the class; while true, onConnectionFailed
     * reports nothing and connect(1) returns early.
     */
    private static boolean mUserCancelled=false;

    // App Passed Back Events
    public static final int RESULT_SIGN_IN_FAILED = 10002;
    /**
     * Checked together with RESULT_SIGN_IN_FAILED against the resolution's result code in the
     * fragment.
     */
    public static final int RESULT_APP_MISCONFIGURED = 10004;

    // Global AppData
    private static boolean mResolvingError = false;

    // Lets the connection be put off while the app may be backgrounded
    public static boolean bDelayConnection=false;
    /**
     * Set when connect is called while bDelayConnection is true, so the caller can retry later;
     * cleared once a connect call gets past the delay and cancel checks.
     */
    public static boolean bDelayedConnectionRequired=false;

    // Better to check availability each time as user can install on the fly
    public static boolean isSupported()
    {
        // EXCLUDE AMAZON DEVICES
        if(Build.MANUFACTURER.equals("Amazon"))
        {
            // Devices reporting this manufacturer are treated as unsupported before Play Services
            // is queried.
            return (false);
        }

        // Any result code other than SUCCESS counts as unsupported.
        int nResultCode=GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(Interface.getContext());

        if(nResultCode==ConnectionResult.SUCCESS)
        {
            return (true);
        }
        else
        {
            return (false);
        }
    }

    // Reference to the singleton instance
    private static GooglePlayServices mInstance=null;

    public GooglePlayServices()
    {
        // The most recently constructed instance is the one registered as listener when connect
        // builds the client; connect builds nothing while it is null.
        mInstance=this;
    }

    public static void createFragment()
    {
        // Returns without creating anything when Play Services is unavailable.
        if(GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(Interface.getContext())!=ConnectionResult.SUCCESS)
        {
            return;
        }

        // AVOID CREATING THE FRAGMENT TWICE IF REPEAT CALLS ARE MADE
        if(mbCreatingFragment==true)
        {
            return;
        }

        mbCreatingFragment=true;

        // Create the fragment on the UI thread
        ((Activity) Interface.getContext()).runOnUiThread(new Runnable() {
            public void run()
            {
                // Runs on the UI thread; the null check keeps an existing fragment, and clearing
                // the flag afterwards lets later calls post again.
                if(mFragmentActivity==null)
                {
                    mFragmentActivity = new GooglePlayServicesFragment();
                }

                mbCreatingFragment=false;
            }
        });

    }

    /**
     * Returns true whatever happens, after registering this instance and requesting the fragment.
     */
    boolean initialise()
    {
        mInstance=this;
        createFragment();
        return(true);
    }

    /**
     * Disconnects but keeps the client, so a later connect reuses it through the not-connected
     * branch.
     */
    void finalise()
    {
        if(mGoogleApiClient!=null)
        {
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Clears the cancel flag so that connect(1) may try again.
     */
    public static void resetConnection()
    {
        mUserCancelled=false;
    }

    /**
     * An nCheckForUserCancel of 1 skips the attempt after the user has cancelled, while any other
     * value ignores that flag; the checks run in order: availability, delay, cancel, network.
     */
    public static void connect(final int nCheckForUserCancel)
    {
        if(GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(Interface.getContext())!=ConnectionResult.SUCCESS)
        {
            return;
        }

        // IF APP MIGHT BE BEING BACKGROUNDED PUT OFF CONNECTION
        if(bDelayConnection==true)
        {
            // Records the request and returns before the cancel check, so
            // bDelayedConnectionRequired stays true for a later retry.
            bDelayedConnectionRequired=true;

            return;
        }

        // AVOID NATIVE ANNOYING USER WITH CONNECTION REQUEST IF HE/SHE HAS ALREADY CANCELLED
        if((nCheckForUserCancel==1) && (mUserCancelled==true))
        {
            return;
        }

        bDelayedConnectionRequired=false;

        // DONT WORRY IF NO NETWORK CONNECTION
        if (new Util().haveNetworkConnection() == false)
        {
            return;
        }

        if(mGoogleApiClient==null)
        {
            // Without a registered instance there is no listener to attach, so nothing is built.
            if(mInstance!=null)
            {
                mGoogleApiClient = new GoogleApiClient.Builder(Interface.getContext())
                        .addConnectionCallbacks(mInstance)
                        .addOnConnectionFailedListener(mInstance)
                        .addApi(Plus.API).addScope(Plus.SCOPE_PLUS_LOGIN)
                        .addApi(Games.API).addScope(Games.SCOPE_GAMES)
                        .addApi(Drive.API).addScope(Drive.SCOPE_APPFOLDER)
                        .build();

                // With no fragment yet, auto-connect is armed with the same cancel-check value and
                // the fragment is requested; its constructor then calls connect again.
                if(mFragmentActivity==null)
                {
                    GooglePlayServicesFragment.SetAutoConnect(true, nCheckForUserCancel);
                    createFragment();
                }
                else
                {
                    mGoogleApiClient.connect();

                    // Queues an achievement load straight after starting the connection.
                    getAchievements();
                }
            }
        }
        else
        {
            // An existing client is reconnected only when it is neither connected nor
            // mid-connection, so repeated calls don't restart it.
            if((mGoogleApiClient.isConnected()==false) && (mGoogleApiClient.isConnecting()==false))
            {
                // A fresh attempt clears the cancel flag, so a later failure is reported again.
                mUserCancelled=false;

                if(mFragmentActivity==null)
                {
                    GooglePlayServicesFragment.SetAutoConnect(true, nCheckForUserCancel);
                    createFragment();
                }
                else
                {
                    mGoogleApiClient.connect();

                    getAchievements();
                }
            }
        }

    }

    /**
     * Both instance checks treat a missing client as not connected and not connecting.
     */
    public boolean isConnected()
    {
        if(mGoogleApiClient==null)
        {
            return(false);
        }

        return(mGoogleApiClient.isConnected());
    }

    public boolean isConnecting()
    {
        if(mGoogleApiClient==null)
        {
            return(false);
        }

        return(mGoogleApiClient.isConnecting());
    }

    public static String getUserId()
    {
        return(mGoogleService_userId);
    }

    public static String getUserName()
    {
        return(mGoogleService_userName);
    }

    /**
     * Returns silently unless a client, an instance and a live connection all exist; the screen's
     * result comes back with REQUEST_ACHIEVEMENTS.
     */
    public static void showDefaultAchievementUi()
    {
        if(mGoogleApiClient==null) {return;}
        if(mInstance==null) {return;}

        if(mInstance.isConnected()==false)
        {
            return;
        }

        Intent intent=Games.Achievements.getAchievementsIntent(mGoogleApiClient);
        if(intent!=null)
        {
             ((Activity) Interface.getContext()).startActivityForResult(intent, REQUEST_ACHIEVEMENTS);
        }
    }

    /**
     * Forwards activity results to the fragment, which acts only on its resolve-error request
     * code; results that arrive before the fragment exists are dropped.
     */
    public static void processActivityResult(final int requestCode, final int resultCode, final Intent intent)
    {
        if(mFragmentActivity!=null)
        {
            mFragmentActivity.processActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Cleared by the fragment after a resolution result or dialog dismissal, so onConnectionFailed
     * can act on failures again.
     */
    public static void setResolvingError(boolean bValue)
    {
        mResolvingError=bValue;
    }

    @Override
    public void onConnected(Bundle connectionHint)
    {
        // State 0 is reported with the profile id and display name, or with empty strings when no
        // profile is returned.
        Person currentUser = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
        if (currentUser != null)
        {
            mGoogleService_userName = currentUser.getDisplayName();
            mGoogleService_userId = currentUser.getId();
        }
        else
        {
            mGoogleService_userName = "";
            mGoogleService_userId = "";
        }
        // REPORT STATE

        VelviviaLib.OnGooglePlayServicesOnConnection(0, mGoogleService_userId, mGoogleService_userName);
    }

    @Override
    public void onConnectionSuspended(int x)
    {
        // Reports state 1; the cause code x is not passed on.
        VelviviaLib.OnGooglePlayServicesOnConnection(1, "", "");
    }

    // ONLY SHOW THE MISSING SERVICES DIALOG ONCE
    boolean mGooglePlayServicesMissingDialogShown = false;

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult)
    {
        // While a resolution is in progress, or after the user cancelled, failures are ignored and
        // nothing is reported.
        if (mResolvingError==false)
        {
            // IF USER CANCELLED - USER MAY HAVE CANCELLED SIGN-IN
            if(mUserCancelled==false)
            {
                // SERVICE_MISSING shows the install dialog at most once per instance, and only if
                // the fragment exists. onUserCancelled then sets the cancel flag and reports state
                // 3, before state 2 is reported at the end of this method.
                if(connectionResult.getErrorCode()==ConnectionResult.SERVICE_MISSING)
                {
                    if(mGooglePlayServicesMissingDialogShown==false)
                    {
                        if(mFragmentActivity!=null)
                        {
                            mGooglePlayServicesMissingDialogShown = true;

                            mFragmentActivity.showCustomDialog("Google Play Services", "This app is Google Play Services enabled.\n\nInstall or update the Google Play Services app to access achievements and cloud backup.", android.R.drawable.ic_dialog_info);

                            onUserCancelled();
                        }
                    }
                } 
                else if (connectionResult.hasResolution())
                {
                    // IF NO FRAGMENT OBJECT, DO OTHER APPROACH

                    try
                    {
                        // IF HAVE A FRAGMENT OBJECT, DO STANDARD APPROACH

                        if(mFragmentActivity != null)
                        {
                            // Set before starting the resolution so that further failures are
                            // ignored until the fragment clears the flag on the activity result.
                            mResolvingError=true;

                            // start the intent / dialog back in the parent Activity context
                            connectionResult.startResolutionForResult((Activity) Interface.getContext(), REQUEST_RESOLVE_ERROR);

                        }
                        else if(mGoogleApiClient!=null)
                        {
                            // Without a fragment there is nothing to route a resolution result to,
                            // so a plain reconnect is tried instead.
                            mGoogleApiClient.connect();
                        }
                    }
                    catch (IntentSender.SendIntentException e)
                    {
                        // There was an error with the resolution intent. Try again, and let a
                       // later failure be handled again.
                       mResolvingError=false;
                       if(mGoogleApiClient!=null)
                       {
                          mGoogleApiClient.connect();
                       }
                    }
                }
                else
                {
                    // No resolution exists: the fragment shows the Play Services error dialog, and
                    // further failures are blocked until setResolvingError(false) is called.
                    if(mFragmentActivity!=null)
                    {
                        // Show dialog using GoogleApiAvailability.getErrorDialog()
                        mFragmentActivity.showErrorDialog(connectionResult.getErrorCode());

                        mResolvingError = true;
                     }
                }

                // State 2 is reported for every failure that reaches this point, including ones
                // where a dialog or resolution was just started.
                VelviviaLib.OnGooglePlayServicesOnConnection(2, "", "");
            }
        }
    }

    /**
     * Reports state 3 after setting the cancel flag, which keeps connect(1) and onConnectionFailed
     * quiet until resetConnection or a reconnect clears it.
     */
    public static void onUserCancelled()
    {
        mUserCancelled=true;

        // REPORT STATE

        VelviviaLib.OnGooglePlayServicesOnConnection(3, "", "");
    }

    /**
     * Same cancel-flag effect as onUserCancelled, but reports state 5.
     */
    public static void onConnectionIssue()
    {
        mUserCancelled=true;

        // REPORT STATE

        VelviviaLib.OnGooglePlayServicesOnConnection(5, "", "");
    }

    /**
     * Same cancel-flag effect as onUserCancelled, but reports state 4.
     */
    public static void onAppMisconfigured()
    {
        mUserCancelled=true;

        // REPORT STATE

        VelviviaLib.OnGooglePlayServicesOnConnection(4, "", "");
    }

    ///////////
	// SAVING
	///////////
	    
	public void saveFile(final String tmpFileName, final String tmpDesc, final byte[] tmpData)
	{
		// Each save runs on its own new thread, so the blocking await() calls never hold up the
		// caller.
		Thread theThread=new Thread(new Runnable() 
		{
			public void run() 
			{
				saveFileRun(tmpFileName,tmpDesc,tmpData);
			}
		});
		
		theThread.start();
	}


    /**
     * On each early exit it reports false through OnGooglePlayServicesSaveFileComplete: no client,
     * not connected (a reconnect is started if the fragment exists), or null or empty data.
     */
    public void saveFileRun(final String fileName, String description, final byte[] fileData)
    {
        if(mGoogleApiClient==null)
        {
            VelviviaLib.OnGooglePlayServicesSaveFileComplete(false, fileName);

            return;
        }

        if(mGoogleApiClient.isConnected()==false)
        {
            if(mFragmentActivity!=null)
            {
               mGoogleApiClient.connect();
            }

            VelviviaLib.OnGooglePlayServicesSaveFileComplete(false, fileName);

            return;
        }
            
        if((fileData==null) || (fileData.length<=0))
        {
            VelviviaLib.OnGooglePlayServicesSaveFileComplete(false, fileName);

            return;
        }

        // ATTEMPT TO CREATE THE SNAPSHOT OBJECT

        final Snapshots.OpenSnapshotResult resultA;
        final Snapshots.OpenSnapshotResult resultCommit;
        Snapshot snapshot=null;
        
        // The third argument asks for the snapshot to be created if missing; await() blocks this
        // worker thread until the open completes.
        resultA = Games.Snapshots.open(mGoogleApiClient, fileName, true).await();

        if (resultA.getStatus().isSuccess())
        {
           // DO SOME PROCESSING
           snapshot = resultA.getSnapshot();
        }
        else
        {
           int nStatusCode=resultA.getStatus().getStatusCode();

			// Status 4002 is handled like success, and the snapshot carried by the result is used.
			if(nStatusCode==4002)
           {
        	   snapshot = resultA.getSnapshot();
           }
           else if(nStatusCode==4004)
           {
              // SNAPSHOT CONFLICT
                                 
              Snapshot resultLatest = resultA.getSnapshot();
              Snapshot serverSnapshot = resultA.getConflictingSnapshot();

              // Resolve between conflicts by selecting the newest of the conflicting snapshots.
              Snapshot mResolvedSnapshot = resultLatest;
                            
              // Keeps the later-modified copy: a local timestamp of 1000 against a server one of
              // 2000 picks the server copy, while equal timestamps keep the local one.
              if (resultLatest.getMetadata().getLastModifiedTimestamp() < serverSnapshot.getMetadata().getLastModifiedTimestamp())
              {
                 mResolvedSnapshot = serverSnapshot;
              }

               // If resolution fails, snapshot stays null and false is reported below.
               resultCommit = Games.Snapshots.resolveConflict(mGoogleApiClient, resultA.getConflictId(), mResolvedSnapshot).await();

               // Resolving closes the snapshots it was given, so the one it returns is used.
               if(resultCommit.getStatus().isSuccess())
               {
                   snapshot=resultCommit.getSnapshot();
               }
           }
        }

        // true is reported only when the commit succeeds.
        if(snapshot!=null)
        {
           // THIS NOW INCLUDES A COMMIT FUNCTION ITSELF
           boolean bCommitted = writeSnapshot(snapshot, fileData, null, description);


           VelviviaLib.OnGooglePlayServicesSaveFileComplete(bCommitted, fileName);
        }
        else
        {
           VelviviaLib.OnGooglePlayServicesSaveFileComplete(false, fileName);
        }
    }

	///////////
	// READING
	///////////
	    
	public void readFile(final String tmpFileName)
	{
        // Same thread-per-call pattern as saveFile, keeping the blocking open and read off the
        // caller.
        Thread theThread=new Thread(new Runnable() 
	    {
		    public void run() 
		    {
		    	readFileRun(tmpFileName);
		    }
	     });
		
		theThread.start();
	}


    /**
     * On each failure path it reports null data through OnGooglePlayServicesReadFileComplete,
     * including when called on the main thread.
     */
    public void readFileRun(final String fileName)
    {
        Snapshot snapshot=null;

        if(mGoogleApiClient==null)
        {
            VelviviaLib.OnGooglePlayServicesReadFileComplete(null, fileName);

            return;
        }

        if(mGoogleApiClient.isConnected()==false)
        {
            if(mFragmentActivity!=null)
            {
               mGoogleApiClient.connect();
            }

            VelviviaLib.OnGooglePlayServicesReadFileComplete(null, fileName);

            return;
        }

        // THE BLOCKING await() CALLS MUST NOT RUN ON THE UI THREAD
        if (Looper.getMainLooper().getThread() == Thread.currentThread())
        {
            VelviviaLib.OnGooglePlayServicesReadFileComplete(null, fileName);

            return;
        }

        final Snapshots.OpenSnapshotResult resultA;
        final Snapshots.OpenSnapshotResult resultCommit;

        // Opens with create-if-missing set to true, the same flag used when saving.
        resultA = Games.Snapshots.open(mGoogleApiClient, fileName, true).await();

        if (resultA.getStatus().isSuccess())
        {
           // DO SOME PROCESSING
           snapshot = resultA.getSnapshot();
        }
        else
        {
           int nStatusCode=resultA.getStatus().getStatusCode();

           if(nStatusCode==4002)
           {
        	   snapshot = resultA.getSnapshot();
           }
           else if(nStatusCode==4004)
           {
              // SNAPSHOT CONFLICT

              Snapshot resultLatest = resultA.getSnapshot();
              Snapshot serverSnapshot = resultA.getConflictingSnapshot();

              // Resolve between conflicts by selecting the newest of the conflicting snapshots.
              Snapshot mResolvedSnapshot = resultLatest;

              if (resultLatest.getMetadata().getLastModifiedTimestamp() < serverSnapshot.getMetadata().getLastModifiedTimestamp())
              {
                 mResolvedSnapshot = serverSnapshot;

              }

              // Same newest-wins resolution as saving; a failed resolve leaves snapshot null, so
              // null data is reported.
              resultCommit = Games.Snapshots.resolveConflict(mGoogleApiClient, resultA.getConflictId(), mResolvedSnapshot).await();

              if(resultCommit.getStatus().isSuccess())
              {
                  snapshot=resultCommit.getSnapshot();
              }
           }
        }

        byte[] imageData;

        try
        {
            if (snapshot != null)
            {
               // Any exception while reading becomes null data, so native sees the same result as
               // a failed open.
               imageData = snapshot.getSnapshotContents().readFully();
            }
            else
            {
                // Failed to load snapshot
                imageData = null;
            }

        }
        catch (Exception e)
        {
            imageData = null;
        }

        // Only read: close it without committing, so later opens and saves aren't blocked.
        if (snapshot != null)
        {
            Games.Snapshots.discardAndClose(mGoogleApiClient, snapshot);
        }

        VelviviaLib.OnGooglePlayServicesReadFileComplete(imageData, fileName);
    }


    // WRITES THE DATA AND COMMITS, OR DISCARDS THE SNAPSHOT IF THERE IS NO DATA. TRUE ONLY WHEN THE COMMIT SUCCEEDS
    private boolean writeSnapshot(Snapshot snapshot, byte[] data, Bitmap coverImage, String desc)
    {
        // Each guard returns false; null data also discards and closes the snapshot before
        // returning.
        if(mGoogleApiClient==null)
        {
            return false;
        }

        if(snapshot==null)
        {
            return false;
        }

        if(snapshot.getSnapshotContents()==null)
        {
            return false;
        }

        if(data==null)
        {
            Games.Snapshots.discardAndClose(mGoogleApiClient, snapshot);
            return false;
        }

        // The contents are written before the metadata change is built. The description is set in
        // both branches, but the cover image only when given, and saveFileRun passes null.
        snapshot.getSnapshotContents().writeBytes(data);

        // ADD THE IMAGE FILE TO THE COVER PICture
        SnapshotMetadataChange metadataChange;
        if(coverImage==null)
        {
            metadataChange = new SnapshotMetadataChange.Builder().setDescription(desc).build();
        }
        else
        {
            metadataChange = new SnapshotMetadataChange.Builder().setCoverImage(coverImage).setDescription(desc).build();
        }

        // Blocks on commitAndClose, so this must run off the UI thread, as it does from
        // saveFileRun's worker thread.
        return Games.Snapshots.commitAndClose(mGoogleApiClient, snapshot, metadataChange).await().getStatus().isSuccess();
    }

	////////////////////
	// ACHIEVEMENT DATA
	////////////////////
		
	static public class AchievementInfo
	{
		/**
		 * -1 matches neither achievement type constant, so an entry left at these values falls to
		 * sendAchievement's reload branch.
		 */
		public int state=-1;
		public int type=-1;
		/**
		 * Uses a 0 to 100 scale: incremental achievements copy the current step count, while
		 * others get 100 when unlocked and 0 otherwise.
		 */
		public int steps = 0;
		public String name="";
	}

	public void updateAchievementInfo()
	{    	
		getAchievements();
	}

	/**
	 * Divides steps by 100 and caps the result at 1: 45 steps give 0.45, 150 give 1.0, and an
	 * uncached id gives 0.
	 */
	public float getAchievementProgress(String achievementId)
	{
		float fProgress=0.0f;

		AchievementInfo tmpInfo=mAchievementMap.get(achievementId);

		if (tmpInfo == null) 
		{
			return (0.0f);

		}

		if (tmpInfo.steps >= 100)
		{
		    fProgress = 1.0f;
		}
		else
		{
			fProgress = (float) tmpInfo.steps / 100.0f;
		}

		return (fProgress);

	}

	public void sendAchievement(String achievementID, int nPercent)
	{
		if(mGoogleApiClient==null)
		{
			return;
		}
		
		// An id not yet cached triggers a reload and this call is dropped, so the caller has to
		// send again after the map fills.
		AchievementInfo tmpInfo = mAchievementMap.get(achievementID);

		if (tmpInfo == null)
		{
			// INSTEAD OF GIVING UP LETS GET THE ACHIEVEMENT MAP FROM GOOGLE AGAIN
			getAchievements();
		    return;
		}

		switch (tmpInfo.type)
		{
			case Achievement.TYPE_STANDARD:
				Games.Achievements.unlock(mGoogleApiClient, achievementID);
				break;

			case Achievement.TYPE_INCREMENTAL:
				// nPercent is passed as the absolute step count, matching the 0 to 100 scale read
				// back by getAchievementProgress.
				Games.Achievements.setSteps(mGoogleApiClient, achievementID, nPercent);
				break;

			default:
				getAchievements();
				break;
		}
	}

    /**
     * Gets achievement data from Google Play Game Services.
     */
    public static LinkedHashMap<String, AchievementInfo> getAchievements() 
    {
		// Returns the cached map straight away; the load fills it later in its callback, so
		// callers see the update only on a later read.
		if(mGoogleApiClient==null)
		{
			return(mAchievementMap);
		}

	    Games.Achievements.load(mGoogleApiClient, false).setResultCallback(new ResultCallback<Achievements.LoadAchievementsResult>() 
	    {
	        @Override
	        public void onResult(Achievements.LoadAchievementsResult loadAchievementsResult)
	        {
	        	if(loadAchievementsResult==null)
	        	{
	        		return;
	        	}

	            // Only status code 0 updates the map; any other result leaves existing entries as
	            // they are.
	            if(loadAchievementsResult.getStatus().getStatusCode() == 0) 
	            {
	                AchievementBuffer achievementBuffer = loadAchievementsResult.getAchievements();
	                if (achievementBuffer == null) 
	                {
	                    return;
	                }

	                for (Achievement achievement : achievementBuffer)
	                {
	                	AchievementInfo tmpAchInfo=new AchievementInfo();
	                	tmpAchInfo.state = achievement.getState();
	                	tmpAchInfo.type = achievement.getType();
	                	tmpAchInfo.name = achievement.getName();
	                	
	                	if (tmpAchInfo.type == Achievement.TYPE_INCREMENTAL) 
	                	{
	                		tmpAchInfo.steps = achievement.getCurrentSteps();

	                    } else if (tmpAchInfo.state == Achievement.STATE_UNLOCKED)
	                    {
	                		tmpAchInfo.steps = 100;

	                    } else 
	                    {
	                		tmpAchInfo.steps = 0;
	                    }

	                    mAchievementMap.put(achievement.getAchievementId(), tmpAchInfo);
	                }

	                // The buffer is closed after its fields are copied into AchievementInfo
	                // objects, which stay usable afterwards.
	                achievementBuffer.close();
	            }	            
	        }	        
	    });

		return (mAchievementMap);
    }
}
