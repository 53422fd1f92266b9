/*
 * Connects to Google Play Billing and drives every store task through one object: it loads product
 * details for the SKU lists that Interface supplies, launches purchase and subscription-upgrade
 * flows, queries owned purchases to restore them, and consumes or acknowledges them, reporting
 * each outcome to VelviviaLib. Work runs through the library's async callbacks, and most of them
 * land back on this instance's listener methods. mIsPurchasing decides whether a product-details
 * answer launches a buy or fills the store, and it blocks restore queries while it is set.
 * nQueryingPurchases counts outstanding owned-purchase queries. mCurrentPurchaseList and
 * mCurrentTypeList hold purchases waiting to be consumed or acknowledged, together with their
 * product types.
 */
package com.velvivia.googleIAP;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.velvivia.cLib.VelviviaLib;
import com.velvivia.game.Interface;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * A single instance serves as the listener for purchase updates, product details, consume and
 * acknowledge results, and reports every outcome through VelviviaLib.
 */
public class GoogleBillingImpl implements PurchasesUpdatedListener, ProductDetailsResponseListener, ConsumeResponseListener, AcknowledgePurchaseResponseListener
{
	//native game id's
	public static final int GAME_ID_TRUE_STAKE = 0;
	/**
	 * Only GAME_ID_TRUE_STAKE is ever compared against mGameId in this class, so every other id,
	 * these two included, takes the same branches.
	 */
	public static final int GAME_ID_JCS2 = 1;
	public static final int GAME_ID_TRUE_SURF = 2;
	
	
	/**
	 * This class only ever clears this flag, in onProductDetailsResponse and in its upgrade
	 * callback. isInventoryAsyncInProgress reads it.
	 */
	public static boolean inventoryAsyncInProgress = false;
	/**
	 * Each queryPurchasesAsync started by queryPurchases or queryOnePurchase adds one here, and
	 * its callback subtracts one after processing. While the count is above zero, new restore
	 * queries return at once. queryPurchases raises it to 2, because it starts two queries.
	 */
	public static int nQueryingPurchases = 0;
	/**
	 * Both static listeners are set to the instance in initialize. They receive the acknowledge
	 * results for the GAME_ID_TRUE_STAKE paths that do not pass this directly.
	 */
	private static AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener;
	private static ConsumeResponseListener consumeResponseListener;
	
	private BillingClient mBillingClient;
	private Context mContext;
	private String mCurrentSku; // last SKU selected for purchase
	private String mCurrentType; // type of the last purchase ("inapp" or "subs")
	/**
	 * Subscription whose owned purchase token is replaced when the upgrade flow launches in
	 * onProductDetailsResponse.
	 */
	private String mUpgradeFromSku;
	/**
	 * Set true when setup finishes, whatever response code it reports. Cleared when the service
	 * disconnects.
	 */
	private boolean mActive = false;
	/**
	 * Index i here pairs with index i in mCurrentTypeList, so entries must always be added and
	 * removed in both lists together.
	 */
	private List<Purchase> mCurrentPurchaseList = new ArrayList<Purchase>();
	private List<String> mCurrentTypeList = new ArrayList<String>();
	/**
	 * Set by purchase and upgrade. It is cleared by a failure report or by a consume or
	 * acknowledge response, so a successful purchase keeps it true until consumeLastPurchase or
	 * consumeAllPurchases gets an answer.
	 */
	private boolean mIsPurchasing = false ;
	private boolean mIsUpgrade = false ;
	/**
	 * Set by any query callback that finds something to report. The final callback calls
	 * billingNothingToRestore when it is still false.
	 */
	private boolean bSomethingToRestore = false ;
	/**
	 * Count of auto-renewing subscriptions found by the last queryPurchases, sent to VelviviaLib
	 * even when zero.
	 */
	private int mActiveSubscriptionPurchaseCount = 0 ;
	private int mGameId = 0;
	/**
	 * Product ids of acknowledged in-app purchases already sent to verifyNewFlow. Without it, each
	 * queryPurchases would send them again; queryPurchases(true) empties it.
	 */
	private List<String> mCurrentVerifiedList = new ArrayList<String>();
	
	public boolean isActive() {
		return mActive;
	}

	public boolean isInventoryAsyncInProgress() {
		return inventoryAsyncInProgress;
	}
	
	/**
	 * The setup callback reads mGameId to decide whether to query SKUs on connect, so set it
	 * before initialize.
	 */
	public void setGameId(int gameId) {
		mGameId = gameId;
	}

	/**
	 * Builds the client with this object as the purchases listener and pending purchases enabled,
	 * then starts the connection. The Context kept here is later cast to Activity to launch
	 * purchase flows.
	 */
	public void
    initialize(Context context)
    {
    	mContext = context;

    	mBillingClient = BillingClient
                .newBuilder(mContext)
                .enablePendingPurchases()
                .setListener(this).build();

        mBillingClient.startConnection(new BillingClientStateListener() {
        	@Override
        	public void onBillingSetupFinished(BillingResult billingResult) {
        		mActive = true;
				VelviviaLib.initStore(true);
				// GAME_ID_TRUE_STAKE does not load products on connect. Every other game fetches
				// them at once, and that answer then chains into queryPurchases.
				if(mGameId != GAME_ID_TRUE_STAKE) {
					querySkus();
				}
        	}
        	@Override
        	public void onBillingServiceDisconnected() {
				// No reconnect is attempted here. Only mActive reflects the loss.
				mActive = false;
        	}			
		});
        
        // These static fields end up pointing at the most recently initialized instance.
        acknowledgePurchaseResponseListener = this;
        consumeResponseListener = this;
    }

    /**
     * Sends up to two product-detail queries, one per product type, and both answers land in
     * onProductDetailsResponse. With mIsPurchasing false, each answer fills the store and then
     * calls queryPurchases(false). The second call returns early if the first one's queries are
     * still pending. The whole method is skipped during a purchase, because answers then go to the
     * buy path instead.
     */
    public void
    querySkus()
    {
    	if (!mIsPurchasing) {
    		// Clearing the upgrade flag makes the response handler end with inventory cleanup and
    		// a restore query.
    		mIsUpgrade = false;
    		
    		ArrayList <QueryProductDetailsParams.Product> productList = new ArrayList <QueryProductDetailsParams.Product>() ;
    		
    		// get all of the inapp skus
    		List<String> inAppSkus = Interface.getSkuList(BillingClient.ProductType.INAPP);
    		int nSkus = inAppSkus.size();
    		// An empty SKU list sends no query, so no callback follows for that type.
    		if (nSkus > 0) {
    			for (int i = 0 ; i < nSkus ; i++) {
    				productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(inAppSkus.get(i)).setProductType(BillingClient.ProductType.INAPP).build());
    			}
    			QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(productList).build();
    			mBillingClient.queryProductDetailsAsync(params,this);
    		}
    		
    		// get all of the subscription skus
    		List<String> subsSkus = Interface.getSkuList(BillingClient.ProductType.SUBS);
    		nSkus = subsSkus.size();
    		if (nSkus > 0) {
    			// Removes the in-app entries so the subscription query lists only subscription
    			// ids.
    			productList.clear();
    			for (int i = 0 ; i < nSkus ; i++) {
    				productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(subsSkus.get(i)).setProductType(BillingClient.ProductType.SUBS).build());
    			}
    			QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(productList).build();
    			mBillingClient.queryProductDetailsAsync(params,this);
    		}
    	}
    }
    
    /**
     * Records the SKU and type and asks for its product details. The buy flow itself launches in
     * onProductDetailsResponse once the returned id equals mCurrentSku.
     */
    public void purchase(String sku, String ptype)
    {
    	mIsPurchasing = true;
    	mIsUpgrade = false;
    	
    	mCurrentType = ptype;
    	mCurrentSku = sku;
    	
		ArrayList <QueryProductDetailsParams.Product> productList = new ArrayList <QueryProductDetailsParams.Product>() ;
		
		// Any ptype other than INAPP is queried as a subscription.
		if (ptype.equals(BillingClient.ProductType.INAPP)) {
			productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(sku).setProductType(BillingClient.ProductType.INAPP).build());
		} else {
			productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(sku).setProductType(BillingClient.ProductType.SUBS).build());
		}

		QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(productList).build();
		mBillingClient.queryProductDetailsAsync(params,this);
    }
    
    /**
     * Like purchase, except that the response handler first looks up the owned subscription for
     * oldSKUSub, because its purchase token is needed to replace it.
     */
    public void upgrade(String newSKUSub, String oldSKUSub)
    {
    	mIsPurchasing = true;
    	mIsUpgrade = true;
    	
    	mCurrentType = BillingClient.ProductType.SUBS;
    	mCurrentSku = newSKUSub;
    	mUpgradeFromSku = oldSKUSub;
    	
		ArrayList <QueryProductDetailsParams.Product> productList = new ArrayList <QueryProductDetailsParams.Product>() ;
		productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(newSKUSub).setProductType(BillingClient.ProductType.SUBS).build());

		QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(productList).build();
		mBillingClient.queryProductDetailsAsync(params,this);
    }
    
    /**
     * Handles the first stored purchase whose products include sku, then stops, whether or not it
     * was processed. Subscriptions are acknowledged only if they are not yet acknowledged. In-app
     * items are acknowledged rather than consumed for GAME_ID_TRUE_STAKE products outside the new
     * IAP list, which leaves them owned; all other in-app items are consumed. For example, with [A
     * inapp, B subs] and B already acknowledged, consumeLastPurchase("B") makes no billing call
     * and leaves [A]. mIsPurchasing then stays as it was, since only the response callbacks clear
     * it.
     */
    public void consumeLastPurchase(String sku)
    {
    	int nPurchases = mCurrentPurchaseList.size();
		for(int i = 0 ; i < nPurchases ; i++) {
			Purchase p = mCurrentPurchaseList.get(i);
			List<String> products = p.getProducts();
			if ((p != null) && (products != null) && (products.contains(sku))) {
				if(p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
					// Since it has been purchased, need to consume it
					
					// If it is a subscription it cannot be consumed
					if(mCurrentTypeList.get(i).equals(BillingClient.ProductType.SUBS)) {
						if(!p.isAcknowledged()) // Only need to notify google if it isnt acknowledged
						{
							AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(p.getPurchaseToken()).build();
							mBillingClient.acknowledgePurchase(params, this);
						}
					} else {
						String token = p.getPurchaseToken();
						if(mGameId == GAME_ID_TRUE_STAKE && !Interface.isInNewIAPList(sku))
						{
							AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(p.getPurchaseToken()).build();
							mBillingClient.acknowledgePurchase(params, acknowledgePurchaseResponseListener);
						} else {
						
							ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(token).build();
							mBillingClient.consumeAsync(consumeParams, this);
						}
					}
					
					// remove it from the arrays as we have now processed this one
					mCurrentPurchaseList.remove(i);
					// Removing while iterating is fine because the loop breaks right after.
					mCurrentTypeList.remove(i);
				}
				break;
			}
		}
    }
    
    /**
     * Same consume-or-acknowledge rules as consumeLastPurchase, but the loop breaks after the
     * first non-null entry, so each call handles at most that one purchase. If it is not
     * PURCHASED, it stays at the front and later entries are not reached.
     */
    public void consumeAllPurchases() {
    	int nPurchases = mCurrentPurchaseList.size();
		for(int i = 0 ; i < nPurchases ; i++) {
			Purchase p = mCurrentPurchaseList.get(i);
			if(p != null) {
				if(p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
					// Since it has been purchased, need to consume it
					
					// If it is a subscription it cannot be consumed
					if(mCurrentTypeList.get(i).equals(BillingClient.ProductType.SUBS)) {
						if(!p.isAcknowledged()) // Only need to notify google if it isnt acknowledged
						{
							AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(p.getPurchaseToken()).build();
							mBillingClient.acknowledgePurchase(params, this);
						}
					} else {
						String token = p.getPurchaseToken();
						// The new-IAP check uses the purchase's first product id, where
						// consumeLastPurchase uses the caller's sku.
						if (mGameId == GAME_ID_TRUE_STAKE && !Interface.isInNewIAPList(p.getProducts().get(0))) {
							AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(p.getPurchaseToken()).build();
							mBillingClient.acknowledgePurchase(params, acknowledgePurchaseResponseListener);
						} else {
							ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(token).build();
							mBillingClient.consumeAsync(consumeParams, this);
						}
					}
							
					// remove it from the arrays as we have now processed this one
					mCurrentPurchaseList.remove(i);
					mCurrentTypeList.remove(i);
				}
				break;
			}
		}
    }
    
    /**
     * Starts two queries, one for in-app items and one for subscriptions, and counts both in
     * nQueryingPurchases. Unacknowledged purchases found are sent for verification, and for most
     * games they are stored for later consumption. The subscription callback reports the active
     * count and whether nothing was found.
     */
    public void queryPurchases(boolean bClearList)
    {
    	if ((nQueryingPurchases > 0)||(mIsPurchasing)) {
    		// As it is asynchronous and we can have both inapp and subs queries outstanding,
    		// we need to check and make sure there is none outstanding
    		return ;
    	}
    	
    	if (bClearList) {
    		mCurrentVerifiedList.clear();
    	}
    	
    	// Reset once for both queries. Only the subscription callback checks it, so in-app
    	// findings count only if the in-app callback has already run.
    	bSomethingToRestore = false;
    	nQueryingPurchases++;
    	mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), new PurchasesResponseListener() {
    		public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchaseList) {
				if((purchaseList != null) && (purchaseList.size() > 0)) {
					for(Purchase p : purchaseList) {
						if(p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
							// For GAME_ID_TRUE_STAKE, acknowledged in-app purchases are reported
							// once per product id. Other games ignore acknowledged in-app
							// purchases entirely.
							if(p.isAcknowledged()) {
								if (mGameId == GAME_ID_TRUE_STAKE) {
									String prodId = p.getProducts().get(0);
	
									if (!mCurrentVerifiedList.contains(prodId)) {
										mCurrentVerifiedList.add(prodId);
										// Products outside the new IAP list send the purchase
										// token and package name. New-list products send the
										// original JSON and the signature, URL-encoded so that
										// '+', '/' and '=' become percent escapes.
										if (!Interface.isInNewIAPList(prodId)) {
											VelviviaLib.verifyNewFlow(prodId, p.getPurchaseToken(), p.getPackageName(), 0);
										} else {
											try {
												VelviviaLib.verifyNewFlow(prodId, p.getOriginalJson(), URLEncoder.encode(p.getSignature(), "UTF-8"), 0);
											} catch (UnsupportedEncodingException e) {
												// UTF-8 is always available
											}	
										}
									}
								}
							} else {
								// Unacknowledged purchases are still owed an acknowledgement or
								// consumption. For games other than GAME_ID_TRUE_STAKE, they are
								// queued in the parallel lists and their receipt is sent for
								// verification.
								List<String> products = p.getProducts();
								if(mGameId != GAME_ID_TRUE_STAKE) {
									mCurrentPurchaseList.add(p);
									mCurrentTypeList.add(BillingClient.ProductType.INAPP);
									VelviviaLib.billingVerifyReceipt(products.get(0), p.getPurchaseToken(), p.getPackageName(), 0);
									bSomethingToRestore = true;
								} else {
									String singleProdId = products.get(0);
									if (!Interface.isInNewIAPList(singleProdId)) {
										// Older GAME_ID_TRUE_STAKE products are checked locally
										// against the public key and acknowledged at once. They
										// never enter the parallel lists, and a failed check
										// reports nothing.
										if(Security.verifyPurchase(Interface.base64EncodedPublicKey, p.getOriginalJson(), p.getSignature()))
										{
											bSomethingToRestore = true;
											// Not verified through the server, so just acknowledge the purchase here
											AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(p.getPurchaseToken()).build();
											mBillingClient.acknowledgePurchase(params, acknowledgePurchaseResponseListener);
										}
									} else {
										try {
											VelviviaLib.verifyNewFlow(singleProdId, p.getOriginalJson(), URLEncoder.encode(p.getSignature(), "UTF-8"), 0);
											bSomethingToRestore = true;
										} catch (UnsupportedEncodingException e) {
											// UTF-8 is always available
										}
									}
								}
							}
						}
					}
				}
				// Decremented only after the loop, so a new query cannot start while this pass is
				// still running. allPurchaseReceiptsProcessed follows the in-app pass whatever the
				// subscription pass is doing.
				--nQueryingPurchases;
				if (mGameId == GAME_ID_TRUE_STAKE) {
					VelviviaLib.allPurchaseReceiptsProcessed();
				}
    		}
    	});
        // Reset outside the callback, before the subscription query starts counting.
        mActiveSubscriptionPurchaseCount = 0;
    	nQueryingPurchases++;
        // and now get the subscription ones
    	mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(), new PurchasesResponseListener() {
    		public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchaseList) {
				if((purchaseList != null) && (purchaseList.size() > 0)) {
					for(Purchase p : purchaseList) {
						if(p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
							// Only auto-renewing subscriptions are restored and counted. A
							// PURCHASED subscription that is not renewing is skipped.
							if(p.isAutoRenewing()) {
								mCurrentPurchaseList.add(p);
								mCurrentTypeList.add(BillingClient.ProductType.SUBS);
								bSomethingToRestore = true;
								mActiveSubscriptionPurchaseCount++;
								List<String> products = p.getProducts();
								if(mGameId == GAME_ID_TRUE_STAKE) {
									VelviviaLib.verifyNewFlow(products.get(0), p.getPurchaseToken(), p.getPackageName(), 0);
								} else {
									VelviviaLib.billingVerifyReceipt(products.get(0), p.getPurchaseToken(), p.getPackageName(), 0);
								}	
							}
						}
					}
				}
				
				// Only this callback reports an empty restore, so it covers the in-app pass only
				// if that pass finished first.
				if (!bSomethingToRestore) {
					VelviviaLib.billingNothingToRestore();
				}
				
				VelviviaLib.billingSetSubscriptionPurchaseCount(mActiveSubscriptionPurchaseCount);
				--nQueryingPurchases;
			}
		});
    }
    
    /**
     * Restores one SKU. Interface.isSubscription picks which single query to send, and that query
     * adds one to nQueryingPurchases and its callback removes it.
     */
    public void queryOnePurchase(String skuToQuery)
    {
    	if ((nQueryingPurchases > 0)||(mIsPurchasing)) {
    		// As it is asynchronous and we can have both inapp and subs queries outstanding,
    		// we need to check and make sure there is none outstanding
    		return ;
    	}
    	
    	nQueryingPurchases++;
    	bSomethingToRestore = false;
    	
    	boolean bIsSubscription = Interface.isSubscription(skuToQuery);
    	
    	if (bIsSubscription) {
    		// The callback reports when the restore could not find anything.
        	mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(), new PurchasesResponseListener() {
        		public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchaseList) {
    				if((purchaseList != null) && (purchaseList.size() > 0)) {
    					for(Purchase p : purchaseList) {
    						// Matches any purchase whose product list contains the SKU, not just
    						// its first product.
    						if (p.getProducts().contains(skuToQuery)) {
    							if(p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
    								mCurrentPurchaseList.add(p);
    								mCurrentTypeList.add(BillingClient.ProductType.SUBS);
    								bSomethingToRestore = true;
    								if(mGameId == GAME_ID_TRUE_STAKE) {
    									VelviviaLib.verifyNewFlow(skuToQuery, p.getPurchaseToken(), p.getPackageName(), 0);
    								} else {
    									VelviviaLib.billingVerifyReceipt(skuToQuery, p.getPurchaseToken(), p.getPackageName(), 0);
    								}	
    							}
    						}
						}
    				}
					
					// The counter drops before the report, so a restore started from
					// billingNothingToRestore is not blocked.
					--nQueryingPurchases;
    				if (!bSomethingToRestore) {
    					VelviviaLib.billingNothingToRestore();
    				}
    			}
    		});
    	} else {
    		// The callback reports when the restore could not find anything.
    		mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), new PurchasesResponseListener() {
    			public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchaseList) {
    				if((purchaseList != null) && (purchaseList.size() > 0)) {
    					for(Purchase p : purchaseList) {
    						if (p.getProducts().contains(skuToQuery)) {
    							if(p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
    								// Acknowledged in-app purchases are skipped here, so they
    								// alone lead to billingNothingToRestore.
    								if(!p.isAcknowledged()) {
    									mCurrentPurchaseList.add(p);
    									mCurrentTypeList.add(BillingClient.ProductType.INAPP);
    									if(mGameId == GAME_ID_TRUE_STAKE) {
											// If encoding threw, bSomethingToRestore stays false
											// and the callback reports nothing to restore.
											try {
												VelviviaLib.verifyNewFlow(skuToQuery, p.getOriginalJson(), URLEncoder.encode(p.getSignature(), "UTF-8"), 0);
												bSomethingToRestore = true;
											} catch (UnsupportedEncodingException e) {
												// UTF-8 is always available
											}	
    									} else {
    										VelviviaLib.billingVerifyReceipt(skuToQuery, p.getPurchaseToken(), p.getPackageName(), 0);
    										bSomethingToRestore = true;
    									}	
    								}
    							}
    						}
						}
    				}
					
					--nQueryingPurchases;
    				if (!bSomethingToRestore) {
    					VelviviaLib.billingNothingToRestore();
    				}
    			}
    		});
    	}
    }
    
    
	// PurchasesUpdatedListener implementation
    @Override
    public
    void
    onPurchasesUpdated(BillingResult result, List<Purchase> purchases)
    {
		// On OK, each PURCHASED entry is queued with mCurrentType, the type of the last requested
		// purchase rather than one read from the purchase, and success is reported while
		// mIsPurchasing stays true until the consume or acknowledge answer. Pending and other
		// states are reported as failures for mCurrentSku.
		if(result.getResponseCode() == BillingClient.BillingResponseCode.OK){
			if(purchases != null) {
				for (Purchase p : purchases) {
					List<String> products = p.getProducts();
					// Multi-product purchases are reported under their first product id only.
					String singleProdId = products.get(0);
					if(p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
						// note the purchase so we can consume it later.
						mCurrentPurchaseList.add(p);
						mCurrentTypeList.add(mCurrentType);
						
						if(mGameId == GAME_ID_TRUE_STAKE) {
							if (Interface.isInNewIAPList(singleProdId)) {
								// New-list GAME_ID_TRUE_STAKE subscriptions also set the
								// subscription count to 1 before the same success call the other
								// branches make.
								if (Interface.isSubscription(singleProdId)) {
									VelviviaLib.billingSetSubscriptionPurchaseCount(1);
									VelviviaLib.purchaseNewFlowSuccess(singleProdId, p.getPurchaseToken(), p.getPackageName(), 0);
								} else {
									VelviviaLib.purchaseNewFlowSuccess(singleProdId, p.getPurchaseToken(), p.getPackageName(), 0);
								}
							} else {
								VelviviaLib.purchaseNewFlowSuccess(singleProdId, p.getPurchaseToken(), p.getPackageName(), 0);
							}
						} else {
							VelviviaLib.billingPurchaseSuccess(singleProdId, p.getPurchaseToken(), p.getPackageName(), 0);
						}
					} else if(p.getPurchaseState() == Purchase.PurchaseState.PENDING) {
						// A pending purchase is reported as a failure carrying the OK response
						// code, and the purchase state is cleared.
						VelviviaLib.purchaseFail(mCurrentSku, result.getResponseCode());
						mIsPurchasing = false;
						continue;
					} else {
						VelviviaLib.purchaseFail(mCurrentSku, result.getResponseCode());
						mIsPurchasing = false;
						continue;
					}

				}
			}
			// no purchase list returned
			else {
				// With an OK code and no purchase list, GAME_ID_TRUE_STAKE gets no failure report,
				// though the purchase state is still cleared.
				if(mGameId != GAME_ID_TRUE_STAKE) {
					VelviviaLib.purchaseFail(mCurrentSku, result.getResponseCode());
				}
 				mIsPurchasing = false;
 				mCurrentSku = "";
			}
		}
		else {
			// On an error code, each returned purchase fails under its first product id. Without a
			// list, mCurrentSku is used instead.
			if(purchases != null) {
				for (Purchase p : purchases) {
					List<String> products = p.getProducts();
					String singleProdId = products.get(0);
					VelviviaLib.purchaseFail(singleProdId, result.getResponseCode());
				}
			} else {
				VelviviaLib.purchaseFail(mCurrentSku, result.getResponseCode());
			}
			mCurrentSku = "";
			mIsPurchasing = false;
		}
    }
    
	//ProductDetailsResponseListener implementation
    @Override
    public
    void
    onProductDetailsResponse(BillingResult result, List<ProductDetails> detailsList)
    {
		// Serves two callers. During a purchase, only details whose id equals mCurrentSku are
		// used, to launch a flow, and all others are ignored. Otherwise every product fills the
		// store. After any non-upgrade answer, inventory state is cleared and a restore query
		// follows unless a purchase is in progress.
		if(result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
			for (ProductDetails pd : detailsList) {
				if (mIsPurchasing) {
					if (pd.getProductId().equals(mCurrentSku)) {
						if (mIsUpgrade) {
							// An upgrade needs the old subscription's purchase token, so owned
							// subscriptions are fetched and the one whose first product equals
							// mUpgradeFromSku is replaced.
							mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(), new PurchasesResponseListener() {
								public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchaseList) {
									boolean bFound = false;
									if ((purchaseList != null) && (purchaseList.size() > 0)) {
										for (Purchase p : purchaseList) {
											List<String> products = p.getProducts();
											String singleProdId = products.get(0);
											if (singleProdId.equals(mUpgradeFromSku)) {
												// make the buy call
												List<ProductDetails.SubscriptionOfferDetails> offerDetails = pd.getSubscriptionOfferDetails();
												// The first offer returned is used, and its token is
												// required for a subscription flow.
												ProductDetails.SubscriptionOfferDetails sod = offerDetails.get(0);

												List<BillingFlowParams.ProductDetailsParams> productDetailsParamList = new ArrayList<BillingFlowParams.ProductDetailsParams>();
												BillingFlowParams.ProductDetailsParams pdp =
														BillingFlowParams.ProductDetailsParams.newBuilder()
																// retrieve a value for "productDetails" by calling queryProductDetailsAsync()
																.setProductDetails(pd)
																// to get an offer token, call ProductDetails.getSubscriptionOfferDetails()
																// for a list of offers that are available to the user
																.setOfferToken(sod.getOfferToken())
																.build();
												productDetailsParamList.add(pdp);

												String oldToken = p.getPurchaseToken();


												BillingFlowParams flowParams = BillingFlowParams.newBuilder()
														.setProductDetailsParamsList(productDetailsParamList)
														.setSubscriptionUpdateParams(
																BillingFlowParams.SubscriptionUpdateParams.newBuilder()
																		.setOldPurchaseToken(oldToken)
																		.setSubscriptionReplacementMode(BillingFlowParams.SubscriptionUpdateParams.ReplacementMode.WITHOUT_PRORATION)
																		.build())
														.build();

												// launchBillingFlow needs an Activity, so initialize
												// must have been given one or this cast throws
												// ClassCastException.
												mBillingClient.launchBillingFlow((Activity) mContext, flowParams);

												bFound = true;
											}
										}
									}
									// With no owned subscription to replace, the upgrade fails
									// with an empty SKU and ERROR.
									if (!bFound) {
										VelviviaLib.purchaseFail("", BillingClient.BillingResponseCode.ERROR);
										mIsPurchasing = false;
									}
									// The block at the end of the outer method skips upgrades, so
									// this callback clears the flag itself.
									inventoryAsyncInProgress = false;
								}
							});
						} else {
							List<BillingFlowParams.ProductDetailsParams> productDetailsParamList = new ArrayList<BillingFlowParams.ProductDetailsParams>();
							BillingFlowParams.ProductDetailsParams pdp;

							// Subscriptions need an offer token. In-app products are bought from
							// their details alone.
							if(pd.getProductType().equals(BillingClient.ProductType.SUBS)) {
								List<ProductDetails.SubscriptionOfferDetails> offerDetails = pd.getSubscriptionOfferDetails();
								ProductDetails.SubscriptionOfferDetails sod = offerDetails.get(0);
								pdp = BillingFlowParams.ProductDetailsParams.newBuilder()
										// retrieve a value for "productDetails" by calling queryProductDetailsAsync()
										.setProductDetails(pd)
										// to get an offer token, call ProductDetails.getSubscriptionOfferDetails()
										// for a list of offers that are available to the user
										.setOfferToken(sod.getOfferToken())
										.build();
							} else {
								pdp = BillingFlowParams.ProductDetailsParams.newBuilder()
										// retrieve a value for "productDetails" by calling queryProductDetailsAsync()
										.setProductDetails(pd)
										.build();
							}

							productDetailsParamList.add(pdp);
							BillingFlowParams flowParams = BillingFlowParams.newBuilder()
									.setProductDetailsParamsList(productDetailsParamList)
									.build();

							mBillingClient.launchBillingFlow((Activity) mContext, flowParams);
						}
					}
				}
				else{
					// Store population. GAME_ID_TRUE_STAKE gets title, description and formatted
					// price. Other games also get the price in micros cast to int, so 4.99 arrives
					// as 4990000.
					boolean bIsSubscription =pd.getProductType().equals(BillingClient.ProductType.SUBS);
					if(mGameId == GAME_ID_TRUE_STAKE) {
						if (bIsSubscription) {
							List<ProductDetails.SubscriptionOfferDetails> offerDetails = pd.getSubscriptionOfferDetails();
							ProductDetails.SubscriptionOfferDetails sod = offerDetails.get(0);
							if (sod != null) {
								// For subscriptions, the price shown is that of the first pricing
								// phase of the first offer.
								List<ProductDetails.PricingPhase> pps = sod.getPricingPhases().getPricingPhaseList();
								ProductDetails.PricingPhase pp = pps.get(0);
								VelviviaLib.populateStore(pd.getProductId(), pd.getTitle(), pd.getDescription(), pp.getFormattedPrice());
							}
						} else {
							VelviviaLib.populateStore(pd.getProductId(), pd.getTitle(), pd.getDescription(), pd.getOneTimePurchaseOfferDetails().getFormattedPrice());
						}
					} else {
						if (bIsSubscription) {
							List<ProductDetails.SubscriptionOfferDetails> offerDetails = pd.getSubscriptionOfferDetails();
							ProductDetails.SubscriptionOfferDetails sod = offerDetails.get(0);
							if (sod != null) {
								List<ProductDetails.PricingPhase> pps = sod.getPricingPhases().getPricingPhaseList();
								ProductDetails.PricingPhase pp = pps.get(0);
								VelviviaLib.updateSku(pd.getProductId(), pd.getTitle(), pd.getDescription(), pp.getFormattedPrice(), (int)pp.getPriceAmountMicros(), bIsSubscription);
							}
						} else {
							VelviviaLib.updateSku(pd.getProductId(), pd.getTitle(), pd.getDescription(), pd.getOneTimePurchaseOfferDetails().getFormattedPrice(), (int)pd.getOneTimePurchaseOfferDetails().getPriceAmountMicros(), bIsSubscription);
						}
					}
				}

			}
			// Sent once per successful answer, so a querySkus with both lists non-empty triggers
			// it twice.
			if (mGameId == GAME_ID_TRUE_STAKE && !mIsPurchasing && !mIsUpgrade) {
				VelviviaLib.VerifyCompleted();
			}
		} else {
			// Only purchase failures are reported. A failed store query is silent, yet still leads
			// to the restore query below.
			if (mIsPurchasing) {
				VelviviaLib.purchaseFail("", result.getResponseCode());
				mIsPurchasing = false;
			}
		}
		if(false == mIsUpgrade) {
			inventoryAsyncInProgress = false;
	    	// A launched buy leaves mIsPurchasing true, so no restore runs in the middle of a
	    	// purchase.
	    	if (!mIsPurchasing) {
	    		queryPurchases(false);
	    	}
		}
    }

    
	// ConsumeResponseListener implementation
    @Override
    public
    void
    onConsumeResponse(BillingResult result, String purchaseToken)
    {
		// Only success is logged. In both cases the purchase in progress ends.
		if(result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
				Log.d("GoogleBillingImpl", "--------- onConsumeResponse DONE : " + purchaseToken);
		}
    	mIsPurchasing = false;
    }
    
	// AcknowledgePurchaseResponseListener implementation
    @Override
    public
    void
    onAcknowledgePurchaseResponse(BillingResult result)
    {
    	// Clears the purchase state whatever the result code, just as onConsumeResponse does.
    	mIsPurchasing = false;
    }
    
}
