package analytics;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.Executors;

import codec.Base64Codec;
import events.EventParams;
import util.PreferenceStore;

/**
 * The SDK's door to analytics: events go on to AnalyticsAgent once start has run.
 */
public abstract class Analytics {
    /** True once analytics has started. */
    public static boolean enabled;
    /** Names of the events logged as critical. */
    public static Set<String> criticalEvents = Collections.synchronizedSet(new HashSet<String>());

    /**
     * Starts analytics, where the agent starts: AgentConfig.context must be set (the counter and
     * session times are stored in the SDK's preferences), and nothing may be logged before. Session
     * dates are written in UTC, and the event numbers go on from the stored counter.
     */
    public static void start() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        AnalyticsAgent.dateFormat = format;
        AnalyticsAgent.decoder = new Base64Codec();
        AnalyticsAgent.reportBuffer = new StringBuilder();
        AnalyticsAgent.cacheExecutor = Executors.newSingleThreadExecutor();
        AnalyticsAgent.bucketExecutor = Executors.newSingleThreadExecutor();
        AnalyticsAgent.eventCounter = Integer.parseInt(PreferenceStore.get("EVENT_COUNTER", "0"));
        // Also sets firstSessionTime, through SessionTracker
        AnalyticsAgent.resetSession();
        AnalyticsAgent.init();
        enabled = true;
        AnalyticsAgent.initialized = true;
    }

    /**
     * The agent's record takes only String keys and values, and removes a deviceIdentifier from
     * the map it is given: it gets a copy with every key and value as a string. A null map stays
     * null. A critical event is handled once it reaches the report buffer.
     */
    public static void logEvent(String name, EventParams params, boolean critical) {
        if (critical && name != null) {
            criticalEvents.add(name);
        }
        HashMap<String, String> copy = null;
        if (params != null) {
            copy = new HashMap<String, String>();
            Object[] keys = params.keys();
            for (int i = 0; i < keys.length; i++) {
                copy.put(String.valueOf(keys[i]), String.valueOf(params.get(keys[i])));
            }
        }
        AnalyticsAgent.logEvent(name, copy, null);
    }

    public static boolean isCriticalEvent(String name) {
        return criticalEvents.contains(name);
    }
}
