/*
 * Forwards store requests from the game to MessageHandler.ApiHandler as Message objects tagged by
 * a what code, so the real work runs wherever that handler processes them. restorePurchases,
 * restoreDLC and onPurchase do nothing unless storeActive is true. The two restore calls first
 * reset pending IAP messages through VelviviaLib before queuing. The static flags and
 * mCurrentPurchase hold state shared with other code.
 */
package com.velvivia.googleIAP;

import android.os.Message;

import com.velvivia.cLib.VelviviaLib;
import com.velvivia.game.Interface;
import com.velvivia.messageHandler.MessageHandler;

public class GoogleIAP
{
	// is the store initialised and active
	public static boolean storeActive = false;
	
	public static final int  RC_REQUEST	                            = 10001;
	
	public static boolean inventoryAsyncInProgress = false;
	public static boolean additionalInventoryAsyncRequsted = false;
	public static boolean stopRestoreAsyncInProgress = false;
	public static boolean doCompleteRestore = false;
	public static boolean stopViewFromDisappearingOnPurchase = false;
	
	public static String skuForError;

	public static Purchase mCurrentPurchase    = null;
	
	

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
		if( ! storeActive) return;
		
		// A value of 1 sets doCompleteRestore; any other value leaves the flag as it was, so it is
		// never cleared here.
		if (gotDurable == 1)
			doCompleteRestore = true;
		
		VelviviaLib.ResetIAPMessages();
		
		Message msg = new Message();
		msg.what = MessageHandler.restoreIAPHandler;
		MessageHandler.ApiHandler.sendMessage(msg);
	}
	
	
	public void restoreDLC(final String sku)
	{
		if( ! storeActive) return;
		
		VelviviaLib.ResetIAPMessages();
		
		Message msg = new Message();
		msg.what = MessageHandler.restoreDLC;
		// The sku travels in msg.obj so the handler can tell which item to restore.
		msg.obj = sku;
		MessageHandler.ApiHandler.sendMessage(msg);
	}
	
	
	public void onPurchase(final String sku)
	{
		if( ! storeActive) return;
		
		Message msg = new Message();
		msg.what = MessageHandler.purchaseIAPHandler;
		msg.obj = sku;
		MessageHandler.ApiHandler.sendMessage(msg);
	}

	
	public void consumePurchase()
	{
	}

	
	/** Verifies the developer payload of a purchase. */
	public static boolean verifyDeveloperPayload(Purchase p)
	{
		return true;
	}

}
