// Stand-in for Google Play Billing (not served here; its store is not here either): the members
// GoogleBillingImpl calls, over the plain store in PlayStore, which answers unpaid.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener
{
    void onAcknowledgePurchaseResponse(BillingResult result);
}
