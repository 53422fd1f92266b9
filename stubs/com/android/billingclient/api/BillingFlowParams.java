// Stand-in for Google Play Billing (not served here; its store is not here either): the members
// GoogleBillingImpl calls, over the plain store in PlayStore, which answers unpaid.
package com.android.billingclient.api;

import java.util.List;

/** Each class here is its own builder: newBuilder() starts one and build() hands it back. */
public class BillingFlowParams
{
    List<ProductDetailsParams> productDetailsParamsList;
    SubscriptionUpdateParams subscriptionUpdateParams;

    public static BillingFlowParams newBuilder()
    {
        return new BillingFlowParams();
    }

    public BillingFlowParams setProductDetailsParamsList(List<ProductDetailsParams> list)
    {
        productDetailsParamsList = list;
        return this;
    }

    public BillingFlowParams setSubscriptionUpdateParams(SubscriptionUpdateParams params)
    {
        subscriptionUpdateParams = params;
        return this;
    }

    /**
     * This stub returns the same object with no checks; the real builder throws
     * IllegalArgumentException when no product details are given.
     */
    public BillingFlowParams build()
    {
        return this;
    }

    public static class ProductDetailsParams
    {
        ProductDetails productDetails;
        String offerToken;

        public static ProductDetailsParams newBuilder()
        {
            return new ProductDetailsParams();
        }

        public ProductDetailsParams setProductDetails(ProductDetails productDetails)
        {
            this.productDetails = productDetails;
            return this;
        }

        public ProductDetailsParams setOfferToken(String offerToken)
        {
            this.offerToken = offerToken;
            return this;
        }

        public ProductDetailsParams build()
        {
            return this;
        }
    }

    public static class SubscriptionUpdateParams
    {
        String oldPurchaseToken;
        int replacementMode;

        public static SubscriptionUpdateParams newBuilder()
        {
            return new SubscriptionUpdateParams();
        }

        public SubscriptionUpdateParams setOldPurchaseToken(String oldPurchaseToken)
        {
            this.oldPurchaseToken = oldPurchaseToken;
            return this;
        }

        public SubscriptionUpdateParams setSubscriptionReplacementMode(int replacementMode)
        {
            this.replacementMode = replacementMode;
            return this;
        }

        public SubscriptionUpdateParams build()
        {
            return this;
        }

        public static class ReplacementMode
        {
            public static final int WITHOUT_PRORATION = 3;
        }
    }
}
