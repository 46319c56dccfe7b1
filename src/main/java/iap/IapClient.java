package iap;

import android.content.Context;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.RequestId;

import java.util.HashMap;
import java.util.Set;

/**
 * The Appstore's billing service as AmazonIapManager calls it. Each request's listener is kept by
 * its RequestId until the IapObserver hands it the response. The service is the Appstore's
 * PurchasingService; where there is no Appstore, a subclass put in client plays it.
 */
public class IapClient {
	public static IapClient client = new IapClient();
	static final HashMap<RequestId, IapResponseListener> listeners = new HashMap<RequestId, IapResponseListener>();

	public static void register(Context context, IapObserver observer) {
		client.registerListener(context, observer);
	}

	// Synchronized with take, so that a response waits until its listener is kept.
	public static synchronized RequestId getUserData(IapResponseListener listener) {
		return keep(client.requestUserData(), listener);
	}

	public static synchronized RequestId getPurchaseUpdates(boolean reset, IapResponseListener listener) {
		return keep(client.requestPurchaseUpdates(reset), listener);
	}

	public static synchronized RequestId getProductData(Set<String> skus, IapResponseListener listener) {
		return keep(client.requestProductData(skus), listener);
	}

	public static void notifyFulfillment(String receiptId) {
		client.fulfill(receiptId);
	}

	static RequestId keep(RequestId requestId, IapResponseListener listener) {
		listeners.put(requestId, listener);
		return requestId;
	}

	/**
	 * The listener of a request, once; a response to no known request goes to one that ignores it.
	 */
	static synchronized IapResponseListener take(RequestId requestId) {
		IapResponseListener listener = listeners.remove(requestId);
		return listener == null ? new IapResponseListener() : listener;
	}

	protected void registerListener(Context context, PurchasingListener listener) {
		PurchasingService.registerListener(context, listener);
	}

	protected RequestId requestUserData() {
		return PurchasingService.getUserData();
	}

	protected RequestId requestPurchaseUpdates(boolean reset) {
		return PurchasingService.getPurchaseUpdates(reset);
	}

	protected RequestId requestProductData(Set<String> skus) {
		return PurchasingService.getProductData(skus);
	}

	protected void fulfill(String receiptId) {
		PurchasingService.notifyFulfillment(receiptId, FulfillmentResult.FULFILLED);
	}
}
