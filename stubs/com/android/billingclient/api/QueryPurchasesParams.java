// Stand-in for Google Play Billing (not served here; its store is not here either): the members
// GoogleBillingImpl calls, over the plain store in PlayStore, which answers unpaid.
package com.android.billingclient.api;

/** Its own builder: newBuilder() starts one and build() hands it back. */
public class QueryPurchasesParams
{
    String productType;

    public static QueryPurchasesParams newBuilder()
    {
        return new QueryPurchasesParams();
    }

    public QueryPurchasesParams setProductType(String productType)
    {
        this.productType = productType;
        return this;
    }

    public QueryPurchasesParams build()
    {
        return this;
    }
}
