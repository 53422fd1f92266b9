// Stand-in for Google Play Billing (not served here; its store is not here either): the members
// GoogleBillingImpl calls, over the plain store in PlayStore, which answers unpaid.
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A purchase as the store signs it: its JSON (productIds, purchaseToken, packageName,
 * purchaseState, acknowledged, autoRenewing) and the signature over that JSON.
 */
public class Purchase
{
    private final String originalJson;
    private final String signature;
    private final JSONObject json;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException
    {
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        this.json = new JSONObject(jsonPurchaseInfo);
    }

    public List<String> getProducts()
    {
        List<String> products = new ArrayList<String>();
        JSONArray ids = json.optJSONArray("productIds");
        for (int i = 0; ids != null && i < ids.length(); i++)
            products.add(ids.optString(i));
        return products;
    }

    public int getPurchaseState() { return json.optInt("purchaseState", PurchaseState.PURCHASED); }
    public boolean isAcknowledged() { return json.optBoolean("acknowledged"); }
    public boolean isAutoRenewing() { return json.optBoolean("autoRenewing"); }
    public String getPurchaseToken() { return json.optString("purchaseToken"); }
    public String getPackageName() { return json.optString("packageName"); }
    public String getOriginalJson() { return originalJson; }
    public String getSignature() { return signature; }

    public static class PurchaseState
    {
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }
}
