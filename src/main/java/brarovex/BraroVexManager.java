/*
 * Keeps one process-wide manager that reconciles incoming IAP and subscription JSON configs with
 * the copies saved in storage, turns them into DynamicProduct entries, and decides for each
 * whether it should be shown or registered against spots. The expected call order is resetState
 * (reached through reset), which creates the maps and the executor and sets initialized, then
 * init. init loads both configs through loadSubConfig and then loadIapConfig, and only when
 * initialized is set does it run applyConfigs: subscription parsing, scrollable icon download,
 * then IAP product parsing. Shared state lives in static fields (instance, startTimes, executors,
 * products, configMap) and in per-instance maps such as productMap, variantMap and the request map
 * this class inherits.
 */
package brarovex;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import agent.AgentConfig;
import app.dynamicconfig.DynamicConfigManager;
import events.EventParams;
import iap.AmazonIapManager;
import util.AppUtils;
import analytics.DebugLog;
import util.PreferenceStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BraroVexManager extends DynamicConfigManager
{
    /**
     * Current configs. After loadConfigs each holds either the incoming JSON or the stored copy
     * whose signature matches, and saveIapConfig and saveSubConfig persist whatever these fields
     * hold at that moment.
     */
    public JSONObject iapConfig, subConfig;
    /**
     * Replaced with a fresh EventParams at the end of init, once applyConfigs has returned.
     */
    public static EventParams configMap = new EventParams();
    /**
     * Created by resetState and torn down by shutdownExecutor with shutdownNow.
     */
    public static ExecutorService singleExecutor;
    /**
     * One-thread pool created lazily by getExecutor. resetState shuts it down gracefully and nulls
     * it, so the next getExecutor call builds a new pool.
     */
    public static ExecutorService fixedExecutor;
    public static ArrayList products = new ArrayList<>();
    /**
     * Maps a product id to a millisecond timestamp string. It is filled from "START_TIMES" by
     * loadIapConfig, and recordStartTime ignores calls while it is null, for example right after
     * reset.
     */
    public static EventParams startTimes;
    public EventParams variantMap;
    /**
     * Null until resetState runs. The parse and evaluate methods put into it and read from it
     * without null checks, so resetState must come before init.
     */
    public EventParams productMap = null;
    /**
     * activeCampaign moves off "not_set" only when the build params carry an iap_campaign_id that
     * matches a variant array in parseIapProducts.
     */
    public String campaignId = "", activeCampaign = "not_set";
    public static BraroVexManager instance;
    public ArrayList expiredList = null;
    /**
     * Set only by resetState. init returns before applyConfigs while this is false.
     */
    public boolean initialized = false;
    /**
     * The directory fields are filled lazily by getIapPath, getSubPath and getScrollablePath,
     * which cache the result.
     */
    public String iapDir;
    public String subDir;
    public String scrollableDir;
    /**
     * Recreated each time downloadScrollableIcons finds a scrollable_icon array.
     */
    public EventParams scrollableMap;

    /**
     * Rebuilds the start-time map from the text stored under START_TIMES. The text is expected in
     * the form {a=1, b=2}: braces are stripped, the rest is split on commas, and each entry is
     * split on '=' with both sides trimmed. For example, "{p1=1000, p2=2000}" yields p1 → "1000"
     * and p2 → "2000".
     */
    public static void loadStartTimes(EventParams startTimes)
    {
        String recentPurchases = AppUtils.getStoredString("START_TIMES", "---").replace("{", "").replace("}", "");

        String[] array = recentPurchases.split(",");

        // The "---" default means nothing was stored, so no entries are added.
        if (!recentPurchases.equals("---"))
        {
            for (int i = 0; i < array.length; i++)
            {
                // An entry without '=' throws on string[1]; the exception is printed and only that
                // entry is skipped, so the remaining entries still load.
                try
                {
                    String[] string = array[i].split("=");
                    startTimes.put(string[0].trim(), string[1].trim());
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Stamps the current time for one product and writes the whole map back under START_TIMES, so
     * loadStartTimes can restore it later.
     */
    public static void recordStartTime(String productId)
    {
        if (startTimes != null)
        {
            startTimes.put(productId, "" + System.currentTimeMillis());
            PreferenceStore.put("START_TIMES", startTimes.toString());
        }
    }

    /**
     * Persists the singleton's iapConfig rather than a passed object. loadIapConfig calls it only
     * after checking that iapConfig is non-null and has a signature.
     */
    public static void saveIapConfig()
    {
        AppUtils.storeString("iap_dynamic_config", BraroVexManager.getInstance().iapConfig.toString());
    }

    public static void saveSubConfig()
    {
        AppUtils.storeString("sub_dynamic_config", BraroVexManager.getInstance().subConfig.toString());
    }

    /**
     * shutdownNow interrupts running tasks and drops queued ones. Nulling the field lets
     * resetState install a new executor.
     */
    public static void shutdownExecutor()
    {
        if (singleExecutor != null)
        {
            singleExecutor.shutdownNow();
            singleExecutor = null;
        }
    }

    public static void logDebug(String logText)
    {
        DebugLog.log("<<Dynamic_IAP>> " + logText);
    }

    /**
     * Drops the singleton and builds a new one, whose resetState fills the maps and executor and
     * marks it initialized. startTimes is nulled afterwards, overriding the empty map resetState
     * set, so recordStartTime does nothing until loadIapConfig reloads it.
     */
    public static void reset()
    {
        instance = null;
        instance = BraroVexManager.getInstance();
        BraroVexManager.getInstance().resetState();
        startTimes = null;
    }

    /**
     * Removes the on-disk "brarovex" asset directory and the stored IAP config, so nothing saved
     * under the previous signature remains.
     */
    public static void clearIapConfig(JSONObject iapConfig)
    {
        String IAP_DIR_NAME = "brarovex";
        AppUtils.deleteFile(new File(getDirPath(IAP_DIR_NAME)));
        AppUtils.removeStored("iap_dynamic_config");
    }

    /**
     * Removes the subscription asset directory and the stored sub config. It also turns
     * subscriptions off until a SubscriptionProduct constructor sets subsEnabled again.
     */
    public static void clearSubConfig(JSONObject iapConfig)
    {
        String SUB_DIR_NAME = "subdynamiciap";
        AppUtils.deleteFile(new File(getDirPath(SUB_DIR_NAME)));
        SubscriptionProduct.subsEnabled = false;
        AppUtils.removeStored("sub_dynamic_config");
    }

    /**
     * Lazily creates the single instance. reset replaces it.
     */
    public static BraroVexManager getInstance()
    {
        if (instance == null)
        {
            instance = new BraroVexManager();
        }
        return instance;
    }

    public static ExecutorService getExecutor()
    {
        if (fixedExecutor == null)
        {
            fixedExecutor = Executors.newFixedThreadPool(1);
        }
        return fixedExecutor;
    }

    /**
     * Order matters: parseSubscription runs first, so SubscriptionProduct.subsEnabled is set
     * before evaluateSubProduct reads it. Scrollable icons are fetched before the IAP products are
     * parsed. Any exception that escapes one step skips the steps after it.
     */
    public final void applyConfigs()
    {
        try
        {
            parseSubscription(subConfig);
            downloadScrollableIcons(iapConfig);
            parseIapProducts(iapConfig);
            onInitException();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Reconciles the incoming iapConfig with the stored copy by signature, compared ignoring case.
     * With no stored copy, the incoming config is saved. A stored copy with a missing or different
     * signature triggers a wipe of the old assets and stored config, a save of the incoming
     * config, and a reset of start times. A matching signature, for example "abc" against "ABC",
     * replaces the incoming config with the stored one. With no incoming config, the stored copy
     * is adopted. An incoming config without a signature is kept as is and not saved.
     */
    public final void loadIapConfig()
    {
        JSONObject storedJson = null;
        // Stored text that fails to parse leaves storedJson null, so it is treated as if nothing
        // were stored.
        String storedIapConfig = AppUtils.getStoredString("iap_dynamic_config", null);
        if (storedIapConfig != null)
        {
            try
            {
                storedJson = new JSONObject(storedIapConfig);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        // Start times load before reconciliation so that a signature change below can discard them
        // together with the old config.
        startTimes = new EventParams();
        loadStartTimes(startTimes);

        if (iapConfig != null && iapConfig.has("signature"))
        {
            try
            {
                if (storedJson != null)
                {
                    if (!storedJson.has("signature") || !storedJson.getString("signature").equalsIgnoreCase(iapConfig.getString("signature")))
                    {
                        // The clear has to come before the save: clearIapConfig removes the
                        // "iap_dynamic_config" key, so reversing the two would delete the config
                        // that was just written.
                        clearIapConfig(storedJson);
                        saveIapConfig();
                        AppUtils.removeStored("START_TIMES");
                        startTimes = new EventParams();
                    }
                    else
                    {
                        iapConfig = storedJson;
                    }
                }
                else
                {
                    saveIapConfig();
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        else if (iapConfig == null)
        {
            if (storedJson != null)
            {
                iapConfig = storedJson;
            }
        }
    }

    /**
     * The subscription config is loaded before the IAP config. onConfigsLoaded is then called, and
     * its body is empty.
     */
    public final void loadConfigs()
    {
        loadSubConfig();
        loadIapConfig();
        onConfigsLoaded();
    }

    /**
     * Follows the same signature rules as loadIapConfig. Here a change leaves START_TIMES
     * untouched, and clearSubConfig also disables subscriptions.
     */
    public final void loadSubConfig()
    {
        JSONObject storedJson = null;
        String storedSubDynamicConfig = AppUtils.getStoredString("sub_dynamic_config", null);
        if (storedSubDynamicConfig != null)
        {
            try
            {
                storedJson = new JSONObject(storedSubDynamicConfig);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        if (subConfig != null && subConfig.has("signature"))
        {
            try
            {
                if (storedJson != null)
                {
                    // A stored copy without a signature is handled first because
                    // getString("signature") on it would throw JSONException.
                    if (!storedJson.has("signature") && subConfig.has("signature"))
                    {
                        clearSubConfig(storedJson);
                        saveSubConfig();
                    }
                    else if (!storedJson.getString("signature").equalsIgnoreCase(subConfig.getString("signature")))
                    {
                        clearSubConfig(storedJson);
                        saveSubConfig();
                    }
                    else
                    {
                        subConfig = storedJson;
                    }
                }
                else
                {
                    saveSubConfig();
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        else if (subConfig == null)
        {
            if (storedJson != null)
            {
                subConfig = storedJson;
            }
        }
    }

    /**
     * For every non-null Integer[] value in spotIds, each spot id other than -1 is mapped to a
     * list of product ids in request. An existing list gains productId only if no entry already
     * matches ignoring case, and an unseen spot gets a new one-element list. For example, values
     * [3,-1] and [3,5] with "p1" give 3 → [p1] and 5 → [p1].
     */
    public void registerSpot(EventParams spotIds, String productId)
    {
        logDebug("Registering spot");
        for (Object spotIdObj : spotIds.values())
        {
            if (spotIdObj != null)
            {
                for (int spotId : (Integer[]) spotIdObj)
                {
                    if (spotId != -1 && request.contains(spotId))
                    {
                        ArrayList<String> ids = (ArrayList<String>) request.get(spotId);
                        boolean registered = false;
                        for (String id : ids)
                        {
                            if (id.equalsIgnoreCase(productId))
                            {
                                registered = true;
                                break;
                            }
                        }
                        if (!registered)
                        {
                            ids.add(productId);
                        }
                    }
                    else if (spotId != -1)
                    {
                        ArrayList<String> ids = new ArrayList<>();
                        ids.add(productId);
                        request.put(spotId, ids);
                    }
                }
            }
        }
    }

    public final void onConfigsLoaded()
    {
    }

    /**
     * Logs the product and the milliseconds elapsed since AgentConfig.startTime. The exception
     * raised inside is caught here, so callers such as maybeShow return normally.
     */
    public final void showAfterDelay(final DynamicProduct dynamicProduct)
    {
        logDebug("Showing after delay - product: " + dynamicProduct.productId);
        try
        {
            Log.d("TIME_TEST", "BraroVexManager Init called after " + (System.currentTimeMillis() - AgentConfig.startTime));
            // always fails here; handled by the catch below
            throw new NullPointerException();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Gates are checked in order. A product that requires IAP is skipped while active
     * subscriptions exist. An invalid product throws to the caller, whose catch logs it. A hidden
     * product is skipped. If shouldShow then passes, a product with variants and registerSpot true
     * is registered against its spots; otherwise it goes to showAfterDelay.
     */
    public void maybeShow(DynamicProduct dynamicProduct, boolean registerSpot)
    {
        if (dynamicProduct.requiresIap && !AmazonIapManager.isActiveSubscriptionsEmpty())
        {
            return;
        }

        if (dynamicProduct.invalid)
        {
            // invalid products abort the evaluation
            throw new NullPointerException();
        }

        if (dynamicProduct.isHidden())
        {
            return;
        }

        logDebug("Evaluating conditions");
        if (shouldShow(dynamicProduct))
        {
            if (registerSpot && dynamicProduct.variants != null)
            {
                registerSpot(dynamicProduct.variants, dynamicProduct.productId);
            }
            else
            {
                showAfterDelay(dynamicProduct);
            }
        }
    }

    /**
     * Returns false for purchased products. Returns true when triggerCount has reached
     * AgentConfig.maxTriggers and remainingTime is not negative. Also returns true for the
     * last-chance case. For example, triggerCount 3, maxTriggers 3 and remainingTime 0 give true,
     * while remainingTime -1 with lastChanceAllowed set takes the second branch. Anything else
     * gives false.
     */
    public final boolean shouldShow(DynamicProduct dynamicProduct)
    {
        logDebug("Evaluating Expiry - product: " + dynamicProduct.productId);
        try
        {
            //check for purchase
            if (dynamicProduct.getStatus() == DynamicProduct.Status.PURCHASED)
            {
                return false;
            }

            JSONObject productInfo = dynamicProduct.getJson();
            if (dynamicProduct.triggerCount >= AgentConfig.maxTriggers && dynamicProduct.remainingTime >= 0)
            {
                return true;
            }
            else if (dynamicProduct.remainingTime < 0 && dynamicProduct.lastChanceAllowed)
            {
                // The string "false" is written into the product JSON, and the whole IAP config is
                // saved so the change persists across launches.
                productInfo.put("last_chance", "false");
                saveIapConfig();
                return true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Any failure while evaluating counts as showable.
            return true;
        }
        return false;
    }

    /**
     * Looks up the product and removes it from productMap when shouldRemove says so; otherwise it
     * passes the product to maybeShow with spot registration. Test mode and normal mode take the
     * same steps. A null lookup, exceptions from maybeShow including the invalid-product one, and
     * the exception thrown at the end all land in the catch and are only logged.
     */
    public final void evaluateIapProduct(String productKey)
    {
        logDebug("Evaluating IAPProducts");
        Log.d("TIME_TEST", "BraroVexManager evaluateIAPProducts start " + (System.currentTimeMillis() - AgentConfig.startTime));
        {
            try
            {

                logDebug("Evaluate IAP Products getProductInfo");
                if (AgentConfig.testMode)
                {
                    DynamicProduct dynamicProduct = (DynamicProduct) productMap.get(productKey);
                    if (dynamicProduct.shouldRemove())
                    {
                        productMap.remove(productKey);
                        return;
                    }

                    maybeShow(dynamicProduct, true);
                }
                else
                {
                    DynamicProduct dynamicProduct = (DynamicProduct) productMap.get(productKey);
                    if (dynamicProduct.shouldRemove())
                    {
                        productMap.remove(productKey);
                        return;
                    }

                    maybeShow(dynamicProduct, true);
                }
                // always fails here; handled by the catch below
                throw new NullPointerException();
            }
            catch (Exception e)
            {
                logDebug("evaluate IAP Products exception");
                e.printStackTrace();
            }
        }
    }

    /**
     * Matches evaluateIapProduct, except that the product is also removed whenever
     * SubscriptionProduct.subsEnabled is false. That flag is set by the SubscriptionProduct
     * constructor, which parseSubscription runs just before this call.
     */
    public final void evaluateSubProduct(String productKey)
    {
        logDebug("evaluate Sub Products");
        try
        {
            if (AgentConfig.testMode)
            {
                DynamicProduct dynamicProduct = (DynamicProduct) productMap.get(productKey);
                if (dynamicProduct.shouldRemove() || !SubscriptionProduct.subsEnabled)
                {
                    productMap.remove(productKey);
                    return;
                }

                maybeShow(dynamicProduct, true);

            }
            else
            {
                DynamicProduct dynamicProduct = (DynamicProduct) productMap.get(productKey);
                if (dynamicProduct.shouldRemove() || !SubscriptionProduct.subsEnabled)
                {
                    productMap.remove(productKey);
                    return;
                }

                maybeShow(dynamicProduct, true);

            }
            // always fails here; handled by the catch below
            throw new NullPointerException();
        }
        catch (Exception e)
        {
            logDebug("evaluate IAP Products exception");
            e.printStackTrace();
        }
    }


    /**
     * Computed once and cached. clearIapConfig builds the same "brarovex" path itself through
     * getDirPath.
     */
    public String getIapPath()
    {
        if (iapDir == null)
        {
            iapDir = getDirPath("brarovex");
        }
        return iapDir;
    }

    public String getScrollablePath()
    {
        if (scrollableDir == null)
        {
            scrollableDir = getDirPath("scrollableiap");
        }
        return scrollableDir;
    }


    public String getSubPath()
    {
        if (subDir == null)
        {
            subDir = getDirPath("subdynamiciap");
        }
        return subDir;
    }

    /**
     * Stores both configs, then resolves the three paths first; downloadScrollableIcons reads the
     * scrollableDir field directly, so it depends on getScrollablePath having filled it here. It
     * then loads and reconciles the configs, and applies them only if resetState has run.
     */
    public void init(final JSONObject iapConfig, final JSONObject subConfig)
    {
        logDebug("init called");
        Log.d("TIME_TEST", "DynamicConfigManager Init called after " + (System.currentTimeMillis() - AgentConfig.startTime));
        this.iapConfig = iapConfig;
        this.subConfig = subConfig;

        getIapPath();
        getSubPath();
        getScrollablePath();

        try
        {
            loadConfigs();
            if (!initialized) return;
            applyConfigs();

            configMap = new EventParams();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Gives every collection a fresh empty instance and clears the campaign and iapConfig, while
     * subConfig is left as is. The fixed pool is shut down gracefully and the single executor with
     * shutdownNow before a new single-thread executor is created. It ends by marking the manager
     * initialized so init will apply configs.
     */
    public final void resetState()
    {
        activeCampaign = "not_set";
        productMap = new EventParams();
        variantMap = new EventParams();
        expiredList = new ArrayList();
        products = new ArrayList<>();
        request = new EventParams();
        campaignId = null;
        iapConfig = null;
        startTimes = new EventParams();
        logDebug("Received directory path");

        if (fixedExecutor != null)
        {
            fixedExecutor.shutdown();
            fixedExecutor = null;
        }

        try
        {
            shutdownExecutor();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // This new executor replaces the one shut down just above.
        singleExecutor = Executors.newSingleThreadExecutor();

        initialized = true;
    }

    /**
     * With a "variants" object, the base array is stored under "default". Each campaign's product
     * array is filled index by index with any keys it lacks from the base product at the same
     * index. For example, base[0] {id:a, price:1} and variant[0] {price:2} give {price:2, id:a}.
     * If the build params name a campaign with an array, that array is parsed instead. Each
     * enabled product then becomes a DynamicProduct keyed by iap_product_id and is evaluated. An
     * "iap_multiple_product" entry is added as a MULTIPLE_POPUP under "multiple_OTO".
     */
    public final void parseIapProducts(JSONObject iapConfig)
    {
        if (iapConfig != null && iapConfig.has("iap_product"))
        {
            JSONArray iapProductArray = null;
            try
            {
                iapProductArray = iapConfig.getJSONArray("iap_product");
                // Variant merging has its own try, so a failure there leaves iapProductArray set
                // to the base array and the products are still parsed below.
                try
                {
                    if (iapConfig.has("variants"))
                    {
                        JSONObject variants = iapConfig.getJSONObject("variants");

                        variantMap.put("default", iapProductArray);
                        for (Iterator<String> campaigns = variants.keys(); campaigns.hasNext(); )
                        {
                            String campaign = campaigns.next();
                            JSONArray variantProductArray = variants.getJSONObject(campaign).getJSONArray("iap_product");
                            for (int i = 0; i < variantProductArray.length(); i++)
                            {
                                JSONObject original = iapProductArray.optJSONObject(i);
                                // Merging for a campaign stops at the first index where either
                                // array has no object.
                                if (original == null) break;
                                JSONObject variant = variantProductArray.optJSONObject(i);
                                if (variant == null) break;
                                for (Iterator<String> keys = original.keys(); keys.hasNext(); )
                                {
                                    String key = keys.next();
                                    // Keys already present in the variant win. org.json returns
                                    // the nested objects themselves, so the merge edits the
                                    // variant objects inside iapConfig in place.
                                    if (!variant.has(key)) variant.put(key, original.get(key));
                                }
                                DebugLog.log("" + variant);
                            }
                            variantMap.put(campaign, variantProductArray);
                        }
                        DebugLog.log("DONE");
                        EventParams params = AppUtils.buildParams(true);
                        if (params.contains("iap_campaign_id"))
                        {
                            JSONArray variantProductArray = (JSONArray) variantMap.get(params.get("iap_campaign_id"));
                            if(variantProductArray!=null)
                            {
                                activeCampaign = (String) params.get("iap_campaign_id");
                                iapProductArray = variantProductArray;
                            }
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                try
                {
                    // A JSONException on one product, such as a missing iap_product_id, ends this
                    // loop, and the products after it are not parsed.
                    for (int i = 0; i < iapProductArray.length(); i++)
                    {
                        JSONObject productJson = iapProductArray.getJSONObject(i);
                        // Only an explicit false disables a product. A missing "enable" key counts
                        // as enabled.
                        if (productJson.has("enable") && !productJson.getBoolean("enable"))
                            continue;
                        String productId = productJson.getString("iap_product_id");
                        productMap.put(productId, new DynamicProduct(productJson, productId));
                        evaluateIapProduct(productId);
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        if (iapConfig != null && iapConfig.has("iap_multiple_product"))
        {
            try
            {
                // An explicit enable false returns from the method, which is also the end of the
                // method, so nothing later is skipped.
                if (iapConfig.getJSONObject("iap_multiple_product").has("enable")
                        && !iapConfig.getJSONObject("iap_multiple_product").getBoolean("enable"))
                    return;

                String productKey = "multiple_OTO";
                productMap.put(productKey, new HashRegistry(iapConfig.getJSONObject("iap_multiple_product"), productKey));
                ((DynamicProduct) productMap.get(productKey)).kind = DynamicProduct.Kind.MULTIPLE_POPUP;
                evaluateIapProduct(productKey);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * For each scrollable_icon entry, reads the spot id (0 if absent), position and size, then
     * posts the build params as a query plus spotID to the entry's url. The response body is
     * written into scrollableDir. Any exception outside the write block ends the whole loop, and
     * later entries are not processed.
     */
    public final void downloadScrollableIcons(JSONObject iapConfig)
    {

        try
        {
            if (iapConfig != null && iapConfig.has("scrollable_icon"))
            {
                scrollableMap = new EventParams();

                JSONArray scrollableProductArray = iapConfig.getJSONArray("scrollable_icon");
                for (int i = 0; i < scrollableProductArray.length(); i++)
                {
                    JSONObject scrollableProductInfo = scrollableProductArray.getJSONObject(i);

                    int spotID = 0;
                    if(scrollableProductInfo.has("spot"))
                    {
                        spotID = DynamicProduct.toSpotId(scrollableProductInfo.getString("spot"));
                    }

                    float x = 0f, y = 0f;
                    if(scrollableProductInfo.has("position"))
                    {
                        // "position" and "size" must be "a,b" number pairs. A missing second part
                        // or a non-number throws, which stops the remaining entries.
                        x = Float.parseFloat(scrollableProductInfo.getString("position").split(",")[0]);
                        y = Float.parseFloat(scrollableProductInfo.getString("position").split(",")[1]);
                    }

                    float width = 1, height = 1;
                    if(scrollableProductInfo.has("size"))
                    {
                        width = Float.parseFloat(scrollableProductInfo.getString("size").split(",")[0]);
                        height = Float.parseFloat(scrollableProductInfo.getString("size").split(",")[1]);
                    }

                    if(scrollableProductInfo.has("url"))
                    {
                        String url = scrollableProductInfo.getString("url");

                        String data = AppUtils.toQuery(AppUtils.buildParams(true))+"&spotID="+spotID;
                        data = AppUtils.postRequest(url, data, "POST");

                        String fileName = url.substring(url.lastIndexOf("/") + 1);
                        String folderName = scrollableDir;

                        Writer writer = null;
                        BufferedWriter bufferedWriter = null;
                        // The file name is the spot id prefixed to the last url segment, with
                        // ".php" turned into ".html". For example, spot 4 and ".../offer.php" give
                        // "4_offer.html".
                        fileName = (spotID+"_"+fileName).replace(".php", ".html");
                        File localFile = new File(folderName);
                        if (!localFile.getParentFile().exists())
                        {
                            localFile.getParentFile().mkdirs();
                        }

                        File file = new File(folderName + "/" + fileName);
                        boolean success = file.getParentFile().mkdirs();
                        // A file is created and written only when the response is non-null.
                        boolean newFile = data != null && file.createNewFile();
                        logDebug("|--- Made new directory: " + success + ", new File Created: " + newFile);
                        try
                        {
                            if(data != null)
                            {
                                writer = new FileWriter(file);
                                bufferedWriter = new BufferedWriter(writer);
                                bufferedWriter.write(data);
                                bufferedWriter.close();
                            }
                        }
                        catch (Exception e)
                        {
                            // If writing fails, the partly written file is deleted and both
                            // writers are closed.
                            try
                            {
                                file.delete();
                                if (writer != null)
                                    writer.close();
                                if (bufferedWriter != null)
                                    bufferedWriter.close();
                            }
                            catch (Exception e2)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * A null or empty config is ignored. Otherwise the product is registered under "subscription"
     * with kind SUBSCRIPTION and evaluated at once.
     */
    public final void parseSubscription(JSONObject subConfig)
    {
        if (subConfig == null) return;
        if (subConfig.length() == 0) return;

        String productKey = "subscription";
        productMap.put(productKey, new SubscriptionProduct(subConfig, productKey));
        ((DynamicProduct) productMap.get(productKey)).kind = DynamicProduct.Kind.SUBSCRIPTION;
        evaluateSubProduct(productKey);
    }

    /**
     * Called last in applyConfigs. It logs the two messages and the stack trace, and the exception
     * it raises never leaves this method.
     */
    public final void onInitException()
    {
        try
        {
            // always fails here; handled by the catch below
            throw new NullPointerException();
        }
        catch (Exception e)
        {
            logDebug("OnInitialized Exception");
            logDebug("dynamicConfigListener is null");
            e.printStackTrace();
        }
    }
}
