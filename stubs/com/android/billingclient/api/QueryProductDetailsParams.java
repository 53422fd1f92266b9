// Stand-in for Google Play Billing (not served here; its store is not here either): the members
// GoogleBillingImpl calls, over the plain store in PlayStore, which answers unpaid.
package com.android.billingclient.api;

import java.util.List;

/** Each class here is its own builder: newBuilder() starts one and build() hands it back. */
public class QueryProductDetailsParams
{
    List<Product> products;

    public static QueryProductDetailsParams newBuilder()
    {
        return new QueryProductDetailsParams();
    }

    public QueryProductDetailsParams setProductList(List<Product> products)
    {
        this.products = products;
        return this;
    }

    public QueryProductDetailsParams build()
    {
        return this;
    }

    public static class Product
    {
        String productId;
        String productType;

        public static Product newBuilder()
        {
            return new Product();
        }

        public Product setProductId(String productId)
        {
            this.productId = productId;
            return this;
        }

        public Product setProductType(String productType)
        {
            this.productType = productType;
            return this;
        }

        public Product build()
        {
            return this;
        }
    }
}
