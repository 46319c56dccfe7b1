/*
 * Loads in-app purchase and subscription parameters on a background executor and passes them to
 * BraroVexManager. fetchDynamicConfig picks one source: bundled asset files when iapTest or
 * subIapTest is set, otherwise a POST to a config server when AgentSettings enables server config,
 * otherwise the "iap_pack" and "sub_pack" entries of AgentConfig.initConfig. Results land in the
 * static iapParams and subParams, which BraroVexManager.init receives before the "save_data"
 * entries of iapParams are persisted. Most state is static, so every caller shares it.
 */
package app.dynamicconfig;

import android.content.Context;

import agent.AgentConfig;

import java.util.ArrayList;
import java.util.Iterator;

import j1.AgentSettings;

import util.AppUtils;

import util.Log2;

import events.EventParams;

import org.json.JSONException;
import org.json.JSONObject;

import brarovex.BraroVexManager;

import u0.MediationManager;

public abstract class DynamicConfigManager {

    /**
     * Replaced by a new list in reset, so code still holding the old reference keeps the old
     * items.
     */
    public static ArrayList cachedItems = new ArrayList();
    /** The offers registered at each spot: spot id to the list of their product ids. */
    public EventParams request;
    public static JSONObject iapParams;
    public static JSONObject subParams;
    public static boolean subIapTest;
    /**
     * -1 is the value reset restores.
     */
    public static int currentVersion = -1;
    public static int count = 0;
    public static boolean configLoaded = false;
    public static boolean configRequested = false;
    public static boolean iapTest = false;

    private static void logDebug(String message) {
        Log2.debug("<<DynamicConfigManager>> " + message);
    }

    /**
     * getDir creates the directory if it does not exist.
     */
    public static String getDirPath(String dirName) {
        // Relies on AgentConfig.appContext being set before the call, and MODE_PRIVATE keeps the
        // directory private to the app.
        return AgentConfig.appContext.getDir(dirName, Context.MODE_PRIVATE).getPath();
    }

    public static void reset() {
        currentVersion = -1;
        count = 0;
        iapParams = null;
        cachedItems = new ArrayList();

        // Runs after the local fields are cleared, so BraroVexManager is reset last.
        BraroVexManager.reset();
    }

    public static void init(JSONObject agentInitJSON) {
        logDebug("_init");
        // Returns before any config is loaded, because the loading runs on an executor.
        fetchDynamicConfig(agentInitJSON);
    }

    public static void warmUp() {
        MediationManager mediationManager = AgentConfig.mediationManager;
    }

    public static void fetchDynamicConfig(JSONObject agentInitJSON) {
        try {
            // Only a failure to submit the task reaches the outer catch; errors inside the task
            // are caught within run.
            BraroVexManager.singleExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The test flags take priority over both the server and the init config.
                        if (!iapTest && !subIapTest) {
                            if (AgentSettings.getInstance().serverConfigEnabled) {
                                EventParams eventParams = AppUtils.buildEventParams(true);
                                // The flag is added to the common event params before they are
                                // turned into the JSON request body.
                                eventParams.put("DynamicConfigOnlyRequest", "true");
                                JSONObject params = AppUtils.toJson(eventParams);
                                String response = AppUtils.sendRequest("https://config-server.example/BackendManager/BackendManager.php", params, "POST");
                                Log2.debug("getDynamicFeedback Server Response " + response);

                                // A reply that is not valid JSON throws here and goes to the catch
                                // below, leaving iapParams as it was.
                                JSONObject serverResponseJSON = new JSONObject(response);

                                // This path sets only iapParams; subParams keeps whatever it held.
                                if (serverResponseJSON.has("iap")) {
                                    iapParams = serverResponseJSON.getJSONObject("iap");
                                }
                            } else {
                                if (AgentConfig.initConfig != null && AgentConfig.initConfig.has("iap_pack")) {
                                    // If "iap_pack" has no "params", this throws and the
                                    // "sub_pack" lookup is skipped through the outer catch.
                                    iapParams = AgentConfig.initConfig.getJSONObject("iap_pack").getJSONObject("params");
                                }

                                if (AgentConfig.initConfig != null && AgentConfig.initConfig.has("sub_pack"))
                                    subParams = AgentConfig.initConfig.getJSONObject("sub_pack").getJSONObject("params");
                            }
                        } else {
                            // test mode: read the configuration from bundled files
                            if(iapTest) {
                                String fileText = AppUtils.readAssetFile(true, "iap_test.json");
                                try {
                                    // The parse error is caught here, so a bad iap file does not
                                    // stop the subscription file from being read.
                                    JSONObject serverResponseJSON = new JSONObject(fileText);
                                    if (serverResponseJSON.has("iap")) {
                                        iapParams = serverResponseJSON.getJSONObject("iap");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            if(subIapTest) {
                                String fileText = AppUtils.readAssetFile(true, "sub_iap_test.json");
                                try {
                                    JSONObject serverResponseJSON = new JSONObject(fileText);
                                        // The whole file becomes subParams, whereas only the "iap"
                                        // key of the iap file is used.
                                        subParams = serverResponseJSON;
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    } catch (Exception e) {
                        Log2.debug("getDynamicFeedback Server Response exception");
                        e.printStackTrace();
                    }
                        // This runs even when loading failed above, so BraroVexManager is always
                        // initialised, possibly with null params.
                        try {
                            BraroVexManager.getInstance().init(iapParams, subParams);

                            // This must follow init because it reads the same iapParams just
                            // handed to BraroVexManager.
                            applySaveData();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void applySaveData() {

        // Simply delegates to storeSaveData.
        storeSaveData();
    }

    // Persists every entry of the "save_data" object in the IAP config
    public static void storeSaveData() {
        try {
            // With no IAP config or no "save_data" key, nothing is stored.
            if (iapParams != null && iapParams.has("save_data")) {
                JSONObject saveData = iapParams.getJSONObject("save_data");

                Iterator<String> keys = saveData.keys();
                // Any exception inside the loop ends it, so keys after a failing one are not
                // saved.
                while (keys.hasNext()) {
                    String key = keys.next();
                    if(saveData.getString(key) != null)
                        AppUtils.saveString(key,saveData.getString(key));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The body is empty, so calling this has no effect.
     */
    public static void onDynamicUpdated(int newVersion) {

    }
}
