// Stand-in for the Amazon Appstore's billing service, which can't run here. Installed as IapClient's service, it
// answers each request on its own thread with the SDK's own response objects: the user's data, the products it was
// given, and the receipts of the purchases a test's own call added. It sells nothing: no other receipt exists.
package stubs;

import android.content.Context;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.internal.model.ProductBuilder;
import com.amazon.device.iap.internal.model.ProductDataResponseBuilder;
import com.amazon.device.iap.internal.model.PurchaseUpdatesResponseBuilder;
import com.amazon.device.iap.internal.model.ReceiptBuilder;
import com.amazon.device.iap.internal.model.UserDataBuilder;
import com.amazon.device.iap.internal.model.UserDataResponseBuilder;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import iap.IapClient;

public final class Appstore extends IapClient {
    public String userId = "appstore-user";
    public String marketplace = "US";
    private final Map<String, Product> products = new ConcurrentHashMap<>();
    private final List<Receipt> receipts = new CopyOnWriteArrayList<>();
    /** How many receipts purchase updates have already given; a reset gives them all again. */
    private int given;
    private volatile PurchasingListener listener;
    private final ExecutorService thread = Executors.newSingleThreadExecutor(task -> {
        Thread t = new Thread(task, "appstore");
        t.setDaemon(true);
        return t;
    });

    /** Makes this stand-in IapClient's service. */
    public void install() {
        IapClient.client = this;
    }

    /** A product the store sells, e.g. price "$4.99"; the title is the SKU. */
    public void addProduct(String sku, ProductType type, String price) {
        products.put(sku, new ProductBuilder().setSku(sku).setProductType(type).setTitle(sku).setDescription(sku).setSmallIconUrl("")
            .setPrice(price).build());
    }

    /** A purchase the user made now: the test's own call, the only way to a receipt. */
    public void addPurchase(String sku, String termSku, ProductType type) {
        receipts.add(new ReceiptBuilder().setReceiptId(UUID.randomUUID().toString()).setSku(sku).setTermSku(termSku)
            .setProductType(type).setPurchaseDate(new Date()).build());
    }

    @Override
    protected void registerListener(Context context, PurchasingListener listener) {
        this.listener = listener;
    }

    @Override
    protected RequestId requestUserData() {
        RequestId id = new RequestId();
        UserDataResponse response = new UserDataResponseBuilder().setRequestId(id).setUserData(user())
            .setRequestStatus(UserDataResponse.RequestStatus.SUCCESSFUL).build();
        thread.execute(() -> listener.onUserDataResponse(response));
        return id;
    }

    @Override
    protected synchronized RequestId requestPurchaseUpdates(boolean reset) {
        RequestId id = new RequestId();
        List<Receipt> page = new ArrayList<>(receipts.subList(reset ? 0 : given, receipts.size()));
        given = receipts.size();
        PurchaseUpdatesResponse response = new PurchaseUpdatesResponseBuilder().setRequestId(id).setUserData(user())
            .setReceipts(page).setHasMore(false).setRequestStatus(PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL).build();
        thread.execute(() -> listener.onPurchaseUpdatesResponse(response));
        return id;
    }

    @Override
    protected RequestId requestProductData(Set<String> skus) {
        RequestId id = new RequestId();
        Map<String, Product> found = new HashMap<>();
        Set<String> unavailable = new HashSet<>();
        for (String sku : skus) {
            if (products.containsKey(sku)) found.put(sku, products.get(sku));
            else unavailable.add(sku);
        }
        ProductDataResponse response = new ProductDataResponseBuilder().setRequestId(id).setProductData(found)
            .setUnavailableSkus(unavailable).setRequestStatus(ProductDataResponse.RequestStatus.SUCCESSFUL).build();
        thread.execute(() -> listener.onProductDataResponse(response));
        return id;
    }

    @Override
    protected void fulfill(String receiptId) {
        // nothing to hand over: the store keeps no goods
    }

    private UserData user() {
        return new UserDataBuilder().setUserId(userId).setMarketplace(marketplace).build();
    }
}
