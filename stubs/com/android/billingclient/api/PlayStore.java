// Stand-in for Google Play Billing (not served here; its store is not here either): the members
// GoogleBillingImpl calls, over the plain store in PlayStore, which answers unpaid.
package com.android.billingclient.api;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

/**
 * The store behind the stand-in BillingClient. A run puts products into its catalogue; nobody owns
 * anything and no billing flow is paid. Acknowledging marks an owned purchase acknowledged and
 * consuming takes it away. Answers reach their listeners on the main thread, as Play's do.
 */
public class PlayStore
{
    /** Pays for a billing flow. None is here: only test code may put one in. */
    public static Supplier<Purchase> cashier = null;

    static final Map<String, ProductDetails> catalogue = new HashMap<String, ProductDetails>();

    /** What the user owns, by product type ("inapp", "subs"). */
    public static final Map<String, List<Purchase>> owned = new HashMap<String, List<Purchase>>();

    static
    {
        owned.put(BillingClient.ProductType.INAPP, new ArrayList<Purchase>());
        owned.put(BillingClient.ProductType.SUBS, new ArrayList<Purchase>());
    }

    public static void addProduct(String productId, String productType, String title, String description, String formattedPrice, long priceAmountMicros)
    {
        catalogue.put(productId, new ProductDetails(productId, productType, title, description, formattedPrice, priceAmountMicros));
    }

    static void post(Runnable answer)
    {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    /** The purchases a flow ends with, now owned; null when it ends unpaid. */
    static synchronized List<Purchase> pay(BillingFlowParams flow)
    {
        if (cashier == null)
            return null;
        Purchase paid = cashier.get();
        owned.get(flow.productDetailsParamsList.get(0).productDetails.getProductType()).add(paid);
        return Collections.singletonList(paid);
    }

    static List<ProductDetails> details(List<QueryProductDetailsParams.Product> products)
    {
        List<ProductDetails> found = new ArrayList<ProductDetails>();
        for (QueryProductDetailsParams.Product product : products)
        {
            ProductDetails details = catalogue.get(product.productId);
            if (details != null && details.getProductType().equals(product.productType))
                found.add(details);
        }
        return found;
    }

    /**
     * Takes the owned purchase with this token away, or with acknowledge, puts it back
     * acknowledged. Answers whether the user owned it.
     */
    static synchronized boolean settle(String purchaseToken, boolean acknowledge)
    {
        for (List<Purchase> purchases : owned.values())
        {
            for (Iterator<Purchase> it = purchases.iterator(); it.hasNext(); )
            {
                Purchase p = it.next();
                if (!p.getPurchaseToken().equals(purchaseToken))
                    continue;
                it.remove();
                if (acknowledge)
                {
                    try
                    {
                        purchases.add(new Purchase(new JSONObject(p.getOriginalJson()).put("acknowledged", true).toString(), p.getSignature()));
                    }
                    catch (JSONException e)
                    {
                        throw new IllegalStateException(e);
                    }
                }
                return true;
            }
        }
        return false;
    }
}
