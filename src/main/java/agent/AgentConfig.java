package agent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;
import java.util.function.Consumer;

import analytics.Analytics;
import analytics.AnalyticsAgent;
import app.ads.AdController;
import app.ads.AdManager;
import app.dynamicconfig.DynamicConfigManager;
import app.promo.PromoManager;
import cloudsync.CloudSync;
import cloudsync.CloudSyncUtils;
import com.taltavik.riextensions.HdmiListener;
import com.taltavik.riextensions.ServerResponseFetchWorkerTask;
import config.Config;
import iap.AmazonIapManager;
import remoteconfig.RemoteConfigFetcher;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import lifecycle.GameLifecycleListener;

import org.json.JSONObject;

import u0.MediationManager;

import events.EventParams;
import util.AppUtils;
import util.PreferenceStore;

/**
 * The SDK's shared state. Its readers know some parts under two names: the activity is also the
 * context and appContext, and offline is also networkDisabled; whoever sets one sets both.
 */
public abstract class AgentConfig {
    public static Activity activity;
    public static Context context;
    public static Context appContext;
    public static boolean offline;
    public static boolean networkDisabled;
    /** Names the analytics client; "UnknownSource" means none was set. */
    public static String source = "UnknownSource";
    public static String countryIso = Locale.getDefault().getCountry();
    /** The options the launcher hands to the agent, such as the ad unit ids (admob_start). */
    public static EventParams config = new EventParams();
    /** The app-init reply (iap_pack, sub_pack) and the server's reply (ads, videoAds). */
    public static JSONObject initConfig;
    public static JSONObject serverConfig;
    public static boolean initDone;
    public static boolean adsBlocked;
    public static boolean appExited;
    public static String chartboostSuffix;
    /** Set while an agent runs in this process; the prefetch worker then does nothing. */
    public static Object runningInstance;
    public static long startTime;
    public static int maxTriggers;
    public static boolean testMode;
    public static boolean animate;
    /** The parts that follow the activity's lifecycle, such as the promo overlay. */
    public static ArrayList<GameLifecycleListener> lifecycleListeners = new ArrayList<>();

    public static String getSource() {
        return source;
    }

    /**
     * A stored value named like one of the agent's own request fields is left out of a request,
     * since the request already carries that field.
     */
    public static boolean shouldRemoveParam(String key) {
        if (requestFields == null) {
            requestFields = AppUtils.buildParams(false).map.keySet();
        }
        return requestFields.contains(key);
    }

    // The names of the agent's request fields, which don't change while the app runs
    static Set<?> requestFields;

    /**
     * The preference files a cloud backup holds: the SDK's store and the game's.
     */
    public static String[] getPrefsFileNames() {
        return new String[]{PreferenceStore.FILE, "com.taltavik." + AppUtils.getAppName().replace(" ", "_")};
    }

    /**
     * Called before the SDK raises an alert over the game; nothing of the agent's needs putting
     * away first.
     */
    public static void beforeAlert() {
    }

    /** The ads mediation, which the dynamic config's warm-up reads. */
    public static MediationManager mediationManager;

    /** Joins AdManager to the ad networks; AdController.start sets it. */
    public static AdController adController;

    /**
     * The launcher's activity, which is also the context and appContext.
     */
    public static void setActivity(Activity activity) {
        AgentConfig.activity = activity;
        context = activity;
        appContext = activity;
    }

    /**
     * On the UI thread, in the launcher's onCreate, after setActivity: keeps the launcher's options, sets up
     * WorkManager for the prefetch worker (once a process), registers the promo overlay and tells
     * the listeners. initInBackground starts the rest.
     */
    public static void initialize(Activity activity, EventParams options, ViewGroup layout) {
        config = options;
        startTime = System.currentTimeMillis();
        appExited = false;
        try {
            WorkManager.initialize(activity, new Configuration.Builder().build());
        } catch (IllegalStateException alreadyInitialized) {
        }
        PromoManager.reset();
        forEachListener(listener -> listener.onCreate(options));
    }

    /**
     * Off the UI thread, after initialize, in the order the parts need: analytics first, since
     * the others log events; the replies the prefetch worker cached (the app-init reply and the
     * server's) and the remote config in them, before the parts that read them; purchases before
     * the dynamic config; the promo last, as it waits up to 10 s for its config.
     */
    public static void initInBackground() {
        Analytics.start();
        initConfig = cachedReply("appInitializeJson");
        serverConfig = cachedReply("ServerResponse");
        new RemoteConfigFetcher().onResponse(serverConfig, Config.params);
        AdController.start();
        HdmiListener.register(context);
        AmazonIapManager.initState();
        lifecycleListeners.add(AmazonIapManager.instance);
        Thread purchaseUpdates = AmazonIapManager.startUpdateThread();
        AmazonIapManager.initialize();
        // the offers are judged on the purchases that the update thread restores
        try {
            purchaseUpdates.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        DynamicConfigManager.reset();
        DynamicConfigManager.init(initConfig);
        CloudSync.enabled = true;
        CloudSync.init();
        PromoManager.start();
    }

    static JSONObject cachedReply(String key) {
        try {
            return new JSONObject(AppUtils.getPrefsString(CloudSyncUtils.NON_CLOUD_PREFS, key, null));
        } catch (Exception none) {
            return null;
        }
    }

    /**
     * While the activity is started the agent runs, and the prefetch worker does nothing; when it
     * stops, the worker is queued to fetch the replies for the next start.
     */
    public static void onStart() {
        runningInstance = activity;
        forEachListener(GameLifecycleListener::onStart);
    }

    public static void onStop() {
        forEachListener(GameLifecycleListener::onStop);
        runningInstance = null;
        ServerResponseFetchWorkerTask.enqueueFetch(context, AppUtils.toQuery(AppUtils.buildParams(false)));
    }

    /**
     * The cloud save uploads on pause once its init has run.
     */
    public static void onPause(Object config) {
        forEachListener(listener -> listener.onPause(config));
        CloudSync.onPause();
    }

    public static void onResume(Object config) {
        AnalyticsAgent.onResume();
        forEachListener(listener -> listener.onResume(config));
    }

    /**
     * The app exits: ad loads still running stop, and the ads' caches are cleared.
     */
    public static void onDestroy(Object config) {
        forEachListener(listener -> listener.onDestroy(config));
        appExited = true;
        if (adController != null) {
            AdManager.clearAll();
        }
    }

    /**
     * The listeners have no back call of their own: they get it as a back key event.
     */
    public static void onBackPressed(Object event) {
        forEachListener(listener -> listener.onEvent(KeyEvent.KEYCODE_BACK, KeyEvent.ACTION_UP, event));
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        forEachListener(listener -> listener.onActivityResult(requestCode, resultCode, data));
    }

    /**
     * Over a copy, as parts may register while the activity's calls come in.
     */
    static void forEachListener(Consumer<GameLifecycleListener> call) {
        for (GameLifecycleListener listener : lifecycleListeners.toArray(new GameLifecycleListener[0])) {
            call.accept(listener);
        }
    }
}
