/*
 * Builds the JSON record for one analytics event when it is constructed, reading session times
 * from AnalyticsAgent and device facts from PlatformUtils and AppUtils. With trace logging on, the
 * record holds event, session and app-version fields. Otherwise it also adds carrier, device
 * identifier, device model, sub-model and country code. Carrier, device id and app version are
 * kept in static fields across events until clearCache resets them.
 */
package analytics;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import util.AppUtils;

import org.json.JSONObject;

public class AnalyticsEvent {
    public static String cachedDeviceId;
    public static String cachedCarrier;
    public static String cachedAppVersion;
    public String eventName;
    public JSONObject eventJson;
    public long eventTime;
    public boolean sent = false;

    /**
     * eventOffset is this event's time minus the session start; for example, a start of 1000 and a
     * time of 4500 give "3500".
     */
    public AnalyticsEvent(int count, String name, Map eventParameters) {
        this.eventName = name;
        this.eventTime = System.currentTimeMillis();
        JSONObject json = new JSONObject();
        Date currentSessionStart = new Date(AnalyticsAgent.getSessionStartTime());
        // This runs outside the try, so a null dateFormat makes the constructor throw to its
        // caller instead of being logged.
        String sessionDate = AnalyticsAgent.dateFormat.format(currentSessionStart);
        try {
            if (DebugLog.isTraceEnabled()) {
                json.put("eventNum", "" + count);
                json.put("eventName", name);
                json.put("eventParameters", parametersToJson(eventParameters));
                json.put("sessionTimestamp", "" + AnalyticsAgent.getSessionStartTime());
                json.put("sessionDate_UTC", "" + sessionDate);
                json.put("eventOffset", "" + (this.eventTime - AnalyticsAgent.getSessionStartTime()));
                json.put("firstSessionTimestamp", "" + AnalyticsAgent.getFirstSessionTime());
                json.put("appVersion", AppUtils.getAppVersion());
            } else {
                json.put("eventNum", "" + count);
                json.put("eventName", name);
                json.put("sessionTimestamp", "" + AnalyticsAgent.getSessionStartTime());
                json.put("eventOffset", "" + (this.eventTime - AnalyticsAgent.getSessionStartTime()));
                json.put("firstSessionTimestamp", "" + AnalyticsAgent.getFirstSessionTime());
                json.put("sessionDate_UTC", sessionDate);
                if (cachedCarrier == null) {
                    cachedCarrier = AppUtils.getCarrier();
                }
                if (cachedDeviceId == null) {
                    cachedDeviceId = PlatformUtils.getDeviceIdJson();
                }
                if (cachedAppVersion == null) {
                    cachedAppVersion = AppUtils.getAppVersion();
                }
                json.put("carrier", cachedCarrier);
                // A "deviceIdentifier" parameter overrides the cached id and is removed from the
                // caller's map before the parameters are serialized, so it never appears under
                // eventParameters.
                if (eventParameters.containsKey("deviceIdentifier")) {
                    json.put("deviceIdentifier", PlatformUtils.wrapDeviceId((String) eventParameters.get("deviceIdentifier")));
                    eventParameters.remove("deviceIdentifier");
                } else {
                    json.put("deviceIdentifier", cachedDeviceId);
                }
                json.put("appVersion", cachedAppVersion);
                json.put("eventParameters", parametersToJson(eventParameters));
                json.put("deviceModel", PlatformUtils.getDeviceModel());
                json.put("deviceSubModel", PlatformUtils.getDeviceSubModel());
                json.put("countryISO", PlatformUtils.getCountryISO());
            }
        } catch (Exception e) {
            // On an exception the partly filled object is still stored as the event's JSON.
            e.printStackTrace();
        }
        this.eventJson = json;
    }

    /**
     * The next event built in the non-trace branch fetches these values again.
     */
    public static void clearCache() {
        cachedDeviceId = null;
        cachedCarrier = null;
        cachedAppVersion = null;
    }

    public JSONObject getEventJson() {
        return this.eventJson;
    }

    /**
     * Keys and values are cast to String; a non-String entry throws, the error is logged, and only
     * the entries added so far are kept. A null value is stored as the text "null".
     */
    public final JSONObject parametersToJson(Map eventParameters) {
        JSONObject parameters = new JSONObject();
        try {
            Iterator iterator = eventParameters.keySet().iterator();
            while (iterator.hasNext()) {
                String key = "" + (String) iterator.next();
                parameters.put(key, "" + ((String) eventParameters.get(key)));
            }
        } catch (Exception e) {
            DebugLog.log("Error in converting parameters to json for event " + this.eventName, "RIAnalyticsAgent", "Error");
        }
        return parameters;
    }
}
