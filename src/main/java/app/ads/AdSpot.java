package app.ads;

import util.AppUtils;
import util.PreferenceStore;

/**
 * One entry of a waterfall: a network, how many seconds to wait for its load, how many
 * count-limited passes may reach it before it is ignored, and its ad unit id. An entry from the
 * server that does not reset its count on exit keeps the count in the store, under its label
 * (spot and network).
 */
public class AdSpot {
    public String networkName;
    public String adUnitId;
    public String label;
    public int timeout;
    public int cacheCount;
    public int defaultCacheCount;
    public boolean ignored;
    public boolean unfilled;
    public boolean resetCacheCountOnExit = true;

    public AdSpot(String networkName, int timeout, int maxCacheCount, String adUnitId) {
        this.networkName = networkName;
        this.timeout = timeout;
        this.cacheCount = this.defaultCacheCount = maxCacheCount;
        this.adUnitId = adUnitId;
        this.label = networkName;
    }

    public AdSpot configure(String spot, boolean resetCacheCountOnExit) {
        this.label = spot + "_" + networkName;
        this.resetCacheCountOnExit = resetCacheCountOnExit;
        if (!resetCacheCountOnExit) {
            cacheCount = Integer.parseInt(PreferenceStore.get("cacheCount_" + label, "" + defaultCacheCount));
        }
        return this;
    }

    public void saveCount() {
        if (!resetCacheCountOnExit) PreferenceStore.put("cacheCount_" + label, "" + cacheCount);
    }

    public void resetCount() {
        if (!resetCacheCountOnExit) AppUtils.removeStored("cacheCount_" + label);
    }
}
