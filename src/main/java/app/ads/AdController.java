package app.ads;

import agent.AgentConfig;
import events.EventParams;
import util.Log2;

/**
 * Joins AdManager to the ad networks. Each network the waterfalls name has its adapter, a
 * Hittable subclass found by a fixed class name, so a build holds the adapters it ships; a network
 * without one is left out, and AdManager skips its loads.
 */
public class AdController {
    static final String[][] ADAPTERS = {
            {"admob", "app.ads.AdmobAd"},
            {"admobVideo", "app.ads.AdmobVideoAd"},
            {"serverside", "app.ads.ServersideAd"},
    };

    /**
     * Starts ads, off the main thread, once AgentConfig.context, activity and config (the ad unit
     * ids admob_start, admob_middle, admobVideo_unitID) are set, and serverConfig holds the
     * server's reply if there is one: AdManager's state and executors, the built-in waterfall, then
     * init, which registers the adapters and takes the server's waterfall; downloads wait for
     * AgentConfig.initDone. AdManager.stopped stays as the caller set it.
     */
    public static void start() {
        AdManager.initState();
        AdManager.initExecutors();
        AgentConfig.adController = new AdController();
        AdManager.loadHardcodedWaterfall();
        AdManager.init();
        AgentConfig.initDone = true;
    }

    /**
     * Each adapter starts its network on its own loads.
     */
    public void init() {
    }

    /**
     * Puts each network's adapter class in adClasses; with ads off, none.
     */
    public void applyClasses(boolean adsEnabled, EventParams adClasses) {
        for (int i = 0; adsEnabled && i < ADAPTERS.length; i++) {
            try {
                adClasses.put(ADAPTERS[i][0], Class.forName(ADAPTERS[i][1]));
            } catch (ClassNotFoundException e) {
                Log2.info("No adapter for " + ADAPTERS[i][0]);
            }
        }
    }

    /**
     * Ads off take the adapter classes away, so no network loads; ads on put them back.
     */
    public void setEnabled(boolean enabled) {
        AdManager.adClasses.clear();
        applyClasses(enabled, AdManager.adClasses);
    }

    /**
     * No Unity adapter is registered, so there is nothing to turn off.
     */
    public void disableUnity() {
    }
}
