package app.ads;

/**
 * The base of a network's ad adapter. AdManager makes one for each load attempt from the class
 * the controller registered for the network (public, no arguments), sets networkName, adUnitId
 * and timeout, and calls load on a loader thread; destroy may come from another thread while load
 * runs, when the wait times out. A reason code or message of "NA" means none.
 */
public abstract class Hittable {
    public String networkName;
    public String adUnitId;
    public int timeout;
    public Object mediationNetwork;
    public String reasonCode = "NA";
    public String reasonMessage = "NA";
    public float loadTime;

    /**
     * Blocks until the ad is ready (true) or has failed (false, with a reason where it has one).
     */
    public abstract boolean load(String spot, String adUnitId);

    public String getReasonCode() {
        return reasonCode;
    }

    public String getReasonMessage() {
        return reasonMessage;
    }

    /**
     * Seconds the load took.
     */
    public float getCacheTime() {
        return loadTime;
    }

    public void setLoadTime(float seconds) {
        loadTime = seconds;
    }

    public void setFailReason(String reason) {
        reasonCode = reason;
    }

    public void destroy() {
    }
}
