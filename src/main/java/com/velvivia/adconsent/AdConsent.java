/*
 * Asks the consent SDK for the user's consent status and turns it into the two static AdMob flags,
 * bEuropean and bPersonelised, then hands control back through VelviviaLib.AdConsentAdCallback.
 * initAdConsent first sets the defaults (not European, personalised), and the asynchronous update
 * then settles the flags directly. The one exception is an EEA-or-unknown location whose status is
 * UNKNOWN, which goes through displayConsentForm. That method loads a form, shows it once loaded,
 * and builds a new one each time it closes with UNKNOWN. resetConsent clears the stored consent
 * and restores the same defaults.
 */
package com.velvivia.adconsent;

import android.app.Activity;
import android.widget.Toast;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.velvivia.admob.AdMob;
import com.velvivia.cLib.VelviviaLib;
import com.velvivia.game.Interface;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Looks up consent for the publisher, sets AdMob.bEuropean and AdMob.bPersonelised, and calls
 * VelviviaLib.AdConsentAdCallback once a consent decision is known.
 */
public class AdConsent {

    private static final String PUBLISHER_ID = "pub-0000000000000000";

    /**
     * Held in a field so the load listener can call show() on the form once it has loaded; each
     * displayConsentForm call replaces it.
     */
    private ConsentForm consentForm;

    public void initAdConsent() {

        // Defaults are set before the asynchronous request, so until the listener runs, or if the
        // update fails, ads are treated as non-European and personalised.
        AdMob.bEuropean = false;
        AdMob.bPersonelised = true;

        final Activity activity = (Activity) Interface.getContext();
        final ConsentInformation consentInformation = ConsentInformation.getInstance(activity);
        String[] publisherIds = {PUBLISHER_ID};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // Only EEA-or-unknown locations need a decision; outside that region no form is
                // shown and the defaults are reported at once.
                if (consentInformation.isRequestLocationInEeaOrUnknown()) {
                    AdMob.bEuropean = true;
                    // UNKNOWN means no choice is stored yet, so the callback is put off until the
                    // form closes with a choice.
                    if (consentStatus == ConsentStatus.UNKNOWN) {
                        /* MANDATED applicable to PERSONALISED / NON-PERSONALISED consent */
                        displayConsentForm();
                    } else {
                        // Any other status leaves bPersonelised as set before; for example
                        // NON_PERSONALIZED sets it false, and then the callback fires.
                        if(consentStatus==ConsentStatus.NON_PERSONALIZED) {
                            AdMob.bPersonelised = false;
                        } else if(consentStatus==ConsentStatus.PERSONALIZED) {
                            AdMob.bPersonelised = true;
                        }
                        VelviviaLib.AdConsentAdCallback();
                    }
                } else {
                    AdMob.bEuropean = false;
                    AdMob.bPersonelised = true;
                    VelviviaLib.AdConsentAdCallback();
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // On failure the error text is only shown as a long toast, and the defaults set at
                // the start stay in place.
                Toast.makeText(activity, errorDescription, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Clears the consent SDK's stored state and puts the flags back to the defaults that
     * initAdConsent starts from.
     */
    public void resetConsent() {
        final ConsentInformation consentInformation = ConsentInformation.getInstance((Activity) Interface.getContext());
        consentInformation.reset();
        AdMob.bEuropean = false;
        AdMob.bPersonelised = true;
    }

    private void displayConsentForm() {
        final Activity activity = (Activity) Interface.getContext();
        consentForm = new ConsentForm.Builder(activity, getPrivacyUrl())
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        // The form is shown only after loading completes; the load() call at the
                        // end of the enclosing method starts that.
                        consentForm.show();
                    }

                    @Override
                    public void onConsentFormOpened() {
                    }

                    @Override
                    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        AdMob.bEuropean = true;
                        // A close with UNKNOWN builds and loads a new form, so the callback fires
                        // only once a non-UNKNOWN status comes back.
                        if (consentStatus == ConsentStatus.UNKNOWN) {
                            /* MANDATED applicable to PERSONALISED / NON-PERSONALISED consent */
                            displayConsentForm();
                        } else {
                            if(consentStatus==ConsentStatus.NON_PERSONALIZED) {
                                AdMob.bPersonelised = false;
                            } else if(consentStatus==ConsentStatus.PERSONALIZED) {
                                AdMob.bPersonelised = true;
                            }
                            VelviviaLib.AdConsentAdCallback();
                        }
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                        Toast.makeText(activity, errorDescription, Toast.LENGTH_LONG).show();
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build();
        // Loading is asynchronous; onConsentFormLoaded then shows the form.
        consentForm.load();
    }

    /**
     * Builds the privacy-policy URL passed to the form builder; on MalformedURLException the stack
     * trace is printed and null is returned.
     */
    private URL getPrivacyUrl() {
        URL privacyUrl = null;
        try {
            privacyUrl = new URL("https://www.developer.example/tsfpp.html");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return privacyUrl;
    }

}
