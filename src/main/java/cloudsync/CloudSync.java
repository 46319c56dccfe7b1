/*
 * Keeps a game's saved preferences in step with a sync server through static state shared by every
 * thread that calls in. init resets that state, builds the cloud storage and prefs sync helpers,
 * waits briefly for a background worker, and checks any earlier restore; it then runs one blocking
 * initial sync. Each sync goes through sendPrefs, which holds a single lock, posts the prefs and
 * parses the JSON reply. It then branches on the reply's "status": download and restore newer
 * data, finish, report a device conflict, wipe storage, or ask for an update. Every failing path
 * ends in onSendPrefsFailure, and sendPrefsAsync needs init to have created syncExecutor first.
 */
package cloudsync;

import agent.AgentConfig;
import agent.AgentLogger;
import agent.ConfigKeys;

import analytics.Analytics;

import android.content.Context;

import events.EventParams;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import config.Config;

import game.AlertButton;
import game.CsvReader;
import game.Game;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;


import prefs.PrefsSync;

import storage.CloudStorageFactory;

import util.AppUtils;

import worker.WorkerStatus;

/**
 * Abstract and built only from static members, so every field is process-wide and is read and
 * written by the init thread, the sync executor and posted runnables alike.
 */
public abstract class CloudSync {
    public static CloudStorage cloudStorage;
    public static PrefsSync prefsSync;
    /**
     * Nothing here sets this true; init only clears it when a real user data table id is stored.
     */
    public static boolean enabled;
    /**
     * True from the start of init until its outcome is logged once, by finishInit (success) or the
     * offline path (failed).
     */
    public static boolean initPending;
    public static boolean progressSpinnerShown;
    /**
     * When true, onPause skips its upload; init and the failed-restore paths reset it to false.
     */
    public static boolean haltOnPauseUpload;
    public static boolean uploadRunning;
    /**
     * Raw reply of the latest sync: "noInternet" when offline and null when the server call threw;
     * onSendPrefsFailure logs and reports it.
     */
    public static String lastResponse;
    /**
     * Taken from the "userPK" field and overwritten by every sync, so it is null after a reply
     * without that field.
     */
    public static String userPk;
    /**
     * Single-thread executor that runs sendPrefsAsync jobs in submission order; it is replaced on
     * each init.
     */
    public static ExecutorService syncExecutor;
    public static ExecutorService secondaryExecutor;

    /**
     * Only read here, by checkTimeout; once it is set, every later timeout check in a sync that
     * has checks enabled stops that sync.
     */
    public static boolean timedOut;
    /**
     * Set by onSplashViewTimeExpired and never cleared here; shouldSkipSync uses it to drop late
     * initial syncs.
     */
    public static boolean splashTimeExpired;
    public static int delayTimeDebug;
    public static float signInTimeout;
    public static int syncCount;

    public static int unsetInt = -1;
    /**
     * Converted to milliseconds in waitForWorkerThread, so 2f gives a 2000 ms cap.
     */
    public static float workerTimeoutSeconds = 2f;

    public static String facebookDeviceLoginUrl = "https://graph.facebook.com/v2.6/device/login";
    public static String facebookDeviceLoginStatusUrl = "https://graph.facebook.com/v2.6/device/login_status";

    public static String amazonCodePairUrl = "https://api.amazon.com/auth/o2/create/codepair";
    public static String amazonTokenUrl = "https://api.amazon.com/auth/o2/token";
    public static String amazonProfileUrl = "https://api.amazon.com/user/profile";
    /**
     * Returned by shouldSyncPrefs; it is cleared after a failed restore and just before a restart.
     */
    public static boolean active;

    public static boolean flagH, initialSync;

    /**
     * Leaves early when disabled, when a stored realUserDataTableID is above zero (this also
     * clears enabled and leaves initPending true), or when the restore check says "return" or
     * "restart". Only then does it run the initial sync on the calling thread.
     */
    public static void init() {
        // A new single-thread executor is created on every init, and the previous one is shut down
        // once its queued jobs have run. sendPrefsAsync queues jobs on it, so they run one at a time
        // in the order they were submitted.
        if (syncExecutor != null) syncExecutor.shutdown();
        syncExecutor = Executors.newSingleThreadExecutor();

        AgentLogger.start("CloudSyncManager.init");
        initPending = true;
        progressSpinnerShown = false;
        haltOnPauseUpload = false;
        secondaryExecutor = null;
        uploadRunning = false;
        lastResponse = null;
        cachedUid = null;
        userPk = null;

        if (!isEnabled()) {
            AgentLogger.logStatus("CloudSyncManager.init", AgentLogger.Status.disabled);
            initPending = false;
            CloudSyncUtils.log("CloudSync enabled: false", CloudSyncUtils.class);
            return;
        }

        // With no stored value this parses the default "0", so a fresh install goes on to sync; a
        // stored "5" stops here.
        if (getRealUserDataTableId() > 0) {
            enabled = false;
            CloudSyncUtils.log("CloudSync force enabled: false", CloudSyncUtils.class);
            return;
        }
        CloudSyncUtils.log("CloudSync enabled: true", CloudSyncUtils.class);

        Analytics.logEvent("cloudSyncInit", new EventParams(), false);

        // The storage and prefs sync helpers are built before any sync, because the restore path
        // calls reset on both.
        cloudStorage = CloudStorageFactory.create();
        cloudStorage.init();

        prefsSync = new PrefsSync();
        prefsSync.init();

        CloudSyncUtils.log("(onExtensionInit)", SyncServer.class);
        // Blocks the caller for at most about workerTimeoutSeconds while the cloud sync worker is
        // running.
        waitForWorkerThread();

        //Verify the Integrity Of Data
        String restoredDataResult = RestoreProgress.verifyIntegrityOfDataAfterDataRestore();

        CloudSyncUtils.log("verifyIntegrityOfDataAfterDataRestore result: " + restoredDataResult, CloudSync.class);

        // Any result other than "return" or "restart" falls through to the initial sync.
        if (restoredDataResult.equals("return")) {
            return;
        } else if (restoredDataResult.equals("restart")) {
            restartApp();
            return;
        }

        // Marked as the initial sync so shouldSkipSync and the update-alert rule treat it as
        // automatic; sendPrefs runs it right here, not on the executor.
        Screen sendPrefsInfo = new Screen();
        sendPrefsInfo.initialSync = true;
        sendPrefs(sendPrefsInfo);
    }

    public static boolean isEnabled() { return enabled; }

    /**
     * With analytics enabled the uid is passed with false and the caller then sleeps 1000 ms;
     * otherwise it is passed with true and there is no delay.
     */
    public static void writeUid(String uid) {
        if (Analytics.enabled) {
            CloudSyncAnalytics.setUid(uid, false);
            AppUtils.sleep(1000);
        } else {
            CloudSyncAnalytics.setUid(uid, true);
        }
    }

    /**
     * Returns null for a null reply or a missing "userPK" key.
     */
    public static String getUserPk(JsonValue jsonResponse) {
        if (jsonResponse == null) return null;
        if (jsonResponse.has("userPK")) {
            return jsonResponse.getString("userPK", "");
        }
        return null;
    }

    /**
     * Polls every 200 ms, checking elapsed time before worker state. With the 2000 ms cap it wakes
     * about ten times at most. It returns on timeout, when the worker stops, or on interrupt, and
     * it restores the interrupt flag in that last case.
     */
    public static void waitForWorkerThread() {
        long timeout = (long) (workerTimeoutSeconds * 1e3f);
        long waitedTime = 0;
        long startTime = System.currentTimeMillis();

        if (!WorkerStatus.isRunning("CLOUD_SYNC_WORKER")) {
            CloudSyncUtils.log("pauseForWorkerThreadRunning false", CloudSync.class);
            return;
        }

        CloudSyncUtils.log("pauseForWorkerThreadRunning true", CloudSync.class);

        try {
            while (true) {
                Thread.sleep(200);

                waitedTime = System.currentTimeMillis() - startTime;
                if (waitedTime >= timeout) {
                    CloudSyncUtils.log("pauseForWorkerThreadRunning Timeout reached", CloudSync.class);
                    break;
                }

                if (!WorkerStatus.isRunning("CLOUD_SYNC_WORKER")) {
                    CloudSyncUtils.log("pauseForWorkerThreadRunning Work finished", CloudSync.class);
                    break;
                }
                CloudSyncUtils.log("pauseForWorkerThreadRunning true", CloudSync.class);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt(); // restore the interrupted status
        }
    }

    /**
     * Returns null for null or unparsable text; every status predicate then returns false, so the
     * sync ends in the final failure branch.
     */
    public static JsonValue parseJson(String data) {
        if (data == null) return null;
        try {
            return new JsonReader().parse(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Shared monitor that makes syncs from init, the executor and any other caller run one at a
     * time.
     */
    public static Object lock = new Object();
    public static void sendPrefs(Screen sendPrefsInfo) {
        CloudSyncUtils.log("sendPrefsToCloud", CloudSync.class);
        synchronized (lock) {
            sendPrefsSynch(sendPrefsInfo);
        }
    }

    /**
     * Expects the caller to hold lock, as sendPrefs does. The reply statuses are tried in a fixed
     * order and matched case-insensitively, so at most one branch runs per call.
     */
    public static void sendPrefsSynch(Screen sendPrefsInfo) {
        String threadId = sendPrefsInfo.getThreadId();
        CloudSyncUtils.log(threadId + "sendPrefsToCloud_Synch", CloudSync.class);

        // Cleared first so the failure log never shows a reply from an earlier attempt.
        lastResponse = null;

        SyncServer.prepare(threadId);

        // The offline path also settles a pending init as failed, which no other failure path here
        // does.
        if (!AppUtils.isInternetAvailable()) {
            lastResponse = "noInternet";
            onSendPrefsFailure(sendPrefsInfo, threadId);

            if (initPending) {
                initPending = false;
                AgentLogger.logStatus("CloudSyncManager.init", AgentLogger.Status.failed);
            }
            return;
        }

        try {
            CloudSyncAnalytics.sendPrefsStarted(sendPrefsInfo);
            // A thrown exception leaves lastResponse null, which flows into the final failure
            // branch below.
            lastResponse = SyncServer.sendPrefs(sendPrefsInfo, threadId);
        } catch (Exception ex) {
            lastResponse = null;
            ex.printStackTrace();
        }

        JsonValue jsonResponse = parseJson(lastResponse);
        userPk = getUserPk(jsonResponse);

        CloudSyncAnalytics.sendPrefsResponse(lastResponse, sendPrefsInfo);

        if (isLatestDataPresent(jsonResponse)) {
            boolean zipDownloaded;

            // Timeouts are checked before the download, inside it as the downloader's stop check,
            // and after it, so a timeout at any of these points aborts before prefs are backed up.
            if (sendPrefsInfo.timeoutCheckEnabled && checkTimeout(threadId + "beforeFetchCloudSyncZipFromServer")) {
                onSendPrefsFailure(sendPrefsInfo, threadId);
                return;
            }
            // The stop check turns true only when this sync has timeout checks enabled and
            // timedOut has been set.
            zipDownloaded = CloudDataDownloader.downloadZip(jsonResponse, new CsvReader() { @Override public boolean shouldStop() { return sendPrefsInfo.timeoutCheckEnabled && checkTimeout(threadId + "downloadPartTimeoutChecker"); } });

            if (zipDownloaded) {
                if (sendPrefsInfo.timeoutCheckEnabled && checkTimeout(threadId + "beforeFetchCloudSyncZipFromServer")) {
                    onSendPrefsFailure(sendPrefsInfo, threadId);
                    return;
                }

                // Progress markers are recorded before the prefs backup and again once the backup
                // and the splash check have passed.
                RestoreProgress.record("progress", "start");

                // Anything other than "success" aborts before any restored data is written.
                String prefsBackupResult = CloudSyncUtils.backupSharedPrefs(AgentConfig.getPrefsFileNames());
                CloudSyncUtils.log(threadId + "duplicateSharedPrefsBackup_ " + prefsBackupResult, CloudSyncUtils.class);

                if (!prefsBackupResult.equals("success")) {
                    onSendPrefsFailure(sendPrefsInfo, threadId);
                    return;
                }

                CloudSyncUtils.log(threadId + "queryInfo.initialSync: " + sendPrefsInfo.initialSync, CloudSyncUtils.class);

                // Checked after the backup, so a late initial sync drops out with the backup
                // already made.
                if (shouldSkipSync(sendPrefsInfo)) {
                    CloudSyncUtils.log(threadId + "SplashViewTimeExpired!!, stopping Cloud Sync", CloudSyncUtils.class);
                    onSendPrefsFailure(sendPrefsInfo, threadId);
                    return;
                }
                RestoreProgress.record("progress", "backupDone");

                // A positive table id takes the uid from the server and stores it with a "tester_"
                // prefix. It sets the storage strings to "---", resets both helpers, and saves the
                // id. Example: id 5 stores "5", so the next init reads 5, which is above zero,
                // clears enabled and returns.
                if (sendPrefsInfo.realUserDataTableId > 0) {
                    String uidFromServer = getUidFromServer();
                    if (uidFromServer != null) {
                        AppUtils.putPrefsString("com.taltavik.non_cloud_prefs", "uidFromServer", "tester_" + uidFromServer);
                        CloudSyncUtils.log(threadId + "new installID: tester_" + uidFromServer, CloudSyncUtils.class);

                        AppUtils.putPrefsString("com.taltavik.non_cloud_prefs", "googleStorageStr", "---");
                        AppUtils.putPrefsString("com.taltavik.non_cloud_prefs", "amazonStorageStr", "---");
                        cloudStorage.reset();
                        AppUtils.putPrefsString("com.taltavik.non_cloud_prefs", "facebookStorageStr", "---");
                        prefsSync.reset();
                        AppUtils.putPrefsString("com.taltavik.non_cloud_prefs", "realUserDataTableID", "" + sendPrefsInfo.realUserDataTableId);
                        try {
                            // A true result restarts the app; false or an exception only clears
                            // the two flags, and this branch sends no failure notice.
                            if (CloudDataDownloader.restoreData(sendPrefsInfo, jsonResponse)) {
                                restartApp();
                                return;
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        active = false;
                        haltOnPauseUpload = false;

                    } else {
                        CloudSyncUtils.log(threadId + "installID NOT Found", CloudSyncUtils.class);
                        onSendPrefsFailure(sendPrefsInfo, threadId);
                        return;
                    }
                } else {
                    // The current uid is saved before the restore, and init is marked successful
                    // before the data is restored.
                    AppUtils.putPrefsString("com.taltavik.non_cloud_prefs", "uidBeforeCloudRestart", AppUtils.getUid());
                    CloudSyncAnalytics.restoringCloudData();
                    saveInstallationId(jsonResponse);

                    finishInit();
                    restoreUid();

                    CloudSyncUtils.log(threadId + "queryInfo.initialSync: " + sendPrefsInfo.initialSync, CloudSyncUtils.class);
                    // Checked a second time because the uid steps above ran after the first check.
                    if (shouldSkipSync(sendPrefsInfo)) {
                        CloudSyncUtils.log(threadId + "SplashViewTimeExpired!!, stopping Cloud Sync", CloudSyncUtils.class);
                        onSendPrefsFailure(sendPrefsInfo, threadId);
                        return;
                    }

                    try {
                        if (CloudDataDownloader.restoreData(sendPrefsInfo, jsonResponse)) {
                            // If Game.instance does not exist yet, a thread of its own polls every
                            // 100 ms until it does, then hides the spinner and restarts.
                            if (Game.instance == null) {
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        while (true) {
                                            if (Game.instance != null) {
                                                break;
                                            } else {
                                                AppUtils.sleep(100);
                                            }
                                        }
                                        hideSpinnerCallback();
                                        restartAppCallback();
                                    }
                                }).start();
                            } else {
                                hideProgressSpinner();
                                restartApp();
                            }
                            return;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    active = false;
                    haltOnPauseUpload = false;
                    onSendPrefsFailure(sendPrefsInfo, threadId);
                }
            } else {
                // A failed download also clears active and haltOnPauseUpload before the failure is
                // reported.
                active = false;
                haltOnPauseUpload = false;
                onSendPrefsFailure(sendPrefsInfo, threadId);
                return;
            }
        } else if (isOk(jsonResponse)) {
            // An "ok" reply hides the spinner and settles a pending init as successful.
            hideProgressSpinner();

            CloudSyncAnalytics.sendPrefsSucceeded(sendPrefsInfo);

            finishInit();
        } else if (isMultipleDevices(jsonResponse)) {
            hideProgressSpinner();

            // A timeout here still stops the sync, even after the spinner has been hidden.
            if (sendPrefsInfo.timeoutCheckEnabled && checkTimeout(threadId + "after dataConflictDetected")) {
                onSendPrefsFailure(sendPrefsInfo, threadId);
                return;
            }

            CloudSyncAnalytics.multipleDevicesDetected();
            // Logs init as pending and hands the reply and the sync request to the game as event
            // 13; it reports neither success nor failure, and initPending stays set.
            AgentLogger.logStatus("CloudSyncManager.init", AgentLogger.Status.pending);
            EventParams eventParams = new EventParams();
            eventParams.put("json", jsonResponse);
            eventParams.put("sendPrefsInfo", sendPrefsInfo);
            Game.sendEvent(13, eventParams);

        } else if (isClearStorage(jsonResponse)) {
            // Saves the uid and the server installation id before the storage wipe, which runs
            // later in a posted runnable followed by a restart.
            AppUtils.putPrefsString("com.taltavik.non_cloud_prefs", "uidBeforeCloudRestart", AppUtils.getUid());
            CloudSyncAnalytics.clearStorage();
            saveInstallationId(jsonResponse);

            AppUtils.postRunnable(new Runnable() {
                @Override
                public void run() {
                    CloudSyncUtils.log(threadId + "DELETING STORAGE.1.", CloudSyncUtils.class);
                    CloudSyncUtils.deleteStorage();
                    CloudSyncUtils.log(threadId + "RESTARTING APP..", CloudSyncUtils.class);
                    Game.instance.restart();
                    hideSpinnerCallback();
                }
            });

        } else if (isUpdateRequired(jsonResponse)) {
            // Missing "title" or "message" fields become empty strings.
            String[] dialogStrs = getDialogStrings(jsonResponse);
            // No alert when an automatic initial sync finds all three storage strings at "---", or
            // before the game that shows it exists. Failure is reported in every case.
            boolean autoTriggered = sendPrefsInfo.initialSync;
            boolean hasStorageIds = hasStorageIds();
            // Example: an initial sync with all three storage strings at "---" shows nothing,
            // while a manual sync shows the alert whenever the game exists.
            if ((!autoTriggered || hasStorageIds) && Game.instance != null) {
                AgentConfig.beforeAlert();
                Game.instance.showAlert(dialogStrs[0], dialogStrs[1], false, new AlertButton("OK"));
            }

            onSendPrefsFailure(sendPrefsInfo, threadId);
        } else {
            onSendPrefsFailure(sendPrefsInfo, threadId);
        }
    }
    /**
     * ignoreSplashTimeout overrides everything; otherwise only an initial sync that arrives after
     * the splash expired is skipped, and a manual sync never is.
     */
    public static boolean shouldSkipSync(Screen sendPrefsInfo) {
        if (sendPrefsInfo.ignoreSplashTimeout) return false;
        if (sendPrefsInfo.initialSync && splashTimeExpired) return true;
        return false;
    }

    /**
     * Does nothing while disabled; otherwise it queues a locked sync on syncExecutor, and
     * getSyncHandler's result is unused.
     */
    public static void sendPrefsAsync(final Screen sendPrefsInfo) {
        if (!isEnabled()) return;
        syncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                sendPrefsCallback(sendPrefsInfo);
                getSyncHandler();
            }
        });
    }

    public static void onSplashViewTimeExpired() {
        splashTimeExpired = true;
        CloudSyncUtils.log("SplashViewTimeExpired true", CloudSyncUtils.class);
    }

    /**
     * Leaves initPending unchanged, so only the offline path settles a pending init as failed.
     */
    public static void onSendPrefsFailure(Screen sendPrefsInfo, String threadID) {
        CloudSyncUtils.log(threadID + "onSendPrefsFailure response: " + lastResponse, CloudSyncUtils.class);
        CloudSyncAnalytics.sendPrefsFailed(lastResponse);
        SyncListeners.notifyFailure(sendPrefsInfo);

        hideProgressSpinner();
    }

    /**
     * Each status predicate returns false for a null reply or a missing "status" field.
     */
    public static boolean isUpdateRequired(JsonValue jsonResponse) {
        if (jsonResponse == null) return false;
        if (jsonResponse.has("status")) {
            return jsonResponse.getString("status", "").equalsIgnoreCase("updateRequired");
        }
        return false;
    }

    public static boolean isOk(JsonValue jsonResponse) {
        if (jsonResponse == null) return false;
        if (jsonResponse.has("status")) {
            return jsonResponse.getString("status", "").equalsIgnoreCase("ok");
        }
        return false;
    }

    public static boolean isLatestDataPresent(JsonValue jsonResponse) {
        if (jsonResponse == null) return false;
        if (jsonResponse.has("status")) {
            return jsonResponse.getString("status", "").equalsIgnoreCase("latestDataPresentOnServer");
        }
        return false;
    }

    public static boolean isClearStorage(JsonValue jsonResponse) {
        if (jsonResponse == null) return false;
        if (jsonResponse.has("status")) {
            return jsonResponse.getString("status", "").equalsIgnoreCase("clearStorage");
        }
        return false;
    }

    public static boolean isMultipleDevices(JsonValue jsonResponse) {
        if (jsonResponse == null) return false;
        if (jsonResponse.has("status")) {
            return jsonResponse.getString("status", "").equalsIgnoreCase("multipleDevicesDetected");
        }
        return false;
    }

    public static String[] getDialogStrings(JsonValue jsonResponse) {
        if (jsonResponse == null) return new String[]{"", ""};
        return new String[]{jsonResponse.getString("title", ""), jsonResponse.getString("message", "")};
    }

    /**
     * Only reads timedOut; it logs and reports each time it returns true.
     */
    public static boolean checkTimeout(String src) {
        if (timedOut) {
            CloudSyncAnalytics.timeoutDetected();
            CloudSyncUtils.log("timeOutDetected " + src + ", Cloud Sync Stopped", CloudSyncUtils.class);
            return true;
        }
        return false;
    }

    public static void sendPrefsCallback(Screen sendPrefsInfo) {
        sendPrefs(sendPrefsInfo);
    }
    public static void hideSpinnerCallback() {
        hideProgressSpinner();
    }
    public static void restartAppCallback() {
        restartApp();
    }
    /**
     * Always returns null.
     */
    public static SyncHandler getSyncHandler() {
        return null;
    }

    /**
     * Posted through AppUtils, and active is cleared in the same runnable just before the game
     * restarts.
     */
    public static void restartApp() {
        AppUtils.postRunnable(new Runnable() {
            @Override
            public void run() {
                active = false;
                CloudSyncUtils.log("RESTARTING APP..", CloudSyncUtils.class);
                Game.instance.restart();
            }
        });
    }

    /**
     * Guarded by initPending, so success is logged at most once per init.
     */
    public static void finishInit() {
        if (initPending) {
            initPending = false;
            AgentLogger.logStatus("CloudSyncManager.init", AgentLogger.Status.success);
        }
    }

    /**
     * The guards run in order: a running upload, then haltOnPauseUpload (which is logged), then
     * the enabled flag; only when all pass does SyncServer get the pause.
     */
    public static void onPause(){
        if (uploadRunning) return;

        if (haltOnPauseUpload) {
            CloudSyncUtils.logMessage("onPause: haltOnPauseUpload: true");
            return;
        }

        if (!isEnabled()) return;
        SyncServer.onPause();
    }

    /**
     * The non-cloud prefs file is never synced; any other name, including null, follows active.
     */
    public static boolean shouldSyncPrefs(String prefsName) {
        if (prefsName!=null && prefsName.equals("com.taltavik.non_cloud_prefs")) return false;
        return active;
    }

    public static String cachedUid;
    /**
     * Calls getString on the reply directly, so it needs a non-null reply; callers only reach it
     * after a status check matched, and that check already implies one. A missing
     * "installation_id" leaves the stored uid unchanged.
     */
    public static void saveInstallationId(JsonValue jsonResponse) {
        String uidFromServer = jsonResponse.getString("installation_id", null);
        if (uidFromServer == null) return;
        CloudSyncUtils.log("installation_id recieved from server: " + uidFromServer, CloudSync.class);
        AppUtils.putPrefsString("com.taltavik.non_cloud_prefs", "uidFromServer", uidFromServer);
    }

    /**
     * Returns false only when all three strings equal "---". Missing prefs default to "---", so a
     * fresh install returns false; a Facebook value of "abc" returns true at once.
     */
    public static boolean hasStorageIds() {
        String facebookStorage = getFacebookStorage();
        if (facebookStorage != null && facebookStorage.equals("---")) {
            String googleStorage = getGoogleStorage();
            if (googleStorage != null && googleStorage.equals("---")) {
                String amazonStorage = getAmazonStorage();
                if (amazonStorage != null && amazonStorage.equals("---")) {
                    return false;
                }
            }
        }
        return true;
    }

    public static String getFacebookStorage() {
        return AppUtils.getPrefsString("com.taltavik.non_cloud_prefs", "facebookStorageStr", "---");
    }
    /**
     * Missing prefs give "0", so 0; a stored value that is not a number makes Integer.parseInt
     * throw NumberFormatException.
     */
    public static int getRealUserDataTableId() {
        return Integer.parseInt(AppUtils.getPrefsString("com.taltavik.non_cloud_prefs", "realUserDataTableID", "0"));
    }

    public static String getAmazonStorage() {
        return AppUtils.getPrefsString("com.taltavik.non_cloud_prefs", "amazonStorageStr", "---");
    }

    public static String getGoogleStorage() {
        return AppUtils.getPrefsString("com.taltavik.non_cloud_prefs", "googleStorageStr", "---");
    }

    /**
     * Only clears the flag and logs, and only when the flag was set; nothing here sets it true.
     */
    public static void hideProgressSpinner() {
        if (progressSpinnerShown) {
            CloudSyncUtils.logMessage("hideProgressSpinner");
            progressSpinnerShown = false;
        }
    }

    /**
     * Falls back to "15" when the key is missing; a value that does not parse leaves signInTimeout
     * as it was. delayTimeDebug is only logged.
     */
    public static void loadRemoteConfig() {
        try {
            signInTimeout  = Float.parseFloat(Config.getString(ConfigKeys.signInTimeOut, "15"));
        } catch (Exception e) { e.printStackTrace(); }

        CloudSyncUtils.log("remote config values signInTimeOut: " + signInTimeout + ", delayTimeDebug: " + delayTimeDebug, CloudSync.class);
    }


    /**
     * Writes a uid only when one is found in prefs or in the downloaded zip.
     */
    public static void restoreUid() {
        String cloudId = getUidFromServer();
        if (cloudId != null) {
            writeUid(cloudId);
        }
    }

    /**
     * The stored server uid wins unless it is "---". Otherwise the uid is read from the downloaded
     * zip, and on success the shared_prefs_temp directory beside the app directory is deleted.
     * Exceptions and Errors both end in null.
     */
    public static String getUidFromServer() {
        String serverId = AppUtils.getPrefsString("com.taltavik.non_cloud_prefs", "uidFromServer", "---");

        if (!serverId.equals("---")) { return serverId; }
        try {
            FileHandle downloadedZip = Gdx.files.local("downloaded_cloud_sync.zip");
            if (downloadedZip.exists()) {
                String[] uid = new String[1];
                if (CloudSyncUtils.readUidFromZip(downloadedZip.file(), uid) && uid[0] != null) {
                    Gdx.files.getFileHandle(AgentConfig.activity.getDir("", Context.MODE_PRIVATE).getParentFile().getPath() + "/shared_prefs_temp", Files.FileType.Absolute).deleteDirectory();
                    return uid[0];
                }
            }
        } catch (Exception e) { e.printStackTrace();
        } catch (Error e) { e.printStackTrace(); }
        return null;
    }

}
