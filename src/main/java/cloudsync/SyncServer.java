package cloudsync;

import android.util.Base64;

import org.json.JSONObject;

import events.EventParams;
import util.AppUtils;

/**
 * The cloud save server. A sync posts the agent's request fields with the user's storage id, this
 * install's uid and the zip of its prefs; the reply's "status" says what CloudSync does next.
 */
public abstract class SyncServer {
    public static String URL = "https://api.example/CloudSync/sendPrefs";

    public static void prepare(String threadId) {
        CloudSync.syncCount++;
        CloudSync.loadRemoteConfig();
        CloudSyncUtils.log(threadId + "sync " + CloudSync.syncCount, SyncServer.class);
    }

    /**
     * The reply as sent, or null; a reply in JSON also fills in the request's reply fields.
     */
    public static String sendPrefs(Screen request, String threadId) throws Exception {
        CloudSync.uploadRunning = true;
        try {
            EventParams form = AppUtils.buildParams(false);
            form.put("user", CloudSync.cloudStorage.getId());
            form.put("uid", AppUtils.getUid());
            form.put("data", Base64.encodeToString(CloudSyncUtils.zipPrefs(), Base64.NO_WRAP));
            String reply = AppUtils.postRequest(URL, AppUtils.toQuery(form), "POST");
            try {
                request.responseJson = new JSONObject(reply);
                request.realUserDataTableId = request.responseJson.optInt("realUserDataTableID");
            } catch (Exception notJson) {
            }
            return reply;
        } finally {
            CloudSync.uploadRunning = false;
        }
    }

    /**
     * Uploads, in the background, prefs that changed since the last upload; nothing before
     * CloudSync's init has run.
     */
    public static void onPause() {
        if (CloudSync.prefsSync != null && CloudSync.prefsSync.changed) {
            CloudSync.prefsSync.reset();
            CloudSync.sendPrefsAsync(new Screen());
        }
    }
}
