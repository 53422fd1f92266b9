/*
 * Exercises in-app purchases through GoogleBillingHelper against PlayStore, which lists products,
 * keeps owned purchases per type ("inapp" and "subs"), and pays only when a test sets a cashier.
 * Each test resets the static billing counters and the store, registers three products, and
 * usually starts billing through start(), which clears the recorded calls so assertions see only
 * what follows. Purchases are built as JSON with a signature, placed in the owned lists, and then
 * consumed, acknowledged, restored or verified, with results read from VelviviaLib.calls and the
 * owned lists.
 */
package com.velvivia.googleIAP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.android.billingclient.api.PlayStore;
import com.velvivia.GameTest;
import com.velvivia.cLib.VelviviaLib;
import com.velvivia.game.Interface;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.net.URLEncoder;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Collections;
import java.util.List;

/** In-app purchases on the billing stand-in, which answers unpaid unless a test pays. */
public class BillingTest extends GameTest
{
    /**
     * Skus are registered on this instance, while store state such as IsStoreActive is read
     * statically.
     */
    private final GoogleBillingHelper billing = new GoogleBillingHelper();

    /**
     * Prices are in micros, so 990000 is 0.99 × 1,000,000; coins_100 is added twice so
     * startConnectsAndDescribesTheProducts can check it is described only once.
     */
    @Before
    public void openStore()
    {
        GoogleBillingImpl.nQueryingPurchases = 0;
        GoogleBillingImpl.inventoryAsyncInProgress = false;
        PlayStore.cashier = null;
        for (List<?> owned : PlayStore.owned.values())
            owned.clear();
        PlayStore.addProduct("coins_100", "inapp", "100 coins", "A bag of coins", "€0.99", 990000);
        PlayStore.addProduct("pro_monthly", "subs", "Pro", "Monthly pass", "€4.99", 4990000);
        PlayStore.addProduct("pro_yearly", "subs", "Pro year", "Yearly pass", "€39.99", 39990000);
        billing.billingAddInAppSku("coins_100", 1);
        billing.billingAddInAppSku("coins_100", 1);
        billing.billingAddSubscriptionSku("pro_monthly");
        billing.billingAddSubscriptionSku("pro_yearly");
    }

    /**
     * Initialises for the given game, idles until the store reports active, then clears the calls
     * made while starting.
     */
    private void start(int gameId)
    {
        billing.billingInitialise(gameId);
        idle();
        assertTrue(GoogleBillingHelper.IsStoreActive());
        VelviviaLib.calls.clear();
    }

    /**
     * Builds a purchase whose original JSON holds the sku, token, package name and the
     * acknowledged and auto-renewing flags.
     */
    static com.android.billingclient.api.Purchase purchase(String sku, String token, boolean acknowledged, boolean autoRenewing, String signature) throws Exception
    {
        String json = new JSONObject().put("productIds", new JSONArray().put(sku)).put("purchaseToken", token)
                .put("packageName", "com.velvivia.truesurf").put("acknowledged", acknowledged).put("autoRenewing", autoRenewing).toString();
        return new com.android.billingclient.api.Purchase(json, signature);
    }

    private void own(String type, com.android.billingclient.api.Purchase purchase)
    {
        PlayStore.owned.get(type).add(purchase);
    }

    /**
     * The store is inactive right after initialising and becomes active only once the main looper
     * runs; updateSku ends with false for the in-app product and true for a subscription, and
     * nothing owned gives billingNothingToRestore().
     */
    @Test
    public void startConnectsAndDescribesTheProducts()
    {
        billing.billingInitialise(GoogleBillingImpl.GAME_ID_TRUE_SURF);
        assertFalse(GoogleBillingHelper.IsStoreActive());
        idle();
        assertTrue(GoogleBillingHelper.IsStoreActive());
        assertTrue(told("initStore(true)"));
        assertEquals(1, Collections.frequency(VelviviaLib.calls, "updateSku(coins_100, 100 coins, A bag of coins, €0.99, 990000, false)"));
        assertTrue(told("updateSku(pro_monthly, Pro, Monthly pass, €4.99, 4990000, true)"));
        assertTrue(told("billingNothingToRestore()"));
    }

    /**
     * For this game id starting tells the engine nothing; products are described only by
     * billingQuerySkuDetails, as one populateStore per product followed by VerifyCompleted().
     */
    @Test
    public void gameZeroDescribesTheProductsOnlyWhenAsked()
    {
        start(GoogleBillingImpl.GAME_ID_TRUE_STAKE);
        assertEquals(Collections.emptyList(), VelviviaLib.calls);
        billing.billingQuerySkuDetails();
        idle();
        assertTrue(told("populateStore(coins_100, 100 coins, A bag of coins, €0.99)"));
        assertTrue(told("populateStore(pro_yearly, Pro year, Yearly pass, €39.99)"));
        assertTrue(told("VerifyCompleted()"));
    }

    /**
     * With no cashier the purchase is unpaid, so the engine gets purchaseFail with code 1 and
     * nothing becomes owned.
     */
    @Test
    public void unpaidPurchaseFails()
    {
        start(GoogleBillingImpl.GAME_ID_TRUE_SURF);
        billing.billingOnPurchase("coins_100", 0);
        idle();
        assertEquals(Collections.singletonList("purchaseFail(coins_100, 1)"), VelviviaLib.calls);
        assertTrue(PlayStore.owned.get("inapp").isEmpty());
    }

    @Test
    public void paidPurchaseSucceedsAndIsConsumed() throws Exception
    {
        start(GoogleBillingImpl.GAME_ID_TRUE_SURF);
        // The supplier cannot throw a checked exception, so JSON errors are rethrown unchecked.
        PlayStore.cashier = () -> {
            try
            {
                return purchase("coins_100", "tok-1", false, false, "sig");
            }
            catch (Exception e)
            {
                throw new IllegalStateException(e);
            }
        };
        billing.billingOnPurchase("coins_100", 0);
        idle();
        // Success reports the sku, purchase token, package name and 0, and the purchase is then
        // owned until consumed.
        assertTrue(told("billingPurchaseSuccess(coins_100, tok-1, com.velvivia.truesurf, 0)"));
        assertEquals(1, PlayStore.owned.get("inapp").size());

        billing.billingConsumePurchase("coins_100");
        idle();
        assertTrue(PlayStore.owned.get("inapp").isEmpty());
    }

    /**
     * Consuming a subscription acknowledges it rather than removing it, and leaves owned in-app
     * purchases alone; consuming all then removes the unacknowledged in-app one.
     */
    @Test
    public void consumeAcknowledgesSubscriptionsAndConsumeAllTakesTheFirstKept() throws Exception
    {
        own("subs", purchase("pro_monthly", "tok-s", false, true, "sig"));
        own("inapp", purchase("coins_100", "tok-a", false, false, "sig"));
        start(GoogleBillingImpl.GAME_ID_TRUE_SURF);

        billing.billingConsumePurchase("pro_monthly");
        idle();
        assertTrue(PlayStore.owned.get("subs").get(0).isAcknowledged());
        assertEquals(1, PlayStore.owned.get("inapp").size());

        billing.billingConsumeAllPurchases();
        idle();
        assertTrue(PlayStore.owned.get("inapp").isEmpty());
    }

    /**
     * Without an owned old subscription the upgrade fails at once with an empty sku and code 6;
     * with one owned it reaches the purchase, which fails unpaid with code 1.
     */
    @Test
    public void upgradeReplacesAnOwnedSubscriptionOnly() throws Exception
    {
        start(GoogleBillingImpl.GAME_ID_TRUE_SURF);
        billing.billingOnUpgrade("pro_yearly", "pro_monthly");
        idle();
        assertEquals(Collections.singletonList("purchaseFail(, 6)"), VelviviaLib.calls);

        own("subs", purchase("pro_monthly", "tok-s", true, true, "sig"));
        VelviviaLib.calls.clear();
        billing.billingOnUpgrade("pro_yearly", "pro_monthly");
        idle();
        assertEquals(Collections.singletonList("purchaseFail(pro_yearly, 1)"), VelviviaLib.calls);
    }

    /**
     * Of four owned purchases only the unacknowledged in-app one and the auto-renewing
     * subscription are sent for verification, and the subscription count is 1; pause and resume
     * report the count again. Restoring one sku finds owned purchases whatever their flags, and an
     * unowned sku reports nothing to restore.
     */
    @Test
    public void restoreSendsOwnedPurchasesForVerification() throws Exception
    {
        start(GoogleBillingImpl.GAME_ID_TRUE_SURF);
        billing.billingRestorePurchases(1);
        idle();
        assertTrue(told("billingNothingToRestore()"));
        assertTrue(told("billingSetSubscriptionPurchaseCount(0)"));

        own("inapp", purchase("coins_100", "tok-a", false, false, "sig"));
        own("inapp", purchase("coins_100", "tok-old", true, false, "sig"));
        own("subs", purchase("pro_monthly", "tok-s", true, true, "sig"));
        own("subs", purchase("pro_yearly", "tok-c", true, false, "sig"));
        VelviviaLib.calls.clear();
        billing.queryPurchases();
        idle();
        assertEquals(java.util.Arrays.asList("billingVerifyReceipt(coins_100, tok-a, com.velvivia.truesurf, 0)",
                "billingVerifyReceipt(pro_monthly, tok-s, com.velvivia.truesurf, 0)", "billingSetSubscriptionPurchaseCount(1)"), VelviviaLib.calls);

        VelviviaLib.calls.clear();
        controller.pause().resume();
        idle();
        assertTrue(told("billingSetSubscriptionPurchaseCount(1)"));

        VelviviaLib.calls.clear();
        billing.billingRestoreOnePurchase("board_blue");
        idle();
        assertEquals(Collections.singletonList("billingNothingToRestore()"), VelviviaLib.calls);
        billing.billingRestoreOnePurchase("pro_yearly");
        idle();
        assertTrue(told("billingVerifyReceipt(pro_yearly, tok-c, com.velvivia.truesurf, 0)"));
        billing.billingRestoreOnePurchase("coins_100");
        idle();
        assertTrue(told("billingVerifyReceipt(coins_100, tok-a, com.velvivia.truesurf, 0)"));
    }

    /**
     * For this game id a restore sends the sku, the original JSON and the URL-encoded signature to
     * verifyNewFlow, then reports all receipts processed and leaves the purchase unacknowledged.
     */
    @Test
    public void gameZeroRestoresThroughTheNewFlowAndAcknowledgesNothing() throws Exception
    {
        own("inapp", purchase("coins_100", "tok-a", false, false, "a+b/c="));
        start(GoogleBillingImpl.GAME_ID_TRUE_STAKE);
        billing.queryPurchases();
        idle();
        String json = PlayStore.owned.get("inapp").get(0).getOriginalJson();
        assertTrue(told("verifyNewFlow(coins_100, " + json + ", " + URLEncoder.encode("a+b/c=", "UTF-8") + ", 0)"));
        assertTrue(told("allPurchaseReceiptsProcessed()"));
        assertFalse(PlayStore.owned.get("inapp").get(0).isAcknowledged());
    }

    /**
     * Signs the purchase JSON with a fresh RSA key: the true signature verifies, flipping one bit
     * of byte 7 fails, the app's own key rejects another signature, and an empty signature fails
     * before any check.
     */
    @Test
    public void purchasesVerifyOnlyUnderTheirOwnKey() throws Exception
    {
        String data = purchase("coins_100", "tok-a", false, false, "").getOriginalJson();
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(data.getBytes("UTF-8"));
        byte[] signature = signer.sign();
        String publicKey = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);

        assertTrue(Security.verifyPurchase(publicKey, data, Base64.encodeToString(signature, Base64.NO_WRAP)));
        signature[7] ^= 1;
        assertFalse(Security.verifyPurchase(publicKey, data, Base64.encodeToString(signature, Base64.NO_WRAP)));
        assertFalse(Security.verifyPurchase(Interface.base64EncodedPublicKey, data, "c2ln"));
        assertFalse(Security.verifyPurchase(publicKey, data, ""));
    }

    /**
     * While storeActive is false, restore, restoreDLC and purchase tell the engine nothing; once
     * active, restoreDLC tells it ResetIAPMessages(). The flag is set back to false right after,
     * so the static state does not carry into later tests.
     */
    @Test
    public void olderBridgeKeepsItsSkusAndDropsRequestsWhileInactive()
    {
        GoogleIAP iap = new GoogleIAP();
        iap.addSku("board_red");
        assertTrue(Interface.getSkuList("inapp").contains("board_red"));

        GoogleIAP.storeActive = false;
        VelviviaLib.calls.clear();
        iap.restorePurchases(1);
        iap.restoreDLC("board_red");
        iap.onPurchase("board_red");
        assertEquals(Collections.emptyList(), VelviviaLib.calls);
        GoogleIAP.storeActive = true;
        iap.restoreDLC("board_red");
        GoogleIAP.storeActive = false;
        assertTrue(told("ResetIAPMessages()"));
    }
}
