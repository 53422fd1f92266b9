// Stand-in for the ads consent SDK (not served here, and its consent service is not here): the
// members AdConsent calls.
package com.google.ads.consent;

public interface ConsentInfoUpdateListener
{
    void onConsentInfoUpdated(ConsentStatus consentStatus);

    void onFailedToUpdateConsentInfo(String reason);
}
