/*
 * Hands each billing response to the listener IapClient kept for its RequestId; take removes that
 * entry, so each listener hears one response, and an unknown id gets one that ignores it.
 */
package iap;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.UserDataResponse;

/**
 * The one listener registered with the billing service: hands each response to the listener given
 * with its request.
 */
public class IapObserver implements PurchasingListener {

	public void onUserDataResponse(UserDataResponse response) {
		// take is synchronized with IapClient's getters, so an early response waits until its
		// listener is kept.
		IapClient.take(response.getRequestId()).onUserDataResponse(response);
	}

	public void onProductDataResponse(ProductDataResponse response) {
		IapClient.take(response.getRequestId()).onProductDataResponse(response);
	}

	public void onPurchaseResponse(PurchaseResponse response) {
		IapClient.take(response.getRequestId()).onPurchaseResponse(response);
	}

	public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
		IapClient.take(response.getRequestId()).onPurchaseUpdatesResponse(response);
	}
}
