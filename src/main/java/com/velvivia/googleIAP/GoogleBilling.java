/*
 * Connects the game's store calls to Google in-app billing. Most methods do no billing work
 * themselves: they post a Message to MessageHandler.ApiHandler whose what code selects the action,
 * with the SKU in obj where one is needed, while SKU registration goes straight to Interface
 * lists. The static listeners share mHelper and mCurrentPurchase: a successful purchase stores
 * mCurrentPurchase, which the consume methods later hand back to mHelper on the UI thread.
 */
package com.velvivia.googleIAP;

import android.app.Activity;
import android.os.Message;
import android.util.Log;

import java.util.Map.Entry;

import com.velvivia.cLib.VelviviaLib;
import com.velvivia.game.Interface;
import com.velvivia.messageHandler.MessageHandler;

public class GoogleBilling
{
	/**
	 * Set to true only by restorePurchases with restore_type 1; nothing in this class sets it back
	 * to false.
	 */
	public static boolean					doCompleteRestore					= false;

	/**
	 * Shared by every listener below and by the consume methods; each listener treats null as the
	 * helper having been disposed and returns at once.
	 */
	public static IabHelper					mHelper								= null;
	public static boolean					inventoryAsyncInProgress			= false;
	public static boolean					additionalInventoryAsyncRequsted	= false;
	/**
	 * Used as the SKU in a failure report from mBillingPurchaseFinishedListener; this class reads
	 * it but never assigns it, so it holds whatever a caller last stored.
	 */
	public static String					skuForError;
	/**
	 * Last successful purchase, stored by mBillingPurchaseFinishedListener and read by both
	 * consume methods; while it is null they start no consume.
	 */
	public static Purchase					mCurrentPurchase					= null;
	public static boolean					stopRestoreAsyncInProgress			= false;
	/**
	 * The restore, purchase and consume methods do nothing while this is false; initialise,
	 * finalise and SKU registration post regardless.
	 */
	public static boolean					storeActive							= false;

	public void storeInitialise()
	{
		Message apiMsg = new Message();
		apiMsg.what = 257;
		MessageHandler.ApiHandler.sendMessage(apiMsg);
	}

	public void storeFinalise()
	{
		Message apiMsg = new Message();
		apiMsg.what = 258;
		MessageHandler.ApiHandler.sendMessage(apiMsg);

	}

	public void addSku(String in_sku)
	{
		Interface.addSkuToList(in_sku);
	}

	/**
	 * A restore_type of 1 requests a complete restore; any other value leaves doCompleteRestore
	 * unchanged, so an earlier true stays set. Pending IAP messages are reset before the restore
	 * message is posted.
	 */
	public void restorePurchases(int restore_type)
	{
		if (storeActive)
		{

			
			if (restore_type == 1)
			{
				doCompleteRestore = true;
			}

			VelviviaLib.ResetIAPMessages();
			Message apiMsg = new Message();
			apiMsg.what = 259;
			MessageHandler.ApiHandler.sendMessage(apiMsg);
		}
	}
	
	public void restoreDLC(String in_sku)
	{
		if (storeActive)
		{
			VelviviaLib.ResetIAPMessages();

			Message apiMsg = new Message();
			apiMsg.what = 263;
			apiMsg.obj = in_sku;
			MessageHandler.ApiHandler.sendMessage(apiMsg);
		}
	}

	public void onPurchase(String in_sku)
	{
		if (storeActive)
		{
			Message apiMsg = new Message();
			apiMsg.what = 260;
			apiMsg.obj = in_sku;
			MessageHandler.ApiHandler.sendMessage(apiMsg);
		}
	}

	public static final int		RC_REQUEST							= 10001;
	public static boolean		stopViewFromDisappearingOnPurchase	= false;
	
	public void billingInitialise()
	{
		Message apiMsg = new Message();
		apiMsg.what = 272;
		MessageHandler.ApiHandler.sendMessage(apiMsg);
	}

	public void billingFinalise()
	{
		Message apiMsg = new Message();
		apiMsg.what = 273;
		MessageHandler.ApiHandler.sendMessage(apiMsg);
	}

	public void billingAddInAppSku(String in_sku)
	{
		Interface.addSkuToInAppList(in_sku);
	}

	public void billingAddSubscriptionSku(String in_sku)
	{
		Interface.addSkuToSubscriptionList(in_sku);
	}

	public void billingRestorePurchases()
	{
		Log.d("GoogleBilling", "starting billingRestorePurchases");

		if (storeActive)
		{
			Log.d("GoogleBilling", "issue billingRestorePurchases message");

			
			VelviviaLib.ResetIAPMessages();
			Message apiMsg = new Message();
			apiMsg.what = 274;
			MessageHandler.ApiHandler.sendMessage(apiMsg);
		}
	}

	/**
	 * The message code depends only on item type: 1 posts 276, anything else, e.g. 0, posts 275;
	 * the SKU rides in obj either way.
	 */
	public void billingOnPurchase(String in_sku, int in_itemType)
	{
		if (storeActive)
		{
			Message apiMsg = new Message();
			// item type 1 is a subscription
			if (in_itemType == 1)
			{
				apiMsg.what = 276;
			}
			else
			{
				apiMsg.what = 275;
			}
			apiMsg.obj = in_sku;
			MessageHandler.ApiHandler.sendMessage(apiMsg);
		}
	}

	/**
	 * Runs on the UI thread of the Activity returned by Interface.getContext. flagEndAsync is
	 * called first so the helper accepts a new async call; the consume then starts only when a
	 * purchase is held and its SKU equals sku, otherwise nothing happens.
	 */
	public void billingConsumePurchase(final String sku)
	{
		
		if (storeActive)
		{
			final Activity a = (Activity) Interface.getContext();

			a.runOnUiThread(new Runnable()
			{
				public void run()
				{
					mHelper.flagEndAsync();
					if (mCurrentPurchase != null)
					{
						if (sku.equals(mCurrentPurchase.getSku()))
						{
							mHelper.consumeAsync(mCurrentPurchase, mConsumeListener);
						}
					}
				}
			});
		}
	}

	/**
	 * Like billingConsumePurchase but with no SKU check: whatever purchase mCurrentPurchase holds
	 * is consumed.
	 */
	public void billingConsumeVerified()
	{
		if (storeActive)
		{
			final Activity a = (Activity) Interface.getContext();

			a.runOnUiThread(new Runnable()
			{
				public void run()
				{
					mHelper.flagEndAsync();
					if (mCurrentPurchase != null)
					{
						mHelper.consumeAsync(mCurrentPurchase, mConsumeListener);
					}
				}
			});
		}
	}

	public void billingQuerySkuDetails()
	{
		
		if (storeActive)
		{
			Activity a = (Activity) Interface.getContext();
			a.runOnUiThread(new Runnable()
			{

				public void run()
				{
				}
			});
		}
	}


	
	
	//Google callbacks
	public static IabHelper.QueryInventoryFinishedListener	mRestoreDLCListener								= new IabHelper.QueryInventoryFinishedListener()
																										{
																											@Override
																											public void onQueryInventoryFinished(IabResult result, Inventory inventory)
																											{
																												// Have we been disposed of in the meantime? If so, quit.
																												if (mHelper == null)
																												{
																													return;
																												}

																												// flagEndAsync runs before the result check so the
																												// helper is released on failure too; every listener
																												// here keeps this order.
																												mHelper.flagEndAsync();

																												if (result.isFailure())
																												{
																													return;
																												}

																												// Reads the inventory's purchase map directly and
																												// makes one RestoreDLC call per owned purchase with
																												// its SKU, original JSON and signature; an empty map
																												// makes no calls.
																												for (Entry<String, Purchase> el : inventory.mPurchaseMap.entrySet())
																												{
																													Purchase p = el.getValue();
																													VelviviaLib.RestoreDLC(p.getSku(), p.getOriginalJson(), p.getSignature());
																												}
																											}
																										};

	public static IabHelper.OnConsumeFinishedListener mConsumeListener								= new IabHelper.OnConsumeFinishedListener()
																										{
																											public void onConsumeFinished(Purchase purchase, IabResult result)
																											{
																												// Have we been disposed of in the meantime? If so, quit.
																												if (mHelper == null)
																												{
																													return;
																												}

																												mHelper.flagEndAsync();

																												if (result.isFailure())
																												{
																												}
																											}
																										};

	public static IabHelper.OnIabPurchaseFinishedListener	mBillingPurchaseFinishedListener					= new IabHelper.OnIabPurchaseFinishedListener()
																										{
																											@Override
																											public void onIabPurchaseFinished(IabResult result, Purchase purchase)
																											{
																												// Have we been disposed of in the meantime? If so, quit.
																												if (mHelper == null)
																												{
																													return;
																												}

																												mHelper.flagEndAsync();

																												Log.d("GoogleBilling", "OnIabPurchaseFinishedListener:" + result);

																												// A failure reports skuForError with the response
																												// code and leaves mCurrentPurchase as it was. On
																												// success the SKU, token and package name go to
																												// billingPurchaseSuccess with 0 as the last
																												// argument, and only afterwards is the purchase
																												// stored for a later consume.
																												if (result.isFailure())
																												{
																													VelviviaLib.purchaseFail(skuForError, result.getResponse());
																													return;
																												}
																												else
																												{
																													
																													Log.d("GoogleBilling", "sku:" + purchase.getSku());
																													Log.d("GoogleBilling", "token received");
																													Log.d("GoogleBilling", "packageName:" + purchase.getPackageName());
																													VelviviaLib.billingPurchaseSuccess(purchase.getSku(), purchase.getToken(), purchase.getPackageName(), 0);
																													mCurrentPurchase = purchase;
																												}
																											}
																										};

	public static IabHelper.QueryInventoryFinishedListener	mBillingGotInventoryListener						= new IabHelper.QueryInventoryFinishedListener()
																										{
																											public void onQueryInventoryFinished(IabResult result, Inventory inventory)
																											{
																												// Have we been disposed of in the meantime? If so, quit.
																												if (mHelper == null)
																												{
																													return;
																												}

																												mHelper.flagEndAsync();

																												// Failed queries are dropped without any report; a
																												// successful result and its inventory are handed to
																												// Interface unchanged.
																												if (result.isFailure())
																												{
																													return;
																												}
																												else
																												{
																													Interface.onQueryInventoryFinished(result, inventory);
																												}

																											}
																										};

}
