/*
 * Drives Google Sign-In, Facebook login and ads consent end to end: a test starts a flow, takes
 * the screen the activity started for a result, feeds back a result Intent as the user would, and
 * then checks the engine calls recorded in VelviviaLib and the helpers' getters. The signedOut
 * step clears every static sign-in, token and consent answer after GameTest has started the game,
 * so each test begins logged out. Facebook login is awaited by polling, because its screen and
 * logout callback may arrive only after a delay.
 */
package com.velvivia.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.lifecycle.Lifecycle;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.ads.consent.ConsentInformation;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.velvivia.GameTest;
import com.velvivia.adconsent.AdConsent;
import com.velvivia.admob.AdMob;
import com.velvivia.facebook.Facebook;
import com.velvivia.facebook.PickFriendsActivity;
import com.velvivia.googlesigninhelper.GoogleSignInHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.Date;

/** Google Sign-In, Facebook login and ads consent, with a run playing the user and the services. */
public class AccountsTest extends GameTest
{
    /**
     * One hour in milliseconds (60 × 60 × 1000), used to set Facebook token expiry an hour ahead
     * of or behind now.
     */
    private static final long HOUR = 3600000;

    @Before
    public void signedOut()
    {
        // The last signed-in account is a static field, so it is cleared directly to stop a
        // sign-in from an earlier test carrying over.
        ReflectionHelpers.setStaticField(GoogleSignIn.class, "lastSignedInAccount", null);
        Facebook.stopTrackingProfile();
        Facebook.stopTrackingToken();
        LoginManager.getInstance().logOut();
        // Null for both restores the default consent answers, under which
        // adsConsentIsAskedUntilChosenAndKept expects the consent form to appear.
        ConsentInformation.requestInEea = null;
        ConsentInformation.updateError = null;
    }

    /**
     * Idles first so a posted start reaches the activity, then takes the next screen started for a
     * result; if none was started, screen is null and reading requestCode throws.
     */
    private ShadowActivity.IntentForResult screen(int requestCode, String action)
    {
        idle();
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, screen.requestCode);
        assertEquals(action, screen.intent.getAction());
        return screen;
    }

    /**
     * Polls up to 500 times with 10 ms sleeps, about five seconds, idling each round, for screens
     * that appear only after some delay; it fails with "no login screen" if none comes.
     */
    private ShadowActivity.IntentForResult awaitScreen() throws InterruptedException
    {
        for (int i = 0; i < 500; i++)
        {
            idle();
            ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
            if (screen != null)
                return screen;
            Thread.sleep(10);
        }
        throw new AssertionError("no login screen");
    }

    /**
     * Unlike awaitScreen it never idles the main looper, so it only waits for calls that get
     * recorded without main-looper work.
     */
    private static void awaitTold(String call) throws InterruptedException
    {
        for (int i = 0; i < 500 && !told(call); i++)
            Thread.sleep(10);
        assertTrue(call, told(call));
    }

    private Facebook facebook()
    {
        Facebook facebook = new Facebook();
        facebook.initialise(null, false);
        return facebook;
    }

    /**
     * The engine must already have been told fbSetLoginState(1) once the login screen is up,
     * before any result is delivered.
     */
    private void facebookLogin(Facebook facebook, int resultCode, Intent result) throws InterruptedException
    {
        facebook.facebookLogin();
        ShadowActivity.IntentForResult login = awaitScreen();
        assertEquals(LoginManager.LOGIN_REQUEST_CODE, login.requestCode);
        assertEquals(LoginManager.ACTION_LOGIN, login.intent.getAction());
        assertTrue(told("fbSetLoginState(1)"));
        shadowOf(activity).receiveResult(login.intent, resultCode, result);
    }

    /**
     * Before connecting the user id is an empty string; the sign-in screen uses request code 808,
     * and success reports status 0 with the account's id and display name.
     */
    @Test
    public void googleSignInThroughTheSignInScreen()
    {
        assertFalse(GoogleSignInHelper.isConnected());
        assertEquals("", GoogleSignInHelper.getUserId());
        GoogleSignInHelper.connect();
        assertTrue(GoogleSignInHelper.isConnecting());
        Intent signIn = screen(808, GoogleSignInClient.ACTION_SIGN_IN).intent;
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK,
                new Intent().putExtra("id", "g-42").putExtra("displayName", "Kelly").putExtra("email", "kelly@example.com"));

        assertTrue(told("OnGoogleSignInOnConnection(0, g-42, Kelly)"));
        assertFalse(GoogleSignInHelper.isConnecting());
        assertTrue(GoogleSignInHelper.isConnected());
        assertEquals("g-42", GoogleSignInHelper.getUserId());
        assertEquals("Kelly", GoogleSignInHelper.getUserName());
        assertEquals("kelly@example.com", GoogleSignInHelper.getUserEmail());
    }

    /**
     * A cancelled result reports status 2 with empty id and name, and leaves the helper
     * unconnected with an empty user name.
     */
    @Test
    public void cancelledGoogleSignInTellsTheEngine()
    {
        GoogleSignInHelper.connect();
        shadowOf(activity).receiveResult(screen(808, GoogleSignInClient.ACTION_SIGN_IN).intent, Activity.RESULT_CANCELED, null);
        assertTrue(told("OnGoogleSignInOnConnection(2, , )"));
        assertFalse(GoogleSignInHelper.isConnected());
        assertEquals("", GoogleSignInHelper.getUserName());
    }

    /**
     * The expiry is set an hour ahead so the token counts as valid; logout is awaited because its
     * callback arrives later, and it clears both user fields and the token.
     */
    @Test
    public void facebookLoginAndLogout() throws Exception
    {
        Facebook facebook = facebook();
        assertFalse(facebook.isFacebookSessionValid());
        facebookLogin(facebook, Activity.RESULT_OK, new Intent().putExtra("access_token", "fb-token")
                .putExtra("user_id", "u7").putExtra("name", "Kelly").putExtra("expires", System.currentTimeMillis() + HOUR));
        assertTrue(told("fbDidLogin()"));
        assertTrue(told("fbSetUserInfo(Kelly, u7)"));
        assertEquals("fb-token", facebook.getAccessToken());
        assertTrue(facebook.isFacebookSessionValid());

        facebook.facebookLogout();
        awaitTold("fbDidLogout()");
        assertTrue(told("fbSetUserInfo(, )"));
        assertFalse(facebook.isFacebookSessionValid());
        assertEquals("", facebook.getAccessToken());
    }

    /**
     * A cancel and an OK result with no extras both end the same way, so fbDidNotLogin() is
     * recorded exactly twice.
     */
    @Test
    public void cancelledOrFailedFacebookLoginTellsTheEngine() throws Exception
    {
        Facebook facebook = facebook();
        facebookLogin(facebook, Activity.RESULT_CANCELED, null);
        facebookLogin(facebook, Activity.RESULT_OK, new Intent());
        assertEquals(2, Collections.frequency(com.velvivia.cLib.VelviviaLib.calls, "fbDidNotLogin()"));
        assertFalse(facebook.isFacebookSessionValid());
    }

    /**
     * The same Facebook object returns an empty token once the current token is replaced by one
     * that expired an hour ago, so the token is read afresh on each call.
     */
    @Test
    public void facebookTokensAlreadyCurrentOrExpired()
    {
        AccessToken.setCurrentAccessToken(new AccessToken("cached", "u7", new Date(System.currentTimeMillis() + HOUR)));
        Facebook facebook = facebook();
        assertEquals("cached", facebook.getAccessToken());
        AccessToken.setCurrentAccessToken(new AccessToken("old", "u7", new Date(System.currentTimeMillis() - HOUR)));
        assertEquals("", facebook.getAccessToken());
        assertFalse(facebook.isFacebookSessionValid());
    }

    @Test
    public void friendPickerScreenOpens()
    {
        assertTrue(Robolectric.buildActivity(PickFriendsActivity.class).setup().get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED));
    }

    /**
     * The flags are preset opposite to the expected result to prove initAdConsent overwrites them;
     * outside the EEA no dialog is added and the callback still fires.
     */
    @Test
    public void adsOutsideTheEeaArePersonalisedWithoutAsking()
    {
        ConsentInformation.requestInEea = false;
        AdMob.bEuropean = true;
        AdMob.bPersonelised = false;
        int shown = ShadowDialog.getShownDialogs().size();
        new AdConsent().initAdConsent();
        idle();
        assertFalse(AdMob.bEuropean);
        assertTrue(AdMob.bPersonelised);
        assertTrue(told("AdConsentAdCallback()"));
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    /**
     * Cancelling the form shows a new one without calling back; the negative button chooses
     * non-personalised ads. A later init restores that stored choice with no dialog, even after
     * the flag was set back to true, and only resetConsent makes the next init ask again.
     */
    @Test
    public void adsConsentIsAskedUntilChosenAndKept()
    {
        new AdConsent().initAdConsent();
        idle();
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Personalised ads", form.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        form.cancel();
        idle();
        assertFalse(told("AdConsentAdCallback()"));
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(again != form && again.isShowing());

        again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(AdMob.bEuropean);
        assertFalse(AdMob.bPersonelised);
        assertTrue(told("AdConsentAdCallback()"));

        AdMob.bPersonelised = true;
        int shown = ShadowDialog.getShownDialogs().size();
        new AdConsent().initAdConsent();
        idle();
        assertFalse(AdMob.bPersonelised);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        new AdConsent().resetConsent();
        assertFalse(AdMob.bEuropean);
        assertTrue(AdMob.bPersonelised);
        new AdConsent().initAdConsent();
        idle();
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
    }

    /**
     * A failed consent update shows its error text as a toast.
     */
    @Test
    public void failedConsentUpdateIsShown()
    {
        ConsentInformation.updateError = "No connection";
        new AdConsent().initAdConsent();
        idle();
        assertEquals("No connection", ShadowToast.getTextOfLatestToast());
    }
}
