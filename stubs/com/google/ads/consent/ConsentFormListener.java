// Stand-in for the ads consent SDK (not served here, and its consent service is not here): the
// members AdConsent calls.
package com.google.ads.consent;

public abstract class ConsentFormListener
{
    public void onConsentFormLoaded() { }

    public void onConsentFormError(String reason) { }

    public void onConsentFormOpened() { }

    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) { }
}
