/*
 * Keeps the agent's shared static state and turns each logged event into a JSON line that is
 * stored twice: appended to a private file and appended to an in-memory report buffer. logEvent
 * checks the call, builds an AnalyticsEvent, saves the event counter to preferences, then hands
 * the JSON to cacheEvent. cacheEvent queues one task on the cache executor for the file write and
 * one on the bucket executor for the buffer. Both tasks check the initialized flag again when they
 * run, so tasks that still run after stop() return without writing. resetSession sets the session
 * start that event offsets are measured from, and buildReport decodes stored entries back into
 * lines for upload.
 */
package analytics;

import java.text.DateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import codec.StringDecoder;
import agent.AgentConfig;
import agent.AgentLogger;
import util.EventList;
import session.SessionTracker;
import util.AppUtils;
import util.PreferenceStore;

import org.json.JSONObject;

public abstract class AnalyticsAgent {
    /**
     * Session start in milliseconds, set by resetSession; AnalyticsEvent subtracts it from the
     * event time to get eventOffset.
     */
    public static long sessionStartTime;
    public static DateFormat dateFormat;
    /**
     * Incremented before each event is built, so starting from 0 the first event gets number 1.
     */
    public static int eventCounter;
    public static long lastActiveTime;
    public static long sessionOffset;
    /**
     * Makes logEvent write lastSessionTimeStamp once per session; resetSession and stop clear it
     * so the next event writes it again.
     */
    public static boolean sessionTimestampSaved;
    public static long firstSessionTime;
    public static boolean initialized;
    /**
     * Shared buffer that the bucket task appends to; it must be non-null before events arrive, or
     * that task fails and only logs an error.
     */
    public static StringBuilder reportBuffer;
    public static ExecutorService uploadExecutor;
    public static ExecutorService bucketExecutor;
    public static ExecutorService cacheExecutor;
    /**
     * Must be set before buildReport runs; each stored entry is passed through it.
     */
    public static StringDecoder decoder;

    public static StringBuilder getReportBuffer() {
        return reportBuffer;
    }

    /**
     * Returns the same buffer it stores, so a call can be chained in one expression.
     */
    public static StringBuilder setReportBuffer(StringBuilder buffer) {
        reportBuffer = buffer;
        return reportBuffer;
    }

    public static void handleCriticalEvent(boolean flush, String eventName) {
        processCriticalEvent(flush, eventName);
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * When the configured source is still "UnknownSource", closes the init log span at the
     * disabled level and shows an error message, passing 10000 as the second argument.
     */
    public static void init() {
        AgentLogger.begin("RIAnalyticsAgent.init");
        PlatformUtils.currentBuffer();
        if (AgentConfig.getSource().equals("UnknownSource")) {
            AgentLogger.end("RIAnalyticsAgent.init", AgentLogger.LogLevel.disabled);
            AppUtils.showMessage("RI ANALYTICS ERROR, Analytics Helper Client not set...", 10000);
        }
    }

    /**
     * Keeps only lines longer than one character and ends each kept line with a newline; for
     * example "a\nbc\n\nde" becomes "bc\nde\n". Any throwable, such as a null input, is logged and
     * "" is returned.
     */
    public static String cleanLines(String data) {
        try {
            String[] lines = data.split("\n");
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < lines.length; i++) {
                if (lines[i].length() > 1) {
                    builder.append(lines[i]);
                    builder.append("\n");
                }
            }
            return builder.toString();
        } catch (Throwable t) {
            t.printStackTrace();
            DebugLog.log("Error in formatting string " + data, "Error");
        }
        return "";
    }

    /**
     * Same filter as cleanLines but done in place, so the caller's builder (here the shared report
     * buffer) is rewritten and returned.
     */
    public static StringBuilder cleanBuilder(StringBuilder data) {
        try {
            String[] lines = data.toString().split("\n");
            // The lines were already copied into the array, so the builder can be emptied and
            // refilled from it.
            data.setLength(0);
            for (int i = 0; i < lines.length; i++) {
                if (lines[i].length() > 1) {
                    data.append(lines[i]);
                    data.append("\n");
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
            DebugLog.log("Error in formatting string " + data, "Error");
        }
        return data;
    }

    /**
     * Each entry is cast to String, decoded, and its lines longer than one character are appended.
     * An entry that fails to decode is logged and skipped while the rest continue. The result goes
     * through cleanLines once more.
     */
    public static String buildReport(EventList eventList) {
        StringBuilder report = new StringBuilder();
        for (int i = 0; i < eventList.size(); i++) {
            try {
                String decoded = decoder.decode((String) eventList.get(i));
                String[] lines = decoded.split("\n");
                for (int j = 0; j < lines.length; j++) {
                    if (lines[j].length() > 1) {
                        report.append(lines[j]);
                        report.append("\n");
                        if (DebugLog.isDebugEnabled()) {
                            System.out.println("Completed Work.." + lines[j]);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                DebugLog.log("Error in decoding data while setting completed work..." + (String) eventList.get(i), "RIAnalyticsAgent", "Error");
            }
        }
        return cleanLines(report.toString());
    }

    public static long getFirstSessionTime() {
        return firstSessionTime;
    }

    public static long getSessionStartTime() {
        return sessionStartTime;
    }

    /**
     * shutdownNow drops queued tasks and interrupts running ones. The executors are set to null,
     * so they must be created again before cacheEvent can queue work.
     */
    public static void stop() {
        sessionTimestampSaved = false;
        initialized = false;
        if (bucketExecutor != null) {
            bucketExecutor.shutdownNow();
        }
        bucketExecutor = null;
        if (cacheExecutor != null) {
            cacheExecutor.shutdownNow();
        }
        cacheExecutor = null;
        if (uploadExecutor != null) {
            uploadExecutor.shutdownNow();
        }
        uploadExecutor = null;
        DebugLog.disableDebug();
    }

    /**
     * The session timestamp is saved before the initialized check, so it is written even when the
     * event is then rejected; failures there are ignored. A null map is replaced by one holding
     * "params" -> "passed null".
     */
    public static void logEvent(String eventName, Map parameters, String eventOffset) {
        try {
            if (!sessionTimestampSaved) {
                PreferenceStore.putString("lastSessionTimeStamp", "" + sessionStartTime);
                sessionTimestampSaved = true;
            }
        } catch (Exception e) {
        }
        if (!initialized) {
            DebugLog.log("Agent not initialized, unable to log event", "RIAnalyticsAgent");
            return;
        }
        if (eventName == null) {
            DebugLog.log("Event Name is null, unable to log event", "RIAnalyticsAgent");
            return;
        }
        if (parameters == null) {
            parameters = new HashMap<Object, Object>();
            parameters.put("params", "passed null");
            DebugLog.log("parameters passed to log event were null", "RIAnalyticsAgent");
        }
        try {
            // The counter is incremented and persisted before the event is queued, so numbers keep
            // rising even if queuing later fails.
            AnalyticsEvent event = new AnalyticsEvent(++eventCounter, eventName, parameters);
            PlatformUtils.storeValue("EVENT_COUNTER", "" + eventCounter);
            // A caller-supplied offset replaces the one the constructor computed from the session
            // start.
            if (eventOffset != null) {
                event.getEventJson().put("eventOffset", eventOffset);
            }
            JSONObject eventJson = event.getEventJson();
            // The time returned covers only submitting the two tasks, not the writes themselves.
            // If either executor is null, the exception is caught below and the event is dropped.
            long storageTime = cacheEvent(eventName, eventJson.toString(), new CacheListener() {
                @Override
                public void onComplete(String eventName) {
                }
            }, new BucketListener() {
                @Override
                public void onComplete(String eventName) {
                    // Only the bucket step checks for critical events, so this runs after the
                    // event is in the shared buffer.
                    if (Analytics.isCriticalEvent(eventName)) {
                        handleCriticalEvent(true, "criticalEvent");
                    }
                }
            });
            DebugLog.log("Log Event Scheduled[took " + storageTime + " ms]" + eventJson, "RIAnalyticsAgent");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void restartSession() {
        resetSession();
    }

    /**
     * Throws NullPointerException when the agent is already initialized and returns normally
     * otherwise.
     */
    public static void checkNotInitialized() {
        if (isInitialized()) {
            throw new NullPointerException();
        }
    }

    public static void onResume() {
    }

    public static void processCriticalEvent(boolean flush, String lastEvent) {
        try {
            throw new NullPointerException();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends the built report to the "analyticsReport_uploaded" file.
     */
    public static void uploadReport(EventList eventList) {
        PlatformUtils.persistReport("analyticsReport_uploaded", buildReport(eventList), true);
    }

    /**
     * Start and last-active time get the same instant and the offset returns to 0. Clearing the
     * saved flag makes the next logEvent store this new start.
     */
    public static void resetSession() {
        sessionTimestampSaved = false;
        long time = System.currentTimeMillis();
        sessionStartTime = time;
        sessionOffset = 0;
        lastActiveTime = time;
        SessionTracker.onSessionStart(time);
    }

    /**
     * The two tasks run independently on separate executors, so the file write and the buffer
     * append may finish in either order.
     */
    public static long cacheEvent(String eventName, String eventJson, CacheListener cacheListener, BucketListener bucketListener) {
        // Each newline in the JSON gets a backslash placed before it.
        final String escapedJson = eventJson.replace("\n", "\\\n");
        long startTime = System.currentTimeMillis();
        cacheExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (!isInitialized()) {
                    return;
                }
                long start = System.currentTimeMillis();
                try {
                    // The trailing newline separates entries in the cached file.
                    PlatformUtils.persistReport("analyticsReport_cached", escapedJson + "\n", true);
                    if (cacheListener != null) {
                        cacheListener.onComplete(eventName);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                DebugLog.log("Cached Event in [" + (System.currentTimeMillis() - start) + " ms]" + eventJson, "RIAnalyticsAgent_TIME");
            }
        });
        bucketExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!isInitialized()) {
                        return;
                    }
                    // The whole buffer is re-filtered after every append. Any throwable, including
                    // a null buffer, is caught, logged, and skips the listener.
                    setReportBuffer(getReportBuffer().append(escapedJson).append("\n"));
                    cleanBuilder(getReportBuffer());
                    if (bucketListener != null) {
                        bucketListener.onComplete(eventName);
                    }
                } catch (Throwable t) {
                    DebugLog.log("Error updating cache bucket..", "RIAnalyticsAgent");
                }
            }
        });
        return System.currentTimeMillis() - startTime;
    }
}
