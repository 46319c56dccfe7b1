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
import brarovex.BraroVexManager;
import cloudsync.CloudSyncUtils;
import stubs.Appstore;
import stubs.LocalServer;
import util.AppUtils;
import util.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class AmazonIapManagerTest {
    /**
     * JUnit builds a fresh test object per test, so each test starts with an empty store.
     */
    Appstore store = new Appstore();

    @Before
    public void setUp() {
        AgentConfig.context = RuntimeEnvironment.getApplication();
    }

    static PurchasedProduct[] products(String... skus) throws Exception {
        // getProducts is called on its own thread and the test blocks on its result, while the
        // store answers on a thread of its own.
        return Executors.newSingleThreadExecutor().submit(() -> AmazonIapManager.getProducts(10000, skus)).get();
    }

    @Test
    public void userDataAndAnEmptyRestoreLeaveNoActiveSubscription() throws Exception {
        // a stored subscription record, with no receipt from the store
        AppUtils.writePreference("com.taltavik.subscription_data", "vip", "{sku: 'vip', productType: 'SUBSCRIPTION'}");
        AndroidLauncherTest.launch(store, 720, 1280);
        assertEquals("appstore-user", AmazonIapManager.getUserData().getUserId());
        // A stored record with no receipt from the restore leaves the active subscription empty.
        assertEquals("", PreferenceStore.get("activeSubscription", null));
        assertTrue(AmazonIapManager.isActiveSubscriptionsEmpty());
    }

    @Test
    public void aPurchasedSubscriptionIsRestoredStoredAndShownOnItsProductWithPricesSplit() throws Exception {
        store.marketplace = "DE";
        store.addPurchase("vip", "vip_monthly", ProductType.SUBSCRIPTION);
        store.addProduct("vip_monthly", ProductType.SUBSCRIPTION, "$4.99");
        store.addProduct("coins", ProductType.CONSUMABLE, "0,99 €");
        AndroidLauncherTest.launch(store, 720, 1280);
        assertFalse(AmazonIapManager.isActiveSubscriptionsEmpty());
        assertEquals("vip----999", PreferenceStore.get("activeSubscription", null));
        JSONObject saved = new JSONObject(AppUtils.readPreference("com.taltavik.subscription_data", "vip", "{}"));
        assertEquals("appstore-user", saved.getString("userId"));

        // Results follow the order of the SKUs asked for; the third is unknown to the store, so
        // its slot is null.
        PurchasedProduct[] products = products("vip_monthly", "coins", "unknown");
        // "$4.99" splits into the symbol "$" and the amount "4.99"; the receipt is the one whose
        // term SKU is vip_monthly.
        assertEquals("4.99", products[0].price);
        assertEquals("$", products[0].currencyCode);
        assertEquals("vip", products[0].receipt.sku);
        // the marketplace's symbol stands for a currency other than "$"; unpaid, no receipt
        assertEquals("0,99", products[1].price);
        assertEquals("€", products[1].currencyCode);
        assertNull(products[1].receipt);
        assertNull(products[2]);
    }

    /** The dynamic offers of a start of the launcher, once their thread has judged them. */
    BraroVexManager offersOfAStart() throws Exception {
        AndroidLauncherTest.launch(store, 720, 1280);
        // An empty task is queued on the offers' executor and awaited, so the offers are read
        // after the work queued before it.
        BraroVexManager.singleExecutor.submit(() -> { }).get();
        return BraroVexManager.getInstance();
    }

    @Test
    public void theStartPlacesTheOffersOfItsAppInitReplyWithTheCampaignVariantAndNotThoseAlreadyPurchased() throws Exception {
        store.addPurchase("starter_pack", null, ProductType.ENTITLED);
        store.addPurchase("vip", "vip_monthly", ProductType.SUBSCRIPTION);
        // the app-init reply that the prefetch worker cached; a subscriber isn't offered what requires_iap
        AppUtils.putPrefsString(CloudSyncUtils.NON_CLOUD_PREFS, "appInitializeJson", "{iap_pack: {params: {signature: '1',"
                + " save_data: {iap_campaign_id: 'spring'}, iap_product: [{iap_product_id: 'starter_pack', spot: 'menu'},"
                + " {iap_product_id: 'gems', spot: 'menu'}, {iap_product_id: 'sub_deal', spot: 'menu', requires_iap: true}],"
                + " variants: {spring: {iap_product: [{}, {spot: 'shop'}]}}}}}");
        BraroVexManager offers = offersOfAStart();
        assertEquals("not_set", offers.activeCampaign);
        // starter_pack is already purchased and sub_deal requires_iap while a subscription is
        // active, so only gems is placed, under key 0 for its menu spot.
        assertEquals("{0=[gems]}", offers.request.toString());
        // The campaign id from save_data is stored for the next start, though this start still had
        // none.
        assertEquals("spring", AppUtils.getStoredString("iap_campaign_id", null));

        // the next start: the campaign saved from the config picks its variant
        offers = offersOfAStart();
        assertEquals("spring", offers.activeCampaign);
        // The spring variant's second entry moves gems, the second product, to the shop spot,
        // which the request keys as 10.
        assertEquals("{10=[gems]}", offers.request.toString());
    }

    @Test
    public void aSubscriptionOfferWithoutAFolderFindsTheIconItSavedAndIsPlaced() throws Exception {
        LocalServer.start().put("/sub/icon.png", "icon");
        AppUtils.putPrefsString(CloudSyncUtils.NON_CLOUD_PREFS, "appInitializeJson", "{sub_pack: {params: {signature: '1',"
                + " folder: null, spot: 'shop', files: ['http://cdn.example/sub/icon.png'], subs_data: {enabled: true,"
                + " weekly: {sku: 'w'}, monthly: {sku: 'm'}, quarterly: {sku: 'q'}, yearly: {sku: 'y'}}}}}");
        // With folder null the offer still finds its icon and is placed as subscription under key
        // 10, the shop spot's key.
        assertEquals("{10=[subscription]}", offersOfAStart().request.toString());
    }
}
