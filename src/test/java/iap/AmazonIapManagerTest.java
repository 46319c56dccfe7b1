package iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.amazon.device.iap.model.ProductType;

import java.util.concurrent.Executors;

import org.json.JSONObject;
import com.taltavik.newgameproject.android.AndroidLauncherTest;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import agent.AgentConfig;
import app.dynamicconfig.DynamicConfigManager;
import brarovex.BraroVexManager;
import stubs.Appstore;
import util.AppUtils;
import util.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class AmazonIapManagerTest {
    Appstore store;

    @Before
    public void setUp() {
        AgentConfig.context = AgentConfig.appContext = RuntimeEnvironment.getApplication();
        store = Appstore.install();
    }

    /** The agent's start of purchases, until the update thread has stored what it restored. */
    static void startPurchases() throws Exception {
        AmazonIapManager.initState();
        AmazonIapManager.startUpdateThread();
        Thread start = new Thread(AmazonIapManager::initialize);
        start.start();
        start.join();
        AndroidLauncherTest.finish("iap.AmazonIapManager$2", true);
    }

    static PurchasedProduct[] products(String... skus) throws Exception {
        return Executors.newSingleThreadExecutor().submit(() -> AmazonIapManager.getProducts(10000, skus)).get();
    }

    @Test
    public void userDataAndAnEmptyRestoreLeaveNoActiveSubscription() throws Exception {
        // a stored subscription record, with no receipt from the store
        AppUtils.writePreference("com.taltavik.subscription_data", "vip", "{sku: 'vip', productType: 'SUBSCRIPTION'}");
        startPurchases();
        assertEquals("appstore-user", AmazonIapManager.getUserData().getUserId());
        assertEquals("", PreferenceStore.get("activeSubscription", null));
        assertTrue(AmazonIapManager.isActiveSubscriptionsEmpty());
    }

    @Test
    public void aPurchasedSubscriptionIsRestoredStoredAndShownOnItsProductWithPricesSplit() throws Exception {
        store.marketplace = "DE";
        store.addPurchase("vip", "vip_monthly", ProductType.SUBSCRIPTION);
        store.addProduct("vip_monthly", ProductType.SUBSCRIPTION, "$4.99");
        store.addProduct("coins", ProductType.CONSUMABLE, "0,99 €");
        startPurchases();
        assertFalse(AmazonIapManager.isActiveSubscriptionsEmpty());
        assertEquals("vip----999", PreferenceStore.get("activeSubscription", null));
        JSONObject saved = new JSONObject(AppUtils.readPreference("com.taltavik.subscription_data", "vip", "{}"));
        assertEquals("appstore-user", saved.getString("userId"));

        PurchasedProduct[] products = products("vip_monthly", "coins", "unknown");
        assertEquals("4.99", products[0].price);
        assertEquals("$", products[0].currencyCode);
        assertEquals("vip", products[0].receipt.sku);
        // the marketplace's symbol stands for a currency other than "$"; unpaid, no receipt
        assertEquals("0,99", products[1].price);
        assertEquals("€", products[1].currencyCode);
        assertNull(products[1].receipt);
        assertNull(products[2]);
    }

    static BraroVexManager applyDynamicConfig() throws Exception {
        DynamicConfigManager.reset();
        DynamicConfigManager.init(null);
        BraroVexManager.singleExecutor.submit(() -> { }).get();
        return BraroVexManager.getInstance();
    }

    @Test
    public void anIapConfigPlacesItsOffersWithTheCampaignVariantAndNotThoseAlreadyPurchased() throws Exception {
        store.addPurchase("starter_pack", null, ProductType.ENTITLED);
        startPurchases();
        AgentConfig.initConfig = new JSONObject("{iap_pack: {params: {signature: '1', save_data: {iap_campaign_id: 'spring'},"
                + " iap_product: [{iap_product_id: 'starter_pack', spot: 'menu'}, {iap_product_id: 'gems', spot: 'menu'}],"
                + " variants: {spring: {iap_product: [{}, {spot: 'shop'}]}}}}}");
        BraroVexManager offers = applyDynamicConfig();
        assertEquals("not_set", offers.activeCampaign);
        assertEquals("{0=[gems]}", offers.request.toString());
        assertEquals("spring", AppUtils.getStoredString("iap_campaign_id", null));

        // the next start: the campaign saved from the config picks its variant
        offers = applyDynamicConfig();
        assertEquals("spring", offers.activeCampaign);
        assertEquals("{10=[gems]}", offers.request.toString());
    }
}
