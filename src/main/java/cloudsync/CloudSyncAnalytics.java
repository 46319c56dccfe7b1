/*
 * Reports each step of the cloud sync as an analytics event named "cloudSync" plus the step, with
 * one value under "detail": the request's initialSync flag, a server response text or the
 * install's uid. setUid also stores the uid under "RI_UUID" through AppUtils, and logs that change
 * unless it is immediate.
 */
package cloudsync;

import analytics.Analytics;
import events.EventParams;
import util.AppUtils;

/**
 * The sync's steps as analytics events, named "cloudSync" + the step.
 */
public abstract class CloudSyncAnalytics {

    static void event(String step, Object detail) {
        EventParams params = new EventParams();
        params.put("detail", detail);
        Analytics.logEvent("cloudSync" + step, params, false);
    }

    /**
     * The uid this install reports from now on; unless immediate, the change is also logged.
     */
    public static void setUid(String uid, boolean immediate) {
        AppUtils.storeString("RI_UUID", uid);
        // The uid is stored either way; only the event depends on immediate, so an immediate
        // change leaves no trace in analytics.
        if (!immediate) {
            event("SetUid", uid);
        }
    }

    public static void sendPrefsStarted(Screen request) {
        event("SendPrefsStarted", request.initialSync);
    }

    public static void sendPrefsResponse(String response, Screen request) {
        event("SendPrefsResponse", response);
    }

    public static void restoringCloudData() {
        event("RestoringCloudData", AppUtils.getUid());
    }

    public static void sendPrefsSucceeded(Screen request) {
        event("SendPrefsSucceeded", request.initialSync);
    }

    public static void multipleDevicesDetected() {
        event("MultipleDevicesDetected", AppUtils.getUid());
    }

    public static void clearStorage() {
        event("ClearStorage", AppUtils.getUid());
    }

    public static void sendPrefsFailed(String response) {
        event("SendPrefsFailed", response);
    }

    public static void timeoutDetected() {
        event("TimeoutDetected", AppUtils.getUid());
    }
}
