package cloudsync;

import util.AppUtils;

/**
 * How far a restore of cloud data has got, kept in the non-cloud prefs ("progress": "start",
 * "backupDone", "done"), so that a start after a restore that broke off puts the backup back.
 */
public abstract class RestoreProgress {

    public static void record(String key, String value) {
        AppUtils.putPrefsString(CloudSyncUtils.NON_CLOUD_PREFS, key, value);
    }

    /**
     * "restart" when the backup had to go back (the prefs may have been half written), else
     * "continue".
     */
    public static String verifyIntegrityOfDataAfterDataRestore() {
        if (!AppUtils.getPrefsString(CloudSyncUtils.NON_CLOUD_PREFS, "progress", "").equals("backupDone")) {
            return "continue";
        }
        try {
            CloudSyncUtils.restoreBackup();
        } catch (Exception e) {
            CloudSyncUtils.log("restoreBackup " + e, RestoreProgress.class);
        }
        record("progress", "done");
        return "restart";
    }
}
