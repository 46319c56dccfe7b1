package iap;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.UserDataResponse;

/**
 * Receives the response to one request made through IapClient; each caller overrides the one it
 * waits for.
 */
public class IapResponseListener implements PurchasingListener {

	public void onUserDataResponse(UserDataResponse response) {
	}

	public void onProductDataResponse(ProductDataResponse response) {
	}

	public void onPurchaseResponse(PurchaseResponse response) {
	}

	public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
	}
}
