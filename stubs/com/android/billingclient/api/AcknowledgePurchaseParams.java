// Stand-in for Google Play Billing (not served here; its store is not here either): the members
// GoogleBillingImpl calls, over the plain store in PlayStore, which answers unpaid.
package com.android.billingclient.api;

/** Its own builder: newBuilder() starts one and build() hands it back. */
public class AcknowledgePurchaseParams
{
    String purchaseToken;

    public static AcknowledgePurchaseParams newBuilder()
    {
        return new AcknowledgePurchaseParams();
    }

    public AcknowledgePurchaseParams setPurchaseToken(String purchaseToken)
    {
        this.purchaseToken = purchaseToken;
        return this;
    }

    public AcknowledgePurchaseParams build()
    {
        return this;
    }
}
