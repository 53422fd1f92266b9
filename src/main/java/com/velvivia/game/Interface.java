/*
 * Supplies game-specific hooks, several of which InterfaceShared calls and most of which are empty
 * here, and keeps two lists of purchasable item ids: one for in-app items and one for
 * subscriptions. The add methods take a shared lock and skip ids that are already present.
 * getSkuList hands out the lists themselves, getCopyOfMoreSkus merges both into a new list, and
 * isSubscription searches the subscription list.
 */
package com.velvivia.game;

import android.content.Context;
import android.content.Intent;

import com.velvivia.googleIAP.IabResult;
import com.velvivia.googleIAP.Inventory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class Interface extends InterfaceShared
{
    public static String base64EncodedPublicKey = "YOUR_PLAY_LICENSE_PUBLIC_KEY";

    public static void initialiseExtra( Context context )
    {
    }

    /**
     * Answers true for every item.
     */
    public static boolean isInNewIAPList(String item)
    {
		return true;
    }
    public static void onQueryInventoryConsume(IabResult result, Inventory inventory)
    {

    }

    public static void onQueryInventoryFinished(IabResult result, Inventory inventory)
    {
    }


    public static void onQueryInventoryFinishedNewFlow(IabResult result, Inventory inventory)
    {
    }

    public static void onResumeExtra()
    {
    }

    public static void onPauseExtra()
    {
    }

    public void onDestroy()
    {
    }

    public static void addCurrentRestoreSku( String skuId){
    }


    public boolean onActivityResultExtra( int requestCode, int resultCode, Intent data)
    {
        return false;
    }

    private static ArrayList<String> IN_APP_SKUS = new ArrayList<String>();
    private static ArrayList<String> SUBSCRIPTIONS_SKUS = new ArrayList<String>();

    /**
     * Taken only by the three add methods.
     */
    private static ReentrantLock moreSkusLock = new ReentrantLock();

    /**
     * Appends to the in-app list unless an equal id is already there; returning from inside try
     * still runs finally, so the lock is released on the duplicate path too.
     */
    public static void addSkuToList(String item)
    {
        moreSkusLock.lock();
        try
        {
            for( String sku :IN_APP_SKUS)
            {
                // Skip duplicates.
                if ( sku .equals(item))
                    return;
            }
            IN_APP_SKUS.add(item);
        }
        finally
        {
            moreSkusLock.unlock();
        }

    }

    /**
     * Same duplicate check and same target list as addSkuToList.
     */
    public static void addSkuToInAppList(String item, int price)
    {
        moreSkusLock.lock();
        try
        {
            for( String sku :IN_APP_SKUS)
            {
                // Skip duplicates.
                if ( sku .equals(item))
                    return;
            }
            IN_APP_SKUS.add(item);
        }
        finally
        {
            moreSkusLock.unlock();
        }
    }

    /**
     * Same check against the subscription list only, so one id can sit in both lists if it is
     * added through both paths.
     */
    public static void addSkuToSubscriptionList(String item)
    {
        moreSkusLock.lock();
        try
        {
            for( String sku :SUBSCRIPTIONS_SKUS)
            {
                // Skip duplicates.
                if ( sku .equals(item))
                    return;
            }
            SUBSCRIPTIONS_SKUS.add(item);
        }
        finally
        {
            moreSkusLock.unlock();
        }
    }

    /**
     * Returns the live list, not a copy. Any type other than the exact string inapp selects
     * subscriptions, and a null type throws on equals.
     */
    public static final List<String> getSkuList(String itemType)
    {
        if (itemType.equals("inapp"))
            return IN_APP_SKUS;

        else
            return SUBSCRIPTIONS_SKUS;
    }

    /**
     * Example: in-app [a, b] and subscriptions [s] give [a, b, s]; changing the result leaves both
     * source lists untouched.
     */
    public static ArrayList<String> getCopyOfMoreSkus( )
    {
        ArrayList<String> nListOfCurrentSKUs = new ArrayList<String>();

        List<String> inAppSkuList = getSkuList("inapp");

        for (int i = 0; i < inAppSkuList.size(); ++i)
            nListOfCurrentSKUs.add(inAppSkuList.get(i));

        List<String> inSubsSkuList = getSkuList("subs");

        for (int i = 0; i < inSubsSkuList.size(); ++i)
            nListOfCurrentSKUs.add(inSubsSkuList.get(i));

        return nListOfCurrentSKUs;
    }

    /**
     * Linear scan with equals; gives false for an id that is only in the in-app list.
     */
    static public boolean isSubscription(String sku_name)
    {
        for (String subscriptionSku : SUBSCRIPTIONS_SKUS)
        {
            if (subscriptionSku.equals(sku_name))
            {
                return true;
            }
        }
        return false;
    }

}
