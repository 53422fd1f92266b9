// Stand-in for Google Play Billing (not served here; its store is not here either): the members
// GoogleBillingImpl calls, over the plain store in PlayStore, which answers unpaid.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

/**
 * One catalogue entry: an in-app product has one-time offer details, a subscription one offer
 * with one pricing phase.
 */
public class ProductDetails
{
    private final String productId;
    private final String productType;
    private final String title;
    private final String description;
    private final PricingPhase price;

    ProductDetails(String productId, String productType, String title, String description, String formattedPrice, long priceAmountMicros)
    {
        this.productId = productId;
        this.productType = productType;
        this.title = title;
        this.description = description;
        // The one-time offer and the single subscription phase are one object here; in Play
        // Billing, PricingPhase is a separate class that also has a billing period and recurrence
        // mode.
        this.price = new PricingPhase(formattedPrice, priceAmountMicros);
    }

    public String getProductId() { return productId; }
    public String getProductType() { return productType; }
    public String getTitle() { return title; }
    public String getDescription() { return description; }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails()
    {
        return productType.equals(BillingClient.ProductType.INAPP) ? price : null;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails()
    {
        if (!productType.equals(BillingClient.ProductType.SUBS))
            return null;
        // Each subscription gets exactly one offer, whose token is built from the product id; Play
        // issues opaque offer tokens and may list several offers.
        return Collections.singletonList(new SubscriptionOfferDetails("offer-" + productId, price));
    }

    public static class OneTimePurchaseOfferDetails
    {
        private final String formattedPrice;
        private final long priceAmountMicros;

        OneTimePurchaseOfferDetails(String formattedPrice, long priceAmountMicros)
        {
            this.formattedPrice = formattedPrice;
            this.priceAmountMicros = priceAmountMicros;
        }

        public String getFormattedPrice() { return formattedPrice; }
        public long getPriceAmountMicros() { return priceAmountMicros; }
    }

    /** Priced like a one-time offer, so one class carries both. */
    public static class PricingPhase extends OneTimePurchaseOfferDetails
    {
        PricingPhase(String formattedPrice, long priceAmountMicros)
        {
            super(formattedPrice, priceAmountMicros);
        }
    }

    public static class PricingPhases
    {
        private final List<PricingPhase> phases;

        PricingPhases(List<PricingPhase> phases)
        {
            this.phases = phases;
        }

        public List<PricingPhase> getPricingPhaseList() { return phases; }
    }

    public static class SubscriptionOfferDetails
    {
        private final String offerToken;
        private final PricingPhases pricingPhases;

        SubscriptionOfferDetails(String offerToken, PricingPhase phase)
        {
            this.offerToken = offerToken;
            this.pricingPhases = new PricingPhases(Collections.singletonList(phase));
        }

        public String getOfferToken() { return offerToken; }
        public PricingPhases getPricingPhases() { return pricingPhases; }
    }
}
