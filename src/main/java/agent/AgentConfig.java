package agent;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Locale;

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
        return AppUtils.buildParams(false).containsKey(key);
    }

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
    public static app.ads.AdController adController;
}
