// Stand-in for the ads consent SDK (not served here, and its consent service is not here): the
// members AdConsent calls.
package com.google.ads.consent;

public enum ConsentStatus
{
    UNKNOWN, NON_PERSONALIZED, PERSONALIZED
}
