package session;

import analytics.AnalyticsAgent;
import util.PreferenceStore;

/**
 * Keeps the start of the first session the app ever had, which every analytics record carries.
 */
public abstract class SessionTracker {

    public static void onSessionStart(long time) {
        String first = PreferenceStore.get("firstSessionTimeStamp", null);
        if (first == null) {
            first = "" + time;
            PreferenceStore.put("firstSessionTimeStamp", first);
        }
        AnalyticsAgent.firstSessionTime = Long.parseLong(first);
    }
}
