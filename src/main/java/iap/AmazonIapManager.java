/*
 * Handles in-app purchases through the Amazon IAP client. All state lives in static fields, and
 * initState must create them before any other method runs. initialize blocks to fetch user data,
 * sets purchaseDataReady so that waiters in getProducts and the update thread can go on, loads the
 * comma-separated "sku---cancelMillis" list from preferences, and may refetch and replay purchase
 * updates. processReceipts turns receipts into cached ReceiptRecords, reports fulfillment, and
 * records subscriptions in activeSubscriptions, the per-SKU subscription preference file and the
 * stored list. Asynchronous store callbacks become blocking calls: each callback sets a
 * one-element boolean array that sleepLoop polls.
 */
package iap;

import android.content.Context;
import android.content.SharedPreferences;

import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

import agent.AgentConfig;
import analytics.Analytics;
import config.Config;
import lifecycle.GameLifecycleListener;
import util.AppUtils;
import util.PreferenceStore;
import util.EventList;
import events.EventParams;
import app.core.ObjectMap;

public class AmazonIapManager implements GameLifecycleListener {
	public static boolean testMode;

	/**
	 * Set by onPause only while a resume is requested. onResume does its work only when this is
	 * set, then clears it.
	 */
	public boolean pausedByApp;
	/**
	 * Replaced by a fresh store on each fetchUserDataAndWait call. Its user id is copied into
	 * every receipt and subscription JSON written here.
	 */
	public static UserDataStore userDataHolder;
	/**
	 * Maps a subscription term SKU to its parent SKU. It is filled from live receipts and from
	 * stored subscription JSON, and getReceiptForSku consults it first.
	 */
	public static ObjectMap termSkuMap;
	public static boolean resumeRequested;
	public static AmazonIapManager instance;
	/**
	 * Single-slot array so that anonymous threads can change the value. Long.MAX_VALUE in slot 0
	 * marks a pause that onResume has not yet handled.
	 */
	public static long[] resumeTimeouts;
	public static boolean[] sleepFlags;
	public static EventList subscriptionLog;
	/**
	 * Keyed by SKU, holding the ReceiptRecord built from the latest non-canceled receipt for that
	 * SKU.
	 */
	public static ObjectMap receiptCache;
	/**
	 * Keyed by product id. getProducts skips the store request only when every requested SKU is
	 * already here.
	 */
	public static ObjectMap productCache;
	/**
	 * Entries are dropped by SKU once fulfillment has been reported for them.
	 */
	public static ObjectMap pendingReceipts;
	/**
	 * Keyed by SKU with SubscriptionData values. initialize and processReceipts clear it and
	 * rebuild it.
	 */
	public static ObjectMap activeSubscriptions;
	public static IapObserver observer;
	/**
	 * Polled by waitForPurchaseData and the update thread. Only initialize sets it true, and it
	 * does so before loading subscriptions.
	 */
	public static boolean purchaseDataReady;
	/**
	 * When true, subscriptions canceled in the past are still written to the preference file, and
	 * initialize refetches purchase updates even when every stored SKU has its JSON.
	 */
	public static boolean syncCanceled;
	public static boolean hasPendingUpdates;
	/**
	 * Gates the config reload in onResume.
	 */
	public static boolean resumeCheckEnabled;
	public static boolean initializing;

	@Override
	public  void onCreate(Object o) {
	}       

	@Override
	public void onActivityResult(int requestCode, int resultCode, Object data) {
	}

	@Override
	public void onResume(Object data) {
		logIap("On Resume Called......");
		if (!pausedByApp)
			return;
		try{
		// The timeout is reloaded from config on a background thread, with 30000 ms as the
		// default. The thread checks both conditions again because they may change before it runs.
		if (resumeCheckEnabled){
			if (resumeRequested) {
				if (resumeTimeouts[0] == Long.MAX_VALUE) {
					try {
						new Thread(new Runnable() {

							@Override
							public void run() {
								try {
									if (isResumeRequested())
										if (getResumeTimeouts()[0] == Long.MAX_VALUE)
											getResumeTimeouts()[0] = Long.parseLong(Config
													.getValue("onResumeTimeoutForIAPInMillisec", "30000"));

								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}).start();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		pausedByApp = false;
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onPause(Object data) {
		// A pause marks the timeout as pending and flags the manager for onResume only while a
		// resume is requested.
		if (resumeRequested) {
			resumeTimeouts[0] = Long.MAX_VALUE;
			pausedByApp = true;
		}
	}    

	@Override
	public void onDestroy(Object data) {
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onStop() {
	}

	/**
	 * Creates every cache, flag array and the observer, and registers the observer with the IAP
	 * client using the agent's context. Calling it again discards all cached receipts, products
	 * and subscriptions.
	 */
	public static void initState()
	{
		subscriptionLog = new EventList();
		sleepFlags = new boolean[]{false};
		resumeTimeouts = new long[]{90000L};
		instance = new AmazonIapManager();
		resumeRequested = false;
		testMode = false;
		purchaseDataReady = false;
		termSkuMap = new ObjectMap();
		receiptCache = new ObjectMap();
		productCache = new ObjectMap();
		pendingReceipts = new ObjectMap();
		activeSubscriptions = new ObjectMap();
		SubscriptionUtils.reset();
		observer = new IapObserver();
		IapClient.register((Context) AgentConfig.context, observer);
	}
	
	/**
	 * Returns at once. The started thread polls purchaseDataReady every second, then fetches all
	 * purchase updates, processes them and revalidates every stored subscription with advanced
	 * search. The "finished" log is written when the thread starts, not when its work ends.
	 */
	public static Thread startUpdateThread() {
		Thread thread = new Thread(
				new Runnable() {

					@Override public void run() {
						while(!isPurchaseDataReady()) {
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						logIap("updateAllPurchases called");
						List<Receipt> receipts = new ArrayList();
						fetchPurchaseUpdates(receipts);
						processReceipts(receipts);
						try {
							validateSubscriptions("",true);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				);
		thread.start();
		logIap("updateAllPurchases finished");
		return thread;
	}
	
	public static UserDataStore getUserDataHolder() {
		return userDataHolder;
	}

	/**
	 * Rebuilds activeSubscriptions from the given receipts. Canceled receipts are neither cached
	 * nor fulfilled. A canceled subscription still counts as active while its cancel date lies in
	 * the future. For example, an uncanceled subscription with SKU s adds "s----999," to the list,
	 * while one canceled to end later adds "s---" followed by its cancel time in milliseconds.
	 */
	public static void processReceipts(List<Receipt> receipts) {
		activeSubscriptions.clear();
		String subscriptions = "";
		for(int i = 0; i < receipts.size(); i++) {
			Receipt receipt = receipts.get(i);
			if(receipt != null) {
				if(!receipt.isCanceled()) {
					JSONObject receiptJSON = receipt.toJSON();
					ReceiptRecord record = buildReceiptRecord(receipt, receiptJSON); 
					// A later receipt for the same SKU overwrites the cached record.
					receiptCache.put(record.sku,record);
					saveReceipt(record);
				}
				logReceiptLine("+++++++++++++++++++++++++++++++++");
				try {
					logReceiptLine(receipts.get(i).toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				logReceiptLine("+++++++++++++++++++++++++++++++++");
				if(receipts.get(i).getProductType().equals(ProductType.SUBSCRIPTION)) {
					subscriptionLog.add(receipts.get(i));
					String termSku = receipt.getTermSku();
					// Records term SKU to parent SKU so that a lookup by term SKU finds the
					// parent's receipt.
					if (!termSku.isEmpty()){
						termSkuMap.put(termSku,receipt.getSku());	
					}

					if (receipts.get(i).isCanceled()) {
						// The cancel time is compared with the current time in milliseconds. A
						// past cancel date keeps the SKU off the active list.
						if (receipts.get(i).getCancelDate().getTime() > System.currentTimeMillis()) {
							saveSubscription(receipts.get(i).getSku(), receipt.toJSON());
							subscriptions = appendSubscription(receipts.get(i), subscriptions);
						} else if (syncCanceled) {
							saveCancelledSubscription(receipts.get(i).getSku(), receipt.toJSON());
						}						
					} else  {
						saveSubscription(receipts.get(i).getSku(), receipt.toJSON());
						subscriptions = appendSubscription(receipts.get(i), subscriptions);
					}	
				}
			}
		}
		
		try {
			// Stored subscriptions are validated and may be appended. If validation throws, the
			// error is printed and the list built so far is kept.
			subscriptions = validateSubscriptions(subscriptions, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Every entry ends with a comma, so the final one is trimmed before storing. For example,
		// "a----999,b---1700," becomes "a----999,b---1700".
		if (subscriptions.endsWith(",")) {
			subscriptions = subscriptions.substring(0, subscriptions.length()-1);
		}	
		PreferenceStore.put("activeSubscription", subscriptions);
		startKeepAlive();
	}

	public static boolean isActiveSubscriptionsEmpty() {
		// A null map counts as empty.
		if(activeSubscriptions == null || activeSubscriptions.size() == 0){
			return true;
		}
		return false;
	}

	
	/**
	 * Blocks the caller until the user data arrives. On the main thread sleepLoop returns at once,
	 * so the code goes on before the user data has been filled. purchaseDataReady is set before
	 * subscriptions are loaded, which releases threads waiting in getProducts and
	 * startUpdateThread.
	 */
	public static void initialize() {
	
		Analytics.logEvent("iap_init_called", new EventParams(), true);
		
		initializing = true;
		fetchUserDataAndWait();
		initializing=false;
		
		try {
			SubscriptionUtils.initialize();
		} catch (Exception e) {
			e.printStackTrace();
		}
		activeSubscriptions.clear();
		purchaseDataReady = true;
		try {
			loadActiveSubscriptions();
			// If any SKU in the stored active list lacks its JSON in the subscription preference
			// file, all purchase updates are fetched and reprocessed once. The method then returns
			// without the later validation.
			Object [] keys = activeSubscriptions.keys();
			for (int k=0; k<keys.length;k++){
				if (AppUtils.readPreference("com.taltavik.subscription_data",(String)keys[k],null)==null){
					System.out.println("old values found..... but not in .xml so calling methods to get all purchase updates. ");
					logIap("updateAllPurchases called");
					List<Receipt> receipts = new ArrayList();
					fetchPurchaseUpdatesAndWait(receipts);
					processReceipts(receipts);
					logIap("updateAllPurchases finished");
					return;
				}
			}
			// With syncCanceled set, the updates are refetched and reprocessed, and the receipts
			// are logged once more after processReceipts has logged them.
			if (syncCanceled) {
				List<Receipt> purchaseUpdateReceipts = new ArrayList();
				logIap("updateAllPurchases called");
				fetchPurchaseUpdatesAndWait(purchaseUpdateReceipts);
				processReceipts(purchaseUpdateReceipts);
				logReceipts(purchaseUpdateReceipts);
				logIap("updateAllPurchases finished");
			}
			// advanceSearch true means stored subscriptions that are already active are validated
			// too.
			validateSubscriptions("",true);
			activeSubscriptions.size();
			// always ends in a NullPointerException, reported by the handler below
			throw null;
		}catch(Exception e) {
			e.printStackTrace();
			return;
		}
	}
	public static void logIap(String logMessage) {
		System.out.println("IAPV2: " + logMessage);
	}

	public static void logReceipts(List<Receipt> purchaseUpdateReceipts) {
		// Null entries are skipped, and each receipt is framed by separator lines.
		for(int i = 0; i < purchaseUpdateReceipts.size(); i++) {
			if(purchaseUpdateReceipts.get(i) != null) {
				logReceiptLine("+++++++++++++++++++++++++++++++++");
				try {
					logReceiptLine(purchaseUpdateReceipts.get(i).toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				logReceiptLine("+++++++++++++++++++++++++++++++++");
			}
		}
	}
	public static void logTestSub(String logMessage) {
		System.out.println("testSub: " + logMessage);
	}
	/**
	 * Parses the stored "sku---cancelMillis" entries. An entry becomes active when its time is
	 * -999 (no cancel date) or lies in the future. For example, "a----999,b---5" adds a and drops
	 * b, because 5 ms is in the past. The map is added to without being cleared, and the raw
	 * string is returned unchanged.
	 */
	public static String loadActiveSubscriptions() {
		String subscriptions = PreferenceStore.get("activeSubscription", "");
		if (!subscriptions.equals("")) {
			String[] keys = subscriptions.split(",");
			for (int i = 0; i < keys.length; i++) {
				long time = Long.parseLong(keys[i].split("---")[1]);
				if(time == -999 || time > System.currentTimeMillis()) {
					SubscriptionData data = new SubscriptionData();
					activeSubscriptions.put(keys[i].split("---")[0], data);
				}	
			}
		}
		return subscriptions;
	}

	/**
	 * Rewrites the stored list without the entries whose SKU equals value, and returns the new
	 * string. For example, removing a from "a----999,b---7" gives "b---7".
	 */
	public static String removeActiveSubscription(String value) {
		logIap("removing key "+value);
		String result = "";
		String subscriptions = PreferenceStore.get("activeSubscription", "");
		if (!subscriptions.equals("")) {
			String[] keys = subscriptions.split(",");
			for (int i = 0; i < keys.length; i++) {
				if(!keys[i].split("---")[0].equals(value)) {
					result+=keys[i];	
					if (i!= keys.length-1) {
						result+=",";
					}				
				}
			}
		}
		logIap("final active list "+result);
		PreferenceStore.put("activeSubscription", result);
		return result;
	}
	
	/**
	 * Waits until resumeFlags[0] is set or the timeout passes, with no forced-timeout reset.
	 */
	public static void sleepFor(final long timeout, final long frequency, final boolean[] resumeFlags) {
		sleepLoop(timeout, frequency, resumeFlags, -1, null);
	}


	/**
	 * Polls sleepFlags[0] every frequency ms until it turns true or the summed sleep reaches
	 * timeout. On the main thread it returns at once without waiting. When forceTimeoutFlag[0] is
	 * found set, it is cleared, the elapsed count restarts at zero and the timeout becomes
	 * forceTimeoutTime.
	 */
	public static void sleepLoop(long timeout, final long frequency, final boolean[] sleepFlags, final long forceTimeoutTime, final boolean[] forceTimeoutFlag) {
		if (AppUtils.isMainThread()) {
			logIap("Cannot sleep thread, Reason:Main");
			return;
		}
		logIap("Sleeping");
		int totalSleepTime = 0;
		while (!sleepFlags[0] && totalSleepTime < timeout) {
			// Elapsed time counts only the requested sleep lengths, so the real wait can run
			// longer than timeout.
			totalSleepTime += frequency;
			try {
				Thread.sleep(frequency);
				if (forceTimeoutFlag != null) {
					if (forceTimeoutFlag[0]) {
						forceTimeoutFlag[0] = false;
						totalSleepTime = 0;
						logIap("Thread Interrupted");
						timeout = forceTimeoutTime;
					}
				}

			} catch (Exception e) {
				logIap("Cannot sleep thread, Reason:Exception");
				e.printStackTrace();
				// Time added before a failed sleep still counts toward the timeout.
				continue;
			}
		}
		logIap("Sleep Complete: WaitFlag?:" + sleepFlags[0] + " TotalSleepTime?:" + totalSleepTime + " Timeout?" + timeout);
	}
	/**
	 * Polls every 20 ms. Callers pass Integer.MAX_VALUE to wait until the callback sets the flag.
	 */
	public static void waitForFlag(long timeout, boolean[] flag) {
		sleepLoop(timeout, 20, flag, -1, null);
	}

	/**
	 * Requests purchase updates from the start (reset=true) and blocks until the page without more
	 * results arrives. Receipts from each successful page are appended to the caller's list. A
	 * failed page adds nothing, and it ends the wait unless it reports more pages. The analytics
	 * event is logged once per page.
	 */
	public static void fetchPurchaseUpdatesAndWait(final List<Receipt> receipts) {

		// Single-element array so the anonymous listener can signal the waiting thread.
		boolean receivedResp[]=new boolean[]{false};
		final RequestId reqId = IapClient.getPurchaseUpdates(true, new IapResponseListener() {
			
			@Override
			public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
				try {
					super.onPurchaseUpdatesResponse(response);
					PurchaseUpdatesResponse.RequestStatus statusCode = response.getRequestStatus();
					switch (statusCode) {
					case SUCCESSFUL:
						receipts.addAll(response.getReceipts());
						break;
					default:
						break;
					}
				}catch(Exception e) {
					e.printStackTrace();
				}
				// With more pages, this listener also takes the next page (reset=false), adding to
				// the same list. Only the last page sets the flag.
				if(response.hasMore()) {
					logIap("purchaseupdate response has more receipts");
					IapClient.getPurchaseUpdates(false, this);
					
				}else {
					if(!receivedResp[0])receivedResp[0]=true;
				}				
				 Analytics.logEvent("get_purchase_updates_completed",new EventParams(),true); 
			}
		});
		logIap("WAITING FOR GLOBAL PURCHASE DATA: " + reqId);
		waitForFlag(Integer.MAX_VALUE,receivedResp);
		logIap("WAITING FOR GLOBAL PURCHASE UPDATES FINISHED:-" + reqId + " is response received ? " + receivedResp[0]);
	}
	
	/**
	 * userDataHolder is replaced before the request, so getUserData returns the fresh store until
	 * the response arrives. On success it stores the user id and marketplace. On any other status
	 * the store stays as created, and the wait ends either way.
	 */
	public static void fetchUserDataAndWait() {
		userDataHolder = new UserDataStore();
		boolean[] resp= {false};
		IapClient.getUserData(new IapResponseListener() {
			
			@Override
			public void onUserDataResponse(UserDataResponse response) {
				super.onUserDataResponse(response);				
				UserDataResponse.RequestStatus statusCode = response.getRequestStatus();
				 switch (statusCode) {                        
		         case SUCCESSFUL:                                
		        	 getUserData().setUserData(response.getUserData().getUserId(), response.getUserData().getMarketplace());
		             break;                        
		         default:
		             break;
		     } 
				 Analytics.logEvent("update_user_data_completed",new EventParams(),true); 
				 resp[0]=true;
			}
		});
		waitForFlag(Integer.MAX_VALUE, resp);		
	}
	
	/**
	 * Sleeps in 32 ms steps until initialize marks purchase data ready, with no timeout.
	 */
	public static void waitForPurchaseData() {
		while(!purchaseDataReady) {
			AppUtils.sleep(32);
		}		
	}

	public static boolean isPurchaseDataReady() {
		return purchaseDataReady;
	}

	public static void fetchPurchaseUpdates(List<Receipt> receipts) {
		fetchPurchaseUpdatesAndWait(receipts);
	}

	public static boolean isResumeRequested() {
		return resumeRequested;
	}

	public static long[] getResumeTimeouts() {
		return resumeTimeouts;
	}

	public static UserDataStore getUserData() {
		return userDataHolder;
	}

	public static PurchasedProduct toIapProduct(Product product) {
		return buildProduct(product);
	}

	public static ObjectMap getProductCache() {
		return productCache;
	}

	public static void saveReceipt(ReceiptRecord receipt) {
		if(receipt==null) return;
		storeReceipt(receipt);
	}

	/**
	 * Saves the receipt's JSON, then appends "sku---cancelMillis," to keys, with -999 when there
	 * is no cancel date. For example, SKU m with no cancel date turns "a----999," into
	 * "a----999,m----999,".
	 */
	public static String appendSubscription(Receipt receipt, String keys) {
		saveSubscription(receipt.getSku(), receipt.toJSON());
		String receiptResult = "";
		if (receipt.getCancelDate() != null) {
			receiptResult  += (receipt.getCancelDate().getTime());
		} else {
			receiptResult  += ("-999");
		}
		keys += (receipt.getSku() + "---" + receiptResult  +",") ;
		return keys;
	}
	
	/**
	 * Creates the SubscriptionData for a new SKU or updates the existing one, then writes the JSON
	 * under the SKU with userId added. JSONObject.put changes the object passed in, so the
	 * caller's JSON gains userId too.
	 */
	public static void saveSubscription(String sku, JSONObject jSONObject) {
		logReceiptLine("active Sub>> " + sku);
		if(!activeSubscriptions.containsKey(sku)) {
			SubscriptionData data = new SubscriptionData();
			activeSubscriptions.put(sku,data);
		}
		((SubscriptionData)activeSubscriptions.get(sku)).setData(jSONObject);
		try {
			AppUtils.writePreference("com.taltavik.subscription_data", sku, jSONObject.put("userId", userDataHolder.getUserId()).toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}		
	}
	
	
	/**
	 * Writes the JSON like saveSubscription but leaves activeSubscriptions alone, so the
	 * subscription is kept on disk without counting as active.
	 */
	public static void saveCancelledSubscription(String sku, JSONObject jSONObject) {
		logReceiptLine("active Sub>> " + sku);
		try {
			AppUtils.writePreference("com.taltavik.subscription_data", sku, jSONObject.put("userId", userDataHolder.getUserId()).toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}		
	}

	public static void startKeepAlive() {
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				// never ends; only reads the flag every half second
				while(true) {
					boolean canceled = syncCanceled;
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}				
			}
		});
		thread.start();
	}

	/**
	 * Walks every SKU key in the subscription preference file and rebuilds termSkuMap from any
	 * termSku field. Each JSON that is checked gets userId if it lacks one and goes to
	 * SubscriptionUtils.validate. An active result saves the JSON and appends "sku---cancelDate,"
	 * to keys if the SKU was not yet active. An inactive result removes the SKU from the map and
	 * from the stored list. The possibly extended keys string is returned.
	 */
	public static String validateSubscriptions(String keys, boolean advanceSearch) throws JSONException {
		
			logTestSub("starting to validate");
		SharedPreferences pref = AppUtils.getPreferences("com.taltavik.subscription_data");
		Iterator<String> iter = pref.getAll().keySet().iterator();
		logTestSub("found keys for subscription in cloud sync: " +pref.getAll().size());
		while (iter.hasNext()) {
			String key = iter.next();
			logTestSub("validating: key " + key);
			String value = pref.getString(key, "");
			logTestSub("value for key : " + value);
			
			if(termSkuMap == null)termSkuMap = new ObjectMap();
			
			if(!value.isEmpty()){		
			JSONObject obj = new JSONObject(value);					
			if(obj.has("termSku")) {
				String termSku = obj.getString("termSku");
				if (!termSku.isEmpty()){
					termSkuMap.put(termSku,key);	
					logTestSub(String.format("child/parent mapping created: %s, %s\n",termSku,key));
				}
			}	
			}
			if (activeSubscriptions == null)
				logTestSub("active Subscriptions list is null");
			// By operator precedence this reads (already active and not advanced search) or empty
			// value, so empty values are always skipped.
			if(activeSubscriptions.containsKey(key) && !advanceSearch || value.equals("")) continue;
				JSONObject obj = new JSONObject(value);
			logTestSub("json parsed..");
			if(!obj.has("userId")) {
				obj.put("userId", userDataHolder.getUserId());
			}

			ValidationResponse validation = null;
			validation = SubscriptionUtils.validate(obj);
			
			if (validation == null)
			logTestSub("response is null");
			logTestSub(validation.status);
			
			// SubscriptionUtils.validate never answers ACTIVE: a stored record is no receipt.
			if(validation.status.equals(ValidationResponse.STATUS_ACTIVE)) {
				saveSubscription(obj.getString("sku"), obj);
				if(!activeSubscriptions.containsKey(obj.getString("sku"))) {
					String cancelTime = "-999";
					if(obj.has("cancelDate")) cancelTime = obj.getString("cancelDate");
					logTestSub("adding to the list..." +keys);
					keys+=(obj.getString("sku") + "---" + cancelTime+ ",");
				}
			} else if (validation.status.equals(ValidationResponse.STATUS_INACTIVE)) {
				activeSubscriptions.remove(key);
				removeActiveSubscription(key);
				logTestSub("response :" + validation.status);
			}
		}
		return keys;
	}

	/**
	 * Reports fulfillment for the receipt id, then drops the SKU from pendingReceipts. Any
	 * exception returns false and leaves the entry in place.
	 */
	public static boolean storeReceipt(ReceiptRecord record) {
		try {
			IapClient.notifyFulfillment(record.receiptId);
			pendingReceipts.remove(record.sku);
			return true;
		}catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public static void logReceiptLine( String receiptInfo) {
		logIap("IAP_RECEIPT >> " +  receiptInfo);
	}


	/**
	 * Splits the store price string. Digits, commas and dots form price, and everything else forms
	 * currencyCode. For "$1.99" that gives "1.99" and "$". A null price becomes "Buy", giving an
	 * empty price and "Buy" as the currency. rawPrice keeps the store string, which may be null.
	 */
	public static PurchasedProduct buildProduct(Product product) {
		String price = "";
		if(product.getPrice()!=null){
			price = product.getPrice();
		}else{
			price = "Buy";
		}		
	
		ReceiptRecord purchase = getReceiptForSku(product.getSku());
		PurchasedProduct iapProduct = new PurchasedProduct(product.getTitle(), product.getSku(),
				product.getDescription(), product.getProductType(), price.replaceAll("[^\\d,.]+", ""),
				price.replaceAll("[\\d,.]+", ""),
				purchase, product.getFreeTrialPeriod(),product.getPromotions());
		iapProduct.rawPrice=product.getPrice();
		return iapProduct;
	}

	/**
	 * Waits for purchase data first, and answers from productCache only when every SKU is cached.
	 * Otherwise it requests all the given SKUs, with duplicates merged by the TreeSet, and waits
	 * up to timeOut ms. On success the result is indexed like skus, with null for unknown SKUs,
	 * and the products found are cached. A failed or timed-out request returns null rather than
	 * the cached subset.
	 */
	public static PurchasedProduct[] getProducts(long timeOut,final String[] skus) {
		waitForPurchaseData();
		
		if(skus == null) return null;
		
		final PurchasedProduct[] resp=new PurchasedProduct[skus.length];
		boolean cacheFull=true;
		for(int i=0;i<skus.length;i++) {
			 if(productCache.get(skus[i])!=null) {
				 resp[i]= (PurchasedProduct)productCache.get(skus[i]);
			 }else {
				 cacheFull=false;				 
			 }
		}
		if(cacheFull) {
			return resp;
		}else {
			TreeSet<String> skuSet = new TreeSet<String>(Arrays.asList(skus));
			final PurchasedProduct[][] ret=new PurchasedProduct[][]{null};
			
			boolean[] receivedResp= {false};
			IapClient.getProductData(skuSet, new IapResponseListener() {
				@Override
				public void onProductDataResponse(ProductDataResponse response) {
					super.onProductDataResponse(response);
					ProductDataResponse.RequestStatus status = response.getRequestStatus();
					switch (status) {
					case SUCCESSFUL:
						final Map<String,Product> productData = response.getProductData();
						final PurchasedProduct[] iapProducts = new PurchasedProduct[skus.length];
						for(int i = 0; i < skus.length; i++) {
							Product product = productData.get(skus[i]);
							if(product != null) {
								PurchasedProduct iapProduct = toIapProduct(product);
								iapProducts[i] = iapProduct;
								getProductCache().put(iapProduct.productId, iapProduct);
							} else {
								iapProducts[i] = null;
							}
						}
						ret[0]=iapProducts;
						break;
					default:
						break;
					}
					receivedResp[0]=true;
				}
			});
			
			waitForFlag(timeOut, receivedResp);			
			return ret[0];
		}
	}
	public static PurchasedProduct[] getProductsDefault(String[] skus) {
		 return getProducts(Integer.MAX_VALUE, skus) ;
		}

	/**
	 * A term SKU resolves to its parent's receipt when one is cached. Otherwise the SKU itself is
	 * looked up.
	 */
	public static ReceiptRecord getReceiptForSku(String sku){
		if(termSkuMap.get(sku) != null) {
			String key = (String)termSkuMap.get(sku);
			if(receiptCache.get((key)) != null) {
				return (ReceiptRecord) receiptCache.get(key);
			}
		}
		return (ReceiptRecord) receiptCache.get(sku);
	}

	/**
	 * Adds the current user id to the given JSON and records the term-to-parent SKU mapping. The
	 * record is then built from the ids, the purchase time in milliseconds, the JSON text and the
	 * receipt itself.
	 */
	public static ReceiptRecord buildReceiptRecord(Receipt receipt, JSONObject json) {
		try {
			json.put("userId", userDataHolder.getUserId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(receipt.getTermSku()!=null && receipt.getSku()!=null) {
			termSkuMap.put(receipt.getTermSku(),receipt.getSku());	
		}
			return new ReceiptRecord(receipt.getReceiptId(),receipt.getSku(), receipt.getTermSku(), receipt.getPurchaseDate().getTime(), 0, null,null,json.toString(),receipt);
		}
		
}
