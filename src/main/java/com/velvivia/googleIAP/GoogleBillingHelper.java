package com.velvivia.googleIAP;

import android.app.Activity;
import android.content.Context;
import android.os.Message;

import com.velvivia.cLib.VelviviaLib;
import com.velvivia.game.Interface;
import com.velvivia.messageHandler.MessageHandler;

public class GoogleBillingHelper
{
	public static void init(Context context, final int gameId)
	{
		mGoogleBillingImpl = new GoogleBillingImpl();
		mGoogleBillingImpl.setGameId(gameId);
		mGoogleBillingImpl.initialize(context);
	}

	public static GoogleBillingImpl mGoogleBillingImpl;

	public static final int	RC_REQUEST								= 10001;


	public static boolean isRestoreFromGameMenu = false;

	public static boolean inventoryAsyncInProgress = false;

	public static boolean additionalInventoryAsyncRequsted = false;

	public static boolean stopRestoreAsyncInProgress = false;

	public static boolean doCompleteRestore = false;

	public static boolean stopViewFromDisappearingOnPurchase = false;
	
	public static String skuForError;


	public static Purchase mCurrentPurchase    = null;
	
	public static final String ITEM_TYPE_INAPP = "inapp";
	public static final String ITEM_TYPE_SUBS  = "subs";
	
	public static final int BILLING_RESPONSE_RESULT_OK                 =  0; // Success
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED      =  1; // User pressed back or canceled a dialog
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE=  3; // Billing API version is not supported for the type requested
	public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE   =  4; // Requested product is not available for purchase
	public static final int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR    =  5; // Invalid arguments provided to the API. This error can also indicate that the application was not correctly signed or properly set up for in-app billing in Google Play, or does not have the necessary permissions in its manifest
	public static final int BILLING_RESPONSE_RESULT_ERROR              =  6; // Fatal error during the API action
	public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED =  7; // Failure to purchase since item is already owned
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED     =  8; // Failure to consume since item is not owned

	public void storeInitialise()
	{
		Message msg = new Message();
		msg.what = MessageHandler.initialiseIAPHandler;
		MessageHandler.ApiHandler.sendMessage(msg);
	}

	
	public void storeFinalise()
	{
		Message msg = new Message();
		msg.what = MessageHandler.finaliseIAPHandler;
		MessageHandler.ApiHandler.sendMessage(msg);
	}

	
	public void addSku(String sku)
	{
		// add the passed sku (product id) to the list being passed to the system to get the pricing infomation
		Interface.addSkuToList(sku);
	}
	
	
	public void restorePurchases(final int gotDurable)
	{
		if( mGoogleBillingImpl == null || ! mGoogleBillingImpl.isActive()) return;
		
		if (gotDurable == 1)
			doCompleteRestore = true;
		
		VelviviaLib.ResetIAPMessages();
		
		Message msg = new Message();
		msg.what = MessageHandler.restoreIAPHandler;
		MessageHandler.ApiHandler.sendMessage(msg);
	}
	
	
	public void restoreDLC(final String sku)
	{
		if( mGoogleBillingImpl == null || ! mGoogleBillingImpl.isActive()) return;
		
		VelviviaLib.ResetIAPMessages();
		
		Message msg = new Message();
		msg.what = MessageHandler.restoreDLC;
		msg.obj = sku;
		MessageHandler.ApiHandler.sendMessage(msg);
	}
	
	
	public void onPurchase(final String sku)
	{
		if( mGoogleBillingImpl == null || ! mGoogleBillingImpl.isActive()) return;
		
		Message msg = new Message();
		msg.what = MessageHandler.purchaseIAPHandler;
		msg.obj = sku;
		MessageHandler.ApiHandler.sendMessage(msg);
	}

	
	public void billingInitialise(int key)
	{
		Message msg = new Message();
		msg.what = MessageHandler.initialiseBillingHandler;
		msg.arg1 = key;
		MessageHandler.ApiHandler.sendMessage(msg);
	}

	
	public void billingFinalise()
	{
		Message msg = new Message();
		msg.what = MessageHandler.finaliseBillingHandler;
		MessageHandler.ApiHandler.sendMessage(msg);
	}

	
	public void billingAddInAppSku( String sku, int isConsumable )
	{
		// add the passed sku (product id) to the list being passed to the system to get the pricing infomation
		Interface.addSkuToInAppList(sku, isConsumable);
	}

	
	public void billingAddSubscriptionSku( String sku )
	{
		// add the passed sku (product id) to the list being passed to the system to get the pricing infomation
		Interface.addSkuToSubscriptionList(sku);
	}

	
	public void billingRestorePurchases(int isMenu)
	{
		isRestoreFromGameMenu = (isMenu == 1);

		VelviviaLib.ResetIAPMessages();

		Message msg = new Message();
		msg.what = MessageHandler.restoreBillingHandler;
		MessageHandler.ApiHandler.sendMessage(msg);
	}
	
	
	public static void onBillingRestorePurchases()
	{
		if (mGoogleBillingImpl == null || !mGoogleBillingImpl.isActive()
		||  mGoogleBillingImpl.isInventoryAsyncInProgress())
			return;

		((Activity) Interface.getContext()).runOnUiThread(new Runnable() { @Override public void run() { mGoogleBillingImpl.queryPurchases(isRestoreFromGameMenu); isRestoreFromGameMenu = false; } });
	}
	
	
	public void billingRestoreOnePurchase(final String sku)
	{
		if (mGoogleBillingImpl == null || !mGoogleBillingImpl.isActive()
		||  mGoogleBillingImpl.isInventoryAsyncInProgress())
			return;

		((Activity) Interface.getContext()).runOnUiThread(new Runnable() { @Override public void run() { mGoogleBillingImpl.queryOnePurchase(sku); } });
	}
	
	
    public void billingOnPurchase(final String sku, final int isSubs)
    {
    	if( mGoogleBillingImpl == null || ! mGoogleBillingImpl.isActive()) return;

		((Activity) Interface.getContext()).runOnUiThread(new Runnable()
		{
			@Override public void run()
			{
				if (isSubs == 1)
					mGoogleBillingImpl.purchase(sku, ITEM_TYPE_SUBS);
				else
					mGoogleBillingImpl.purchase(sku, ITEM_TYPE_INAPP);
			}
		});
    }
    
    
    public void billingOnUpgrade(final String skuNew, final String skuOld)
    {
    	if( mGoogleBillingImpl == null || ! mGoogleBillingImpl.isActive()) return;
		((Activity) Interface.getContext()).runOnUiThread(new Runnable() { @Override public void run() { mGoogleBillingImpl.upgrade(skuNew, skuOld); } });
    }
    
    
    public void billingConsumePurchase(final String sku)
    {
    	if( mGoogleBillingImpl == null || ! mGoogleBillingImpl.isActive()) return;
		((Activity) Interface.getContext()).runOnUiThread(new Runnable() { @Override public void run() { mGoogleBillingImpl.consumeLastPurchase(sku); } });
    }
    
    
    public void billingConsumeAllPurchases()
    {
    	if( mGoogleBillingImpl == null || ! mGoogleBillingImpl.isActive()) return;
		((Activity) Interface.getContext()).runOnUiThread(new Runnable() { @Override public void run() { mGoogleBillingImpl.consumeAllPurchases(); } });
    }
    
    
	public void billingConsumeVerified()
	{
	}
	
	
	public void billingQuerySkuDetails()
	{
		Message msg = new Message();
		msg.what = MessageHandler.querySkuDetailsBillingHandler;
		MessageHandler.ApiHandler.sendMessage(msg);
	}
    
    
	public static void onBillingQuerySkuDetails()
	{
		if (mGoogleBillingImpl == null || !mGoogleBillingImpl.isActive()
		||  mGoogleBillingImpl.isInventoryAsyncInProgress())
			return;

		((Activity) Interface.getContext()).runOnUiThread(new Runnable() { @Override public void run() { mGoogleBillingImpl.querySkus(); } });
	}
	
	
	public void queryPurchases()
	{
		Message msg = new Message();
		msg.what = MessageHandler.queryPurchasesHandler;
		MessageHandler.ApiHandler.sendMessage(msg);
	}
	
	
	public static void onQueryPurchases()
	{
		if (mGoogleBillingImpl == null || !mGoogleBillingImpl.isActive()
		||  mGoogleBillingImpl.isInventoryAsyncInProgress())
			return;

		((Activity) Interface.getContext()).runOnUiThread(new Runnable() { @Override public void run() { mGoogleBillingImpl.queryPurchases(false); } });
	}


	//////////////////////////////////////////////////////////////////////////////////
	// returns the availability of and IN APP STORE

	public static boolean IsStoreActive()
	{
		return mGoogleBillingImpl == null ? false : mGoogleBillingImpl.isActive();
	}
}
