// Stand-in for Google Play Billing (not served here; its store is not here either): the members
// GoogleBillingImpl calls, over the plain store in PlayStore, which answers unpaid.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class BillingClient
{
    private PurchasesUpdatedListener purchasesListener;

    public static class ProductType
    {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static class BillingResponseCode
    {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ERROR = 6;
        public static final int ITEM_NOT_OWNED = 8;
    }

    /**
     * This stub ignores the context, which the real builder needs to reach the Play Store service.
     */
    public static Builder newBuilder(Context context)
    {
        return new Builder();
    }

    public static class Builder
    {
        private final BillingClient client = new BillingClient();

        public Builder enablePendingPurchases()
        {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener)
        {
            client.purchasesListener = listener;
            return this;
        }

        public BillingClient build()
        {
            return client;
        }
    }

    public void startConnection(final BillingClientStateListener listener)
    {
        // This stub always reports OK and never calls onBillingServiceDisconnected; the real
        // client reports the actual connection outcome.
        PlayStore.post(() -> listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener listener)
    {
        final List<ProductDetails> details = PlayStore.details(params.products);
        PlayStore.post(() -> listener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), details));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener listener)
    {
        final List<Purchase> purchases = new ArrayList<Purchase>(PlayStore.owned.get(params.productType));
        PlayStore.post(() -> listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), purchases));
    }

    /** The flow opens, and the user leaves it without paying unless a test's cashier pays. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params)
    {
        final List<Purchase> paid = PlayStore.pay(params);
        final int code = paid == null ? BillingResponseCode.USER_CANCELED : BillingResponseCode.OK;
        PlayStore.post(() -> purchasesListener.onPurchasesUpdated(new BillingResult(code), paid));
        // Always OK here, whatever PlayStore.pay decided; the real call reports whether the flow
        // could be launched.
        return new BillingResult(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener)
    {
        final BillingResult result = answer(PlayStore.settle(params.purchaseToken, true));
        PlayStore.post(() -> listener.onAcknowledgePurchaseResponse(result));
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener)
    {
        final BillingResult result = answer(PlayStore.settle(params.purchaseToken, false));
        PlayStore.post(() -> listener.onConsumeResponse(result, params.purchaseToken));
    }

    private static BillingResult answer(boolean owned)
    {
        return new BillingResult(owned ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED);
    }
}
