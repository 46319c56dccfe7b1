/*
 * Keeps promo placement state in static fields and fills a fixed list of PromoSpot slots from a
 * JSON string stored under the preference key promo_action_json. start first waits while
 * keepWaiting is true, then reads that preference. JSON already flagged as registered is loaded
 * through loadSpots. Unflagged JSON goes to registerPromo, which wipes the promo directory, stores
 * the JSON back with the flag and clears keepWaiting, so its spots are loaded by a later start.
 * reset restores the static fields and registers a new PromoOverlay.
 */
package app.promo;

import android.content.Context;

import agent.AgentConfig;

import listener.LifecycleListener;

import java.io.File;

import util.AppUtils;
import util.Log2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromoManager implements LifecycleListener {
    public static PromoManager instance;
    public static PromoSpot[] spots;
    public static String animationDir;
    public static PromoSpot activeSpot;
    public static boolean keepWaiting = true;
    public static LifecycleListener listener;
    public static int lastPositionX;
    public static int lastPositionY;
    public static String eventUrl;
    public boolean isWearOs;

    public PromoManager() {
        // Any platform string other than exactly "wearos" leaves isWearOs false.
        if(AppUtils.getPlatform().equals("wearos")){
            isWearOs = true;
        }
    }

    public static void log(String message) {
        Log2.log("PromoAnimationManager.java >>> " + message);
    }

    public static String getPromoDir(String name) {
        // Context.getDir returns an app-private directory of that name, creating it if it does not
        // exist yet.
        return AgentConfig.context.getDir(name, Context.MODE_PRIVATE).getPath();
    }

    // Checks for stored promo information and initializes the spots
    public static void start() {
        try {
            // Wait up to 10 seconds while keepWaiting is set
            int remainingMs = 10000;
            // The budget drops by 500 ms per pass, so the loop runs at most 20 times (about 10
            // seconds) and is skipped entirely when keepWaiting is already false.
            while(keepWaiting && remainingMs>0) {
                remainingMs-=500;
                AppUtils.sleep(500);
            }

            // The text "null" is the default for a missing key, so a stored value of "null" is
            // also treated as no promo.
            String json = AppUtils.getPreference("promo_action_json", "null");
            if (json.equals("null")) {
                log("PROMO_ACTION_JSON is null");
                return;
            }

            JSONObject promoJson = new JSONObject(AppUtils.getPreference("promo_action_json", null));

            animationDir = getPromoDir("promoAnim");
            // Check if promo-action has been registered
            if (promoJson.has("promo_action_isregistered")) {

                // eventUrl is set only when the key is present; otherwise it keeps whatever value
                // an earlier call left.
                if(promoJson.has("event_url")) {
                    eventUrl = (String) promoJson.get("event_url");
                }

                if(promoJson.has("event_url")) {
                    eventUrl = (String) promoJson.get("event_url");
                }

                loadSpots(promoJson);
            }

            // registerPromo puts the flag into this same object, so the loop normally ends after
            // one pass; only if that put throws does it retry every 50 ms.
            while (!promoJson.has("promo_action_isregistered")) {
                log("Promo action not registered");
                registerPromo(promoJson);

                AppUtils.sleep(50);
            }

        }
        catch (Exception e) {
            log("Some exception occured while initializing");
            e.printStackTrace();
        }
    }

    // Read the promo animation json and initiate spots
    public static void loadSpots(JSONObject promoJson) throws JSONException {
        // Each call builds twelve fresh unloaded slots and discards any earlier spots; JSON
        // entries whose name matches none of these ids change nothing.
        JSONArray jsonArray = promoJson.getJSONArray("spots");

        spots = new PromoSpot[] {
                new PromoSpot("menu", 0, 0),
                new PromoSpot("level_select", 0, 0),
                new PromoSpot("character_select", 0, 0),
                new PromoSpot("level_loading", 0, 0),
                new PromoSpot("level_pause", 0, 0),
                new PromoSpot("level_complete", 0, 0),
                new PromoSpot("level_over", 0, 0),
                new PromoSpot("help", 0, 0),
                new PromoSpot("credits", 0, 0),
                new PromoSpot("gameplay", 0, 0),
                new PromoSpot("shop", 0, 0),
                new PromoSpot("save_me", 0, 0)
        };

        for (int i=0; i<jsonArray.length(); i++) {
            try {
                JSONObject spotJson = jsonArray.getJSONObject(i);
                String spotId = spotJson.getString("name");

                int promoWidth = 0;
                int promoHeight = 0;
                float normalizedWidth = 0;
                float normalizedHeight = 0;

                // A dimension of "320,480" gives width 320 and height 480. An empty or "null"
                // string keeps both at 0, and a value without a comma throws, which drops only
                // this entry.
                if(spotJson.has("dimension")) {
                    String dimension = spotJson.getString("dimension");
                    if(!dimension.equalsIgnoreCase("") && !dimension.equalsIgnoreCase("null")) {
                        promoWidth = Integer.parseInt(dimension.split(",")[0]);
                        promoHeight = Integer.parseInt(dimension.split(",")[1]);
                    }
                }

                if(spotJson.has("normalizedVideoDimension")) {
                    String normalizedVideoDimension = spotJson.getString("normalizedVideoDimension");
                    if(!normalizedVideoDimension.equalsIgnoreCase("") && !normalizedVideoDimension.equalsIgnoreCase("null")) {
                        normalizedWidth = Float.parseFloat(normalizedVideoDimension.split(",")[0]);
                        normalizedHeight= Float.parseFloat(normalizedVideoDimension.split(",")[1]);
                    }
                }

                JSONArray files;
                // A spot without its own file list uses the top-level files array of the promo
                // JSON.
                if(spotJson.has("files")) {
                    files = spotJson.getJSONArray("files");
                } else {
                    files = promoJson.getJSONArray("files");
                }

                // Position in the format "x,y"
                String positionStr = spotJson.getString("position");
                int positionX = Integer.parseInt(positionStr.split(",")[0]);
                int positionY = Integer.parseInt(positionStr.split(",")[1]);
                String storeUrl = spotJson.getString("store_url");
                String campaignId = spotJson.getString("campaign_id");
                log("Spot to be loaded (" + spotId + "," + positionX + ", " + positionY + ")");

                // If the JSON lists the same name twice, the later entry overwrites the slot.
                // Fields are assigned only after initializeFiles succeeds, so a slot whose files
                // fail stays unloaded.
                for (PromoSpot spot : spots) {
                    if (spot.spotID.equals(spotId)) {
                        // If files couldn't be prepared, stop loading spots
                        if(!spot.initializeFiles(files)) {
                            return;
                        }
                        // Set video dimension
                        spot.width = promoWidth;
                        spot.height = promoHeight;
                        spot.normalizedWidth = normalizedWidth;
                        spot.normalizedHeight = normalizedHeight;

                        spot.positionX = positionX;
                        spot.positionY = positionY;
                        spot.displayMode = PromoSpot.DisplayMode.TRANSPARENT_WEB_VIEW;
                        spot.loaded = true;
                        spot.storeUrl = storeUrl;

                        spot.campaignId = campaignId;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void reset() {
        // -1 marks that no last position is known, the same value clearPromo sets.
        setKeepWaiting(true);
        spots = null;
        activeSpot = null;
        lastPositionX = -1;
        lastPositionY = -1;

        instance = new PromoManager();
        setListener(instance);

        // Each reset creates a new overlay and adds it to the lifecycle listener list.
        PromoOverlay.register();
    }

    // Mark promo action as registered to be displayed
    public static void registerPromo(JSONObject promoJson) {
        // Clearing first deletes the promo directory and preference, so earlier animation files
        // are removed before the new JSON is saved.
        clearPromo();
        log("Registering promoAction " + promoJson);

        try {
            promoJson.put("promo_action_isregistered", "true");
            AppUtils.setPreference("promo_action_json", promoJson.toString());
            // Clearing keepWaiting lets a start call that is still in its wait loop stop waiting
            // early.
            setKeepWaiting(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setListener(LifecycleListener listener) {
        PromoManager.listener = listener;
    }

    public static void setKeepWaiting(boolean keepWaiting) {
        PromoManager.keepWaiting = keepWaiting;
    }

    // Remove promo and files and clear the manager
    public static void clearPromo() {
        try {
            // A failure here is only printed; the last-position fields are reset only if both
            // removal steps complete without throwing.
            AppUtils.deleteFile(new File(getPromoDir("promoAnim")));
            AppUtils.removePreference("promo_action_json");
            lastPositionX = -1;
            lastPositionY = -1;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
