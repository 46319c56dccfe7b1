/*
 * Keeps one process-wide, all-static cache of loaded ads per named spot and fills it by walking
 * configured waterfalls of ad networks. requestDownload starts each load either on its own thread
 * or through a pair of executors; downloadAd then filters the spot's networks by per-network
 * counts, downloadWaterfall tries them in order, downloadWithTimeout bounds each attempt, and
 * cacheAd performs the load and logs analytics. adCache is the shared state: a spot maps to an
 * empty-string placeholder while it loads and to a Hittable once loaded. initState must run before
 * anything touches the maps, and downloads wait until init has set initialized and AgentConfig
 * reports its own init as done. Loads that fail while offline can be retried when a network
 * becomes available.
 */
package app.ads;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.WebView;

import com.github.anrwatchdog.EventLogger;

import agent.AgentConfig;

import events.AdEvents;

import analytics.Analytics;

import state.AppState;
import config.Config;

import util.AppUtils;
import util.Log2;
import util.PreferenceStore;

import util.EventList;
import events.EventParams;

import app.dynamicconfig.DynamicConfigManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so the class acts as one shared ad manager for the whole process and
 * nothing here needs an instance.
 */
public abstract  class AdManager {

    /**
     * When true, requestDownload drops every request. In this class nothing else reads it, so
     * downloads already running carry on.
     */
    static public boolean stopped = false;

    public enum AdType {
        interstitialAd, video, others
    }

    public enum AdState {
        showing, notshowing
    }

    /**
     * Runs the pre-download checks of queueDownloadAd, up to three at a time. The download itself
     * is handed on to singleExecutor.
     */
    public static ExecutorService oneAtATimeExecutor;

    public static ExecutorService cacheExecutor;

    public static ExecutorService workerExecutor;

    /**
     * Has a single thread, so downloads started through queueDownloadAd run strictly one after
     * another.
     */
    public static ExecutorService singleExecutor;

    /**
     * Read by downloadWithTimeout, which holds off new loads while this equals showing and
     * waitForShowing is set.
     */
    public static AdState adState;

    public static int timeoutSeconds = 60;

    public static int waitSeconds = 15;

    /**
     * Number of ads shown, persisted under noOfAdsShown by onAdShown and read back by init.
     */
    public static int shownCount = 0;

    /**
     * Maps a spot name to its AdSpot array, which downloadWaterfall tries in order. It is filled
     * by loadHardcodedWaterfall or loadWaterfallFromServer.
     */
    public static EventParams waterfalls;

    /**
     * Maps a spot to the "" placeholder while its download runs, or to the loaded Hittable. An
     * absent key means neither.
     */
    public static EventParams adCache;

    /**
     * Maps a network name to the Class that instantiateAd creates through its no-argument
     * constructor.
     */
    public static EventParams adClasses;

    /**
     * Video waterfall shared by every spot whose name starts with video, in place of an entry in
     * waterfalls.
     */
    public static AdSpot[] videoAds;

    /**
     * Time in milliseconds when an interstitial or video ad was last closed, as set by
     * onInterstitialClosed.
     */
    public static long lastInterstitialTime = 0;

    /**
     * Holds the last value passed to setAdsEnabled that the controller accepted. applyConfig hands
     * it to the controller together with adClasses.
     */
    public static boolean adsEnabled = true;

    public static boolean initialized = false;

    public static String rewardedClickedEvent = "ri_rewarded_clicked";

    public static String interstitialClickedEvent = "ri_interstitial_clicked";

    public static EventList pendingSpots;//spots which needs to be redownloaded after caching gets over!

    public static HashSet networkNames;//names of all networks participating in interstitials waterfalls or video waterfalls

    /**
     * When true, requestDownload refuses any spot whose name does not start with video. Video
     * spots still load.
     */
    public static  boolean adsDisabled = false;
    static  public  boolean purchaserDisabled = false;

    public static boolean  waitForShowing;//interstitial ads does not interrupt each other

    public static AdType currentAdType;

    public static ConnectivityManager connectivityManager;

    public static boolean retryOnFailure = false;

    /**
     * Holds spots whose load failed while offline, so the network callback can retry them. init
     * creates it with room for four entries.
     */
    public static Queue retryQueue;

    public static NetworkRequest networkRequest;
    public static ConnectivityManager.NetworkCallback networkCallback;

    /**
     * Maps a network name to its Integer limit from parseMaxCacheCounts. While this is null,
     * downloadAd skips its count filtering.
     */
    public static HashMap maxCacheCounts;
    /**
     * Maps a network name to an Integer count of load attempts. cacheAd raises it, and downloadAd
     * resets every entry to 0 when no network is under its limit.
     */
    public static HashMap cacheCounts;

    /**
     * Shuts down any earlier pools first so their threads are stopped before the fields are
     * replaced. Pool sizes are three, two, one and three threads.
     */
    static public void initExecutors() {
        shutdownExecutors();
        cacheExecutor = Executors.newFixedThreadPool(3);
        workerExecutor = Executors.newFixedThreadPool(2);
        singleExecutor = Executors.newSingleThreadExecutor();
        oneAtATimeExecutor = Executors.newFixedThreadPool(3);
    }

    /**
     * Writes into waterfalls, so initState must have run first or the puts throw
     * NullPointerException.
     */
    static public void loadHardcodedWaterfall() {
        // Only a stored value of true, in any letter case, disables interstitials. The default
        // false and any other text leave them enabled.
        adsDisabled = Boolean.parseBoolean(PreferenceStore.get("DisableAdsRIExtension","false"));
        if(adsDisabled)Log2.info("InterstitialAds disabled");
        else Log2.info("InterstitialAds enabled");

        Log2.info(">>> Getting HardCoded waterFall");

        // The third constructor argument is the same value loadWaterfallFromServer reads from
        // maxCacheCount, here 1. A missing config key gives a null unit id, and instantiateAd then
        // returns null for that network.
        waterfalls.put("start",
                new AdSpot[]{
                        new AdSpot("admob", 120, 1,
                                (String)AgentConfig.config.get("admob_start")

                        ),
                });

        waterfalls.put("middle",
                new AdSpot[]{
                        new AdSpot("admob", 120, 1,
                                (String)AgentConfig.config.get("admob_middle")
                        ),
                });

        // The end spot holds only a serverside entry with a 300 second timeout. Its unit id NA
        // never matches in isNetworkInWaterfall.
        waterfalls.put("end",
                new AdSpot[]{
                        new AdSpot("serverside", 5*60,999, "NA"),
                });

        videoAds = new AdSpot[]{
                new AdSpot("admobVideo", 120, 1, (String)AgentConfig.config.get("admobVideo_unitID")),
        };
    }

    /**
     * Replaces every map and list with an empty one and clears the two flags. Any ads cached
     * before the call are dropped with the old adCache.
     */
    static public void initState() {
        initialized = false;
        purchaserDisabled = false;
        pendingSpots = new EventList();
        networkNames = new HashSet();
        waterfalls = new EventParams();
        adCache = new EventParams();
        adClasses = new EventParams();
    }

  /**
   * Acts only when AppState reports Unity as handled and a loaded waterfall named unity or
   * unityVideo. Before any waterfall is loaded, networkNames may be null, and the method then
   * returns.
   */
  static public void disableUnityAds() {
        if(!AppState.getInstance().isUnityHandled()){
            return;
        }
        if(networkNames == null) return;

        if (networkNames.contains("unity") || networkNames.contains("unityVideo")) {
            AgentConfig.adController.disableUnity();
        }
    }

    /**
     * A loaded spot is dropped and downloaded again at once. A spot still loading, or not cached
     * at all, is put in pendingSpots, so the next downloadAd of that spot throws away its result
     * and requests a fresh one.
     */
    static public void removeSpot(String spot) {
        if (isLoaded(spot)) {
            System.out.println(" removing spot: " + spot);
            removeFromCache(spot);
            requestDownload(spot);
        } else {
            pendingSpots.add(spot);
        }
    }

    /**
     * Reports whether adUnitId still belongs to the spot's current waterfall. A serverside entry
     * reached before a match decides the answer as the inverse of serverSideOk. Any exception,
     * such as an unknown spot with no array, gives false.
     */
    public static boolean isNetworkInWaterfall(String spot, String adUnitId, boolean serverSideOk) {
        try {
            // The match here is case-insensitive and anywhere in the name, unlike the
            // startsWith("video") test used by the download paths.
            if (spot.toLowerCase().contains("video")) {
                //check for existence in "video" array
                for (int i = 0; i < videoAds.length; i++) {
                    if (videoAds[i].adUnitId.equals(adUnitId)) {
                        return true;
                    }
                }
            } else {
                AdSpot[] spotArray = (AdSpot[])waterfalls.get(spot);
                //check for existence in list for this spot

                for (int i = 0; i < spotArray.length; i++) {
                    // Entries after the serverside one are never checked. For the hardcoded end
                    // spot, this returns true when serverSideOk is false and false when it is
                    // true.
                    if (spotArray[i].networkName.equals("serverside")) {
                        if (serverSideOk) {
                            return false;
                        } else {
                            return true;
                        }
                    }

                    // NA marks an entry with no real unit id, so it never matches, even when
                    // adUnitId is NA too.
                    if (!spotArray[i].adUnitId.equals("NA") && spotArray[i].adUnitId.equals(adUnitId)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * True when the spot holds a Hittable, which downloadAd stores only after a successful load. A
     * spot whose download is still running holds the "" placeholder and is reported by isLoading
     * instead.
     */
    static public boolean isLoaded(String spot) {
        if(adCache.get(spot)==null) return false;
        return (adCache.get(spot) instanceof Hittable);
    }

    /**
     * True only during a download, while the "" placeholder sits in adCache. A loaded spot or an
     * absent spot gives false.
     */
    static public boolean isLoading(String spot) {
        if(adCache.get(spot)==null) return false;
        return (adCache.get(spot) instanceof String);
    }

    /**
     * Creates a throwaway WebView and logs how long it took, both to logcat and as an EventLogger
     * event whose name contains the elapsed milliseconds.
     */
    static public void preloadWebView() {
        AppUtils.runAsync("RI_AdManager_loadEmptyWebView", new Runnable() {
            public void run() {

                // block touches while the WebView is being initialized
                AgentConfig.activity.getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                long start = System.currentTimeMillis();

                try {
                    new WebView(AgentConfig.activity).loadUrl("");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                long diff = (System.currentTimeMillis()-start);
                Log.d("WebView","WebView init diff: "+diff);
                EventLogger.d("WebViewLoadingTime_" + diff + "ms");
                AgentConfig.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }
        });
    }

    /**
     * Sends one analytics event with the network, spot and unit id. responseId is added only when
     * it is not null.
     */
    public static void logAdClicked(String event, String networkName, String spot, String adUnitID, String responseId) {
        EventParams parameters = new EventParams();
        parameters.put("NetworkName", networkName);
        parameters.put("spot", spot);
        parameters.put("adUnitId", adUnitID);
        try {
            // A null event throws here, and the catch lets the event go out with no ad_type. Any
            // event other than rewardedClickedEvent is labelled interstitial.
            if (event.equals(rewardedClickedEvent)) {
                parameters.put("ad_type", "rewarded_video");
            } else {
                parameters.put("ad_type", "interstitial");
            }
        } catch (Exception e) {
        }
        if(responseId != null) {
            parameters.put("responseId", responseId);
        }
        Analytics.logEvent(event, parameters, false);
    }

    /**
     * Records the connectivity state at request time, so later fill or failure events can be
     * compared with it.
     */
    public static void logAdRequest(String networkName, String spot, String adUnitID) {
        EventParams parameters = new EventParams();
        parameters.put("NetworkName", networkName);
        parameters.put("spot", spot);
        parameters.put("adUnitId", adUnitID);
        parameters.put("isInternetConnected", AppUtils.isInternetConnected());
        parameters.put("isWiFiConnected", AppUtils.isWifiConnected());
        Analytics.logEvent("ri_ad_request", parameters, false);
    }

    /**
     * Takes the reason code and message from the ad, which markTimedOut sets to timeout when the
     * load produced no reason of its own.
     */
    public static void logAdRequestFailed(Hittable ad, String networkName, String spot, String adUnitID) {
        EventParams parameters = new EventParams();
        parameters.put("NetworkName", networkName);
        parameters.put("spot", spot);
        parameters.put("isInternetConnected", AppUtils.isInternetConnected());
        parameters.put("isWiFiConnected", AppUtils.isWifiConnected());
        parameters.put("reason_code", ad.getReasonCode());
        parameters.put("reason_message", ad.getReasonMessage());
        parameters.put("adUnitId", adUnitID);
        try {
            parameters.put("mediationNetwork", ad.mediationNetwork);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Analytics.logEvent("ri_ad_request_failed", parameters, false);
    }

    /**
     * getCacheTime comes from the loaded ad and is logged as cacheTimeInSec.
     */
    public static void logAdRequestFilled(Hittable ad, String networkName, String spot, String adUnitID) {
        EventParams parameters = new EventParams();
        parameters.put("NetworkName", networkName);
        parameters.put("spot", spot);
        parameters.put("isInternetConnected", AppUtils.isInternetConnected());
        parameters.put("isWiFiConnected", AppUtils.isWifiConnected());
        parameters.put("adUnitId", adUnitID);
        parameters.put("cacheTimeInSec", ad.getCacheTime());
        try {
            parameters.put("mediationNetwork", ad.mediationNetwork);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Analytics.logEvent("ri_ad_request_filled", parameters, false);
    }

    /**
     * Counting is skipped when Config.maxAdsShown is -999, but AdEvents is notified either way.
     */
    public static void onAdShown(String spot) {
        if(Config.maxAdsShown != -999) {
            // The count wraps before it can overflow: at Integer.MAX_VALUE it becomes 0, then 1
            // after the increment.
            if (shownCount == Integer.MAX_VALUE) shownCount = 0;
            shownCount++;
            try {
                DynamicConfigManager.onDynamicUpdated(shownCount);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Stored as a string because init reads it back with Integer.parseInt.
            PreferenceStore.put("noOfAdsShown", shownCount + "");
        }

        AdEvents.onAdShown();
    }

    /**
     * Clears the maps but leaves videoAds, pendingSpots and networkNames as they are. Executors
     * are shut down only when AppState asks for it.
     */
    public static void clearAll() {
        adCache.clear();
        waterfalls.clear();
        adClasses.clear();

        if(AppState.getInstance() != null && AppState.getInstance().resetExecutors){
            shutdownExecutors();
        }
    }

    /**
     * Only interstitial and video closes set the timestamp. Other ad types just raise the close
     * event.
     */
    public static void onInterstitialClosed() {
        if(currentAdType == AdType.interstitialAd || currentAdType == AdType.video) {
            lastInterstitialTime = System.currentTimeMillis();
        }
        AdEvents.onAdClosed();
    }

    /**
     * Builds the request and callback at once, but registers them later on the main thread. Below
     * API 23 nothing is registered.
     */
    static public void registerNetworkListener(){

        // Asks for networks that have internet capability and use either Wi-Fi or cellular
        // transport.
        networkRequest =
                new NetworkRequest.Builder()
                        .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                        .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                        .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                        .build();

        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                super.onAvailable(network);

                try {
                    System.out.println("INTERNET" + ">> CONNECTED" + " " + getRetryQueue().size());

                    // Each queued spot that is neither loaded nor loading is requested again
                    // through requestDownload, which also applies its own stopped and disabled
                    // checks.
                    for (String spot : (Queue<String>)getRetryQueue()) {
                        if (!isLoaded(spot) && !isLoading(spot)) {
                            System.out.println("INTERNET" + ">> Retry "+ spot);
                            requestDownload(spot);
                        } else {
                            System.out.println("INTERNET" + ">> SKIPPED, Already Downloading "+ spot);
                        }
                    }

                    // Clears the whole queue, including skipped spots, so each offline failure is
                    // retried at most once for each connection.
                    getRetryQueue().clear();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onLost(Network network) {
                super.onLost(network);
                System.out.println("INTERNET" + ">> DISCONNECTED");

            }
        };

        AppUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){

                    // getSystemService(Class) needs API 23, which is why it sits inside the
                    // version check.
                    setConnectivityManager(AgentConfig.activity.getSystemService(ConnectivityManager.class));
                    getConnectivityManager().registerNetworkCallback(getNetworkRequest(),
                            getNetworkCallback());
                }
            }
        });
    }

    public static void removeFromCache(String spot) {
        AdManager.adCache.remove(spot);
    }

    static public void setTimeoutSeconds(int timeout) {
        AdManager.timeoutSeconds = timeout;
    }

    public static void applyConfig() {
        AgentConfig.adController.applyClasses(adsEnabled, adClasses);
    }

    static public void setAdsEnabled(boolean enabled) {
        try {
            AgentConfig.adController.setEnabled(enabled);
            AdManager.adsEnabled = enabled;
        } catch(Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * An empty object returns early and keeps any earlier maps, including null, which turns
     * filtering off. Otherwise cacheCounts starts empty again and each key with an int value
     * becomes a limit.
     */
    public static void parseMaxCacheCounts(JSONObject obj){
        if(obj.length() == 0) return;

        maxCacheCounts = new HashMap();
        cacheCounts = new HashMap();
        Iterator<String> keys = obj.keys();
        while(keys.hasNext()) {
            try {
                String key = keys.next();
                // A value that getInt cannot read as a number throws, and that key alone is
                // skipped.
                int value = obj.getInt(key);
                 maxCacheCounts.put(key,value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * shutdownNow interrupts running tasks. The fields are then set to null, so queueDownloadAd
     * throws NullPointerException until initExecutors runs again.
     */
    public static void shutdownExecutors() {

        if(cacheExecutor!=null) {
            if(!cacheExecutor.isShutdown()) cacheExecutor.shutdownNow();
            cacheExecutor = null;
        }
        if(workerExecutor!=null) {
            if(!workerExecutor.isShutdown()) workerExecutor.shutdownNow();
            workerExecutor = null;
        }
        if(singleExecutor!=null) {
            if(!singleExecutor.isShutdown()) singleExecutor.shutdownNow();
            singleExecutor = null;
        }

        if(oneAtATimeExecutor!=null) {
            if(!oneAtATimeExecutor.isShutdown()) oneAtATimeExecutor.shutdownNow();
            oneAtATimeExecutor = null;
        }
    }

    /**
     * Starts one thread per request, which polls every second until both init flags are set and
     * then claims the spot.
     */
    public static void startDownloadThread(final String spot) {
        new Thread() {
            public void run() {

                if (!initialized)
                    Log2.info("Admanager:" + spot + ": (waiting for init to finish)");

                while (!initialized || !AgentConfig.initDone) {
                    AppUtils.sleep(1000);
                } //wait for initialization to finish

                // In one-at-a-time mode this thread only hands the spot to the executors and ends.
                // queueDownloadAd repeats the wait and the checks itself.
                if (AppState.getInstance().useOneAtATime) {
                    downloadAdDirect(spot);
                    return;
                }

                if (isLoaded(spot)) {
                    return;
                }

                if (isLoading(spot)) {
                    return;
                }

                // A video spot waits until no video1 or video2 entry exists. For example, video1
                // only starts once video2 is neither loading nor loaded, since its own state was
                // checked just above.
                if (spot.startsWith("video")) {
                    while (isLoading("video1") || isLoaded("video1")
                            || isLoading("video2") || isLoaded("video2")) {
                        AppUtils.sleep(1000);
                    }
                }

                try {
                    //set adCache to "" so that it does not get downloaded again
                    getAdCache().put(spot, "");
                    // The placeholder written just before this makes isLoading true, so later
                    // requests for the spot return early until downloadAd stores a result or
                    // removes the key.
                    downloadAdNow(spot);

                } catch (Exception je) {
                    if (getAdCache().get(spot) != null) {
                        getAdCache().remove(spot);
                    }
                    Log2.error("AdManager->downloadAd:" + spot, je);
                    AppUtils.reportError("AdManager->downloadAd" + spot, je);
                }
            }
        }.start();
    }

    /**
     * Runs on the calling thread and blocks until the waterfall ends. Whatever happens, it leaves
     * adCache holding either the loaded ad or no entry for the spot.
     */
    public static void downloadAd(String spot) { //DOWNLOAD BY SPOT

        try {
            Hittable result = null;
            // Copies videoAds so that filtering and any later replacement of videoAds do not
            // change the array being walked.
            if (spot.startsWith("video")) {
                int videoAdsLen = videoAds.length;
                AdSpot[] videoSpots = new AdSpot[videoAdsLen];
                for(int index = 0 ; index < videoAdsLen; index++){
                    videoSpots[index] = videoAds[index];
                }

                // A network passes only when both maps have an entry for it, it is not ignored,
                // and its count is below its limit. Networks without a cacheCounts entry are
                // silently left out.
                if(maxCacheCounts != null){
                    EventList videoSpotsList = new EventList();

                    for(int index = 0 ; index < videoAdsLen; index++){
                        if(cacheCounts.get(videoSpots[index].networkName) != null && maxCacheCounts.get(videoSpots[index].networkName)!=null){
                            if (!videoSpots[index].ignored && ((Integer)cacheCounts.get(videoSpots[index].networkName)) < ((Integer)maxCacheCounts.get(videoSpots[index].networkName)))
                            {
                                videoSpotsList.add(videoSpots[index]);
                            }
                            else {
                                log("removing ad of : " + videoSpots[index].networkName);
                            }
                        }
                    }
                    // When nothing passes, every count goes back to 0 and the full copy is used.
                    // Right after parseMaxCacheCounts, cacheCounts is empty, so this is what
                    // happens on the first download.
                    if (videoSpotsList.size() < 1) {
                        log("resetting values for noOfAdsShown");
                        for(int index = 0 ; index < videoAdsLen; index++){
                            cacheCounts.put(videoSpots[index].networkName,0);
                        }
                    } else {
                        videoAdsLen = videoSpotsList.size();
                        videoSpots = new AdSpot[videoAdsLen];

                        for(int index = 0 ; index < videoAdsLen; index++){
                            videoSpots[index] = (AdSpot)videoSpotsList.get(index);
                        }
                    }
                }

                Log2.info("<<CachedCount>>=================Downloading via cache count waterfall(Video)===============");
                result = downloadWaterfall(spot, videoSpots, true);
                Log2.info("<<CachedCount>>=================Downloading via cache count waterfall complete(Video)===============");
                if (result == null) {
                    Log2.info("<<CachedCount>>=================Downloading without cache count waterfall(Video)===============");
                    result = downloadWaterfall(spot, videoSpots, false);
                    Log2.info("<<CachedCount>>=================Downloading without cache count waterfall complete(Video)===============");
                }

            } else {

                //get a local copy of ad array so that if array is changed during processing, it won't affect

                EventParams spots = new EventParams();
                spots.putAll(waterfalls);

                // Applies the same filter as the video branch to the spot's array. An unknown spot
                // has a null array here, which throws into the catch below.
                if(maxCacheCounts != null) {
                    AdSpot[] spotArray = (AdSpot[])spots.get(spot);
                    EventList spotsList = new EventList();

                    for(int index = 0 ; index < spotArray.length; index++){
                        if(cacheCounts.get(spotArray[index].networkName) != null && maxCacheCounts.get(spotArray[index].networkName)!=null){
                            if (!spotArray[index].ignored && ((Integer)cacheCounts.get(spotArray[index].networkName)) < ((Integer)maxCacheCounts.get(spotArray[index].networkName)))
                            {
                                spotsList.add(spotArray[index]);
                            }
                            else {
                                log("removing ad of : " + spotArray[index].networkName);
                            }
                        }
                    }
                    // On an empty result, counts are reset for every network of the spot and the
                    // unfiltered array is kept in spots.
                    if (spotsList.size() < 1) {
                        log("resetting values for noOfAdsShown");
                        for(int index = 0 ; index < ((AdSpot[])spots.get(spot)).length; index++){
                            cacheCounts.put(((AdSpot[])spots.get(spot))[index].networkName,0);
                        }
                    } else {
                        int spotArrayLen = spotsList.size();
                         spotArray = new AdSpot[spotArrayLen];

                        for(int index = 0 ; index < spotArrayLen; index++){
                            spotArray[index] = (AdSpot)spotsList.get(index);
                        }

                        //Copying the elements from the spot list to original list in the event param
                        spots.put(spot, spotArray);
                    }
                }

                Log2.info("<<CachedCount>>=================Downloading via cache count waterfall(Interstitial)===============");
                // The first pass respects each AdSpot's cache counter. If it returns nothing, the
                // second pass retries only the networks it skipped, as downloadWaterfall explains.
                result = downloadWaterfall(spot, (AdSpot[])spots.get(spot), true);
                Log2.info("<<CachedCount>>=================Downloading via cache count waterfall complete(Interstitial)===============");
                if (result == null) {
                    Log2.info("<<CachedCount>>=================Downloading without cache count waterfall(Interstitial)===============");
                    result = downloadWaterfall(spot, (AdSpot[])spots.get(spot), false);
                    Log2.info("<<CachedCount>>=================Downloading without cache count waterfall complete(Interstitial)===============");
                }
            }

            // Replacing the "" placeholder with the ad is what makes isLoaded true. On failure the
            // key is removed so the spot can be requested again.
            if (result != null) {
                getAdCache().put(spot, result);
            } else {
                removeFromCache(spot);
                Log2.info("Admanager:" + spot + ": (download failed!!!)");
            }

            //if some new spots were supposed to be downloaded
            //while previous ones were downloading, handle them now

            if (pendingSpots.contains(spot)) {
                // A removeSpot that arrived during this download wins: the new result is dropped
                // and a fresh download is requested.
                pendingSpots.remove(spot);
                removeFromCache(spot);
                requestDownload(spot);
            }
        } catch (Exception je) {
            // Removes the placeholder so the spot is not stuck as loading, and forgets any pending
            // redownload.
            if (getAdCache().get(spot) != null) {
                removeFromCache(spot);
            }
            if (pendingSpots.contains(spot)) {
                pendingSpots.remove(spot);
            }

            Log2.error("AdManager->downloadAd->thread:" + spot, je);
            AppUtils.reportError("AdManager->downloadAd->thread:" + spot, je);
        }
    }

    public static Queue getRetryQueue() {
        return retryQueue;
    }

    public static ConnectivityManager getConnectivityManager() {
        return connectivityManager;
    }

    public static ConnectivityManager setConnectivityManager(ConnectivityManager connectivityManager) {
        AdManager.connectivityManager = connectivityManager;
        return connectivityManager;
    }

    static public Hittable createAd(AdSpot adSpot) {
        return instantiateAd(adSpot);
    }

    static public Hittable createAndCacheAd(String spot, AdSpot adSpot, Game game) {
        return cacheAd(spot, adSpot, game);
    }

    public static NetworkRequest getNetworkRequest() {
        return networkRequest;
    }

    public static ConnectivityManager.NetworkCallback getNetworkCallback() {
        return networkCallback;
    }

    public static void logDebug(String message) {
        log(message);
    }

    public static EventParams getAdCache() {
        return adCache;
    }

    public static void downloadAdNow(String spot) {
        downloadAd(spot);
    }

    public static ExecutorService getSingleExecutor() {
        return singleExecutor;
    }

    public static void downloadAdDirect(final String spot) {
        queueDownloadAd(spot);
    }

    /**
     * Sets the failure to timeout and the elapsed time in seconds, but only when the load left
     * both reason code and message as NA. For example, a start 125000 ms before now gives 125.0.
     */
    static public void markTimedOut(long startTime, Hittable ad) {
        try {
            long endTime = System.currentTimeMillis();
            if (ad.getReasonCode().equals("NA") && ad.getReasonMessage().equals("NA")) {
                ad.setLoadTime((endTime - startTime) / 1000F);
                ad.setFailReason("timeout");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns null when the network has no registered class, when the unit id is null, or when
     * creating the instance fails. The caller then skips the load.
     */
    static public Hittable instantiateAd(AdSpot adSpot) {

        Hittable ad = null;

        try {

            Class adClass = (Class) adClasses.get(adSpot.networkName);

            if (adClass == null) {
                Log2.info("Ad implementation class not found for: " + adSpot.networkName);
            } else if(adSpot.adUnitId == null) {
                Log2.info("AdUnitID not found for: " + adSpot.adUnitId);
            } else {
                ad = (Hittable) adClass.newInstance();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        return ad;
    }

    public static void log(String message) {
        Log2.info("<<AdManager>> " + message);
    }

    /**
     * Setting adsDisabled too makes requestDownload refuse non-video spots from now on. Video
     * spots are not affected.
     */
    public static void disableInterstitialsForPurchaser(){
        purchaserDisabled = true;
        adsDisabled= true;
        System.out.println("Interstitial Ads are disabled for purchaser");
    }

    /**
     * Chooses the download path from AppState.useOneAtATime. Either path waits for init on its
     * own, so this method never blocks.
     */
    static public void requestDownload(String spot) {
        if(stopped) return;
        if (!spot.startsWith("video") && adsDisabled) {
            Log2.info(" Interstitial Ads are disabled ");
            return;
        }
        // Before init these checks are skipped, because the chosen path repeats them after its
        // wait.
        if (initialized) {
            if (isLoaded(spot)) return;

            if (isLoading(spot)) {
                return;
            }
        }


        if (AppState.getInstance().useOneAtATime){
            try {
                queueDownloadAd(spot);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                startDownloadThread(spot);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Performs one network's load on the thread of downloadWithTimeout and returns the ad only
     * when load reports success. Any Throwable, including one from analytics, becomes null.
     */
    static public Hittable cacheAd(String spot, AdSpot adSpot, Game game) {

        long startTime = System.currentTimeMillis();
        String adUnitID = adSpot.adUnitId;

        try {

            // While ads are blocked, only the serverside network may load.
            if (AgentConfig.adsBlocked && !adSpot.networkName.equals("serverside")) {
                return null;
            }

            if(cacheCounts!=null){
                // Counts this attempt for the network, whatever its outcome. An absent entry
                // becomes 1, and 2 becomes 3.
                cacheCounts.put(adSpot.networkName,cacheCounts.get(adSpot.networkName)!=null?(Integer)cacheCounts.get(adSpot.networkName)+1:1);
            }

            Hittable ad = game.ad;
            ad.networkName = adSpot.networkName;
            ad.adUnitId = adUnitID;
            ad.timeout = adSpot.timeout;

            Log2.info("Caching " + adSpot.networkName + " ad with spot = " + spot);
            Log2.info("Caching " + adSpot.networkName + " ad with ID = " + adUnitID);

            // The suffixed name is used both for the request log and for the load call itself.
            if (adSpot.networkName.contains("chartboost")) {
                spot = spot + "__" + AgentConfig.chartboostSuffix;
            }

            logAdRequest(adSpot.networkName, spot, adUnitID);

            try {
                EventLogger.d("RI_AdManager_cacheAd_" + adSpot.networkName + "_spot_" + spot);
            } catch (Exception e) {
                e.printStackTrace();
            }

            boolean success = ad.load(spot, adUnitID);

            if (success) {
                logAdRequestFilled(ad, adSpot.networkName, spot, adUnitID);
                Log2.info("Ad loaded : " + adSpot.networkName + " : " + spot);
                return ad;
            } else {
                // game.timedOut is set by downloadWithTimeout once it stops waiting, so a load
                // that finishes late is recorded as a timeout.
                if (game.timedOut) {
                    markTimedOut(startTime, ad);
                }
                logAdRequestFailed(ad, adSpot.networkName, spot, adUnitID);
                Log2.info("Ad caching failed for:" + adSpot.networkName);
                // Only failures while offline are queued for the network callback. With four spots
                // already queued, add throws IllegalStateException, and the outer catch then
                // returns null.
                if (retryOnFailure && !AppUtils.isInternetConnected()) {
                    if(!AdManager.retryQueue.contains(spot)) AdManager.retryQueue.add(spot);
                }
                return null;
            }

        } catch (Throwable e) {
            Log2.info("Ad caching failed with exception for:" + adSpot.networkName);
            Log2.error("adManager->downloadbyName", e);
            return null;
        }
    }

    /**
     * Blocks the caller for up to adSpot.timeout seconds while a separate thread creates and loads
     * the ad. game carries the finished and timedOut flags between the two threads.
     */
    static public Hittable downloadWithTimeout(final String spotName, final AdSpot adSpot) { //DOWNLOAD BY NETWORK NAME

        //if an add is being shown, wait
        if (waitForShowing) {
            // With waitForShowing set, this waits in 2 second steps for as long as adState stays
            // showing, with no upper bound.
            while (adState == AdState.showing) {
                AppUtils.sleep(2000);
            }
        }

        final Game game = new Game();
        final Hittable[] result = {null};
        new Thread() {
            public void run() {
                game.ad = createAd(adSpot);

                if(game.ad != null) {
                    result[0] = createAndCacheAd(spotName, adSpot, game);
                }
                game.finished = true;

            }
        }.start();

        // Checks once a second, so a timeout of 120 waits at most about 120 seconds. A timeout of
        // 0 checks nothing, and the load counts as timed out unless it has already finished.
        for (int i = 0; i < adSpot.timeout; i++) {

            AppUtils.sleep(1000);

            //stop waiting once caching has finished or the app has exited
            if (game.finished||AgentConfig.appExited) {
                break;

            }
        }

        //if "am in middle of caching ad" is still true,
        //then timeout has occured...

        if (!game.finished) {
            // The loading thread keeps running after this. Its result is discarded, and it sees
            // timedOut when load returns false.
            game.timedOut = true;
            Log2.info("Time out:" + adSpot.networkName + ":" + spotName);
            if(game.ad !=null) {
                game.ad.destroy();
            }
            return null;
        }
        else {
            return result[0];
        }
    }

    /**
     * Returns the first ad that loads, or null. Each AdSpot carries cacheCount, ignored and
     * unfilled across calls, which ties the two passes made by downloadAd together.
     */
    static public Hittable downloadWaterfall(String spot, AdSpot[] spots, boolean ignoreCount) {
        // Second pass: if every network failed in the first pass, the flags are cleared and
        // nothing is retried.
        if(!ignoreCount) {
            boolean allUnfilled = true;

            for (int i = 0; i < spots.length; i++) {
                if(!spots[i].unfilled)
                {
                    allUnfilled = false;
                    break;
                }
            }

            if(allUnfilled)
            {
                for (int i = 0; i < spots.length; i++) {
                    spots[i].unfilled = false;
                }
                return null;
            }
        }
        else{
            // First pass: forget last time's no-fill marks before counting fresh ones.
            for(int i=0; i < spots.length; i++) {
                spots[i].unfilled = false;
            }
        }

        boolean allIgnored = true;

        for (int i = 0; i < spots.length; i++) {
            if(!spots[i].ignored)
            {
                allIgnored = false;
                break;
            }
        }
        // Once every network is ignored, all counters go back to their defaults, so the rotation
        // starts again instead of skipping everything.
        if(allIgnored)
        {
            for (int i = 0; i < spots.length; i++) {
                spots[i].cacheCount = spots[i].defaultCacheCount;
                spots[i].resetCount();
                spots[i].ignored = false;
                Log2.info("<<NewAd>> Resetting Default Cache count for " + spots[i].networkName);
            }
        }

        for (int i = 0; i < spots.length; i++) {
            // A counter at 0 or below marks the network as ignored. For example, a count of 1
            // allows one first-pass attempt; the decrement brings it to 0, and the next call skips
            // the network.
            if(spots[i].cacheCount <= 0) {
                Log2.info("<<NewAd>> Cache Counter is 0, setting isIgnored to true");
                spots[i].ignored = true;
            }
            Hittable ad = null;
            Log2.info("<<CachedCount>> Downloading ad for spot = " + spot + " Ad = " + spots[i].networkName);
            // In the first pass, ignored networks are skipped. In the second pass they are tried,
            // but only if they were not marked unfilled.
            if(spots[i].ignored && ignoreCount){
                Log2.info("<<CachedCount>> Ad ignored = " + spots[i].label + " for spot = " + spot);
            } else {
                if(spots[i].ignored) Log2.info("<<CachedCount>> Ad can be ignored but since no fill we will download this ad = " + spots[i].label);
                if(ignoreCount){
                    ad = downloadWithTimeout(spot, spots[i]);
                }
                else{
                    // Networks that failed in the first pass are unfilled, so the second pass
                    // tries only those it skipped. With A ignored and B and C failing, only A is
                    // tried.
                    if(!spots[i].unfilled){
                        ad = downloadWithTimeout(spot, spots[i]);
                        Log2.info("<<CachedCount>> ShouldIgnoreisIgnored is false download Ad which were ignored " + spots[i].networkName);
                    }
                }
                // Only the first pass records no-fill. The second pass's failures leave the flags
                // alone.
                if(ad==null && ignoreCount){
                    spots[i].unfilled = true;
                    Log2.info("<<CachedCount>> No fill fo this ad setting isUnfilled as true for " + spots[i].networkName);
                }
            }
            Log2.info("<<NewAd>> Current Cache Counter for spot =  " + spot + " and ad  = " + spots[i].networkName + " = " + spots[i].cacheCount);
             // The counter drops in the first pass whenever it is above 0, whether the network was
             // tried, skipped or filled. saveCount stores the new value.
             if(spots[i].cacheCount > 0 && ignoreCount)
             {
                 spots[i].cacheCount -= 1;
                 spots[i].saveCount();
                 Log2.info("<<NewAd>> Cache Counter After Decreasing for ad " + spots[i].networkName + " " + spots[i].cacheCount);
             }
            if (ad != null) {
                return ad;
            }
            if (AgentConfig.appExited) {
                Log2.info("App exited. Cancelling ad download for:" + spot);
                break;
            }
        }

        return null;
    }

    /**
     * Checks and claims the spot on oneAtATimeExecutor, then passes the actual download to
     * singleExecutor, so at most one downloadAd runs at a time on this path.
     */
    static public void queueDownloadAd(final String spot) {
        log("downloadOneAdAtATime " + spot);
        oneAtATimeExecutor.submit(new Runnable() {
            @Override
            public void run() {
                logDebug("downloadAdExecutorService start " + spot);

                if (!initialized)
                    Log2.info("Admanager:" + spot + ": (waiting for init to finish)");

                while (!initialized || !AgentConfig.initDone) {
                    AppUtils.sleep(1000);
                } //wait for initialization to finish

                if (isLoaded(spot)) {
                    return;
                }

                if (isLoading(spot)) {
                    return;
                }

                if (spot.startsWith("video")) {
                    while (isLoading("video1") || isLoaded("video1")
                            || isLoading("video2") || isLoaded("video2")) {
                        AppUtils.sleep(1000);
                    }
                }

                try {
                    //set adCache to "" so that it does not get downloaded again
                    getAdCache().put(spot, "");

                    // The placeholder is set before the task is queued, so a spot waiting behind
                    // other downloads already reports isLoading and is not queued twice.
                    getSingleExecutor().submit(new Runnable() {
                        @Override
                        public void run() {
                            logDebug("downloadAdSingleThreadExecutorService start " + spot);
                            downloadAdNow(spot);
                            logDebug("downloadAdSingleThreadExecutorService end   " + spot);

                        }
                    });


                } catch (Exception je) {
                    if (getAdCache().get(spot) != null) {
                        getAdCache().remove(spot);
                    }
                    Log2.error("AdManager->downloadAd:" + spot, je);
                    AppUtils.reportError("AdManager->downloadAd" + spot, je);
                }

                logDebug("downloadAdExecutorService end " + spot);

            }
        });
    }

    /**
     * Works on a copy of adCache and returns every spot whose entry is not a Hittable still valid
     * for its waterfall. Loading placeholders and ads whose unit id has left the waterfall are
     * both returned.
     */
    static public EventList getSpotsToDownload(boolean serverSideOk) {
        EventParams adCacheCopy = new EventParams();
        adCacheCopy.putAll(adCache);
        EventList pendingList = new EventList();
        Object[] keys = adCacheCopy.keys();
        //SpotsNeedToHitOrLoad Logic
        for (int i = 0; i < keys.length; i++) {
            try {

                // With serverSideOk true, an ad held by a spot whose waterfall reaches serverside
                // before matching is returned too.
                if(adCacheCopy.get(keys[i]) instanceof Hittable) {
                    Hittable ad = (Hittable)adCacheCopy.get(keys[i]);
                    if (isNetworkInWaterfall((String)keys[i], ad.adUnitId, serverSideOk)) {
                        continue;
                    }
                }
                if(!pendingList.contains(keys[i])){
                    pendingList.add(keys[i]);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return pendingList;
    }

    /**
     * Rebuilds the waterfalls and videoAds from the server JSON. Parsing errors propagate to init,
     * which still marks the manager initialized.
     */
    static public void loadWaterfallFromServer(JSONObject dataObject)
            throws JSONException {

        // A null object skips this reset, then fails at has() below with a NullPointerException.
        if(dataObject!=null) {
            pendingSpots = new EventList();
            networkNames = new HashSet();
        }

            Log2.info(">>> Getting WaterFall from server");
            Log.d("AppsFlyerManager", "Getting WaterFall from server");

            // shared by all entries: an entry without its own value keeps the previous one
            int maxCacheValue = 999;
            String adUnitId = null;

             // The waterfalls are cleared only when an ads array is present, so without one the
             // previous waterfalls stay in place.
             if (dataObject.has("ads")) {

                 waterfalls.clear();
                JSONArray adsArray = dataObject.getJSONArray("ads");

                 for (int i = 0; i < adsArray.length(); i++) {

                    JSONObject spotJson = adsArray.getJSONObject(i);

                    String spot = spotJson.getString("spot");
                    AdSpot[] spotsList;

                    JSONArray order = spotJson.getJSONArray("order");

                    int spotLen = order.length();
                    spotsList = new AdSpot[spotLen];

                    for (int j = 0; j < spotLen; j++) {
                        String name = order.getJSONObject(j).getString("name");
                        // timeout is read as a string and parsed. Text that is not a number throws
                        // NumberFormatException, which ends the whole parse.
                        int timeout = Integer.parseInt(order.getJSONObject(j).getString("timeout"));
                        boolean resetCache = true;
                        if(order.getJSONObject(j).has("maxCacheCount")){
                            maxCacheValue = Integer.parseInt(order.getJSONObject(j).getString("maxCacheCount"));
                        }
                        if(order.getJSONObject(j).has("adUnitId")){
                            adUnitId = order.getJSONObject(j).getString("adUnitId");
                        }

                        if(order.getJSONObject(j).has("resetCacheCountOnExit")){
                            // Only text that parses as true keeps the reset enabled. For example,
                            // TRUE keeps it, while 1 or yes turns it off.
                            if(!Boolean.parseBoolean(order.getJSONObject(j).getString("resetCacheCountOnExit")))
                                resetCache = false;
                        }
                        spotsList[j] = (new AdSpot(name, timeout, maxCacheValue, adUnitId)).configure(spot, resetCache);
                        networkNames.add(name);
                    }

                    waterfalls.put(spot, spotsList);
                }
            }

            // The maxCacheCount and adUnitId carried from the last ads entry also apply to video
            // entries that lack their own.
            if (dataObject.has("videoAds")) {
                JSONArray videoArray = dataObject.getJSONArray("videoAds");
                videoAds = new AdSpot[videoArray.length()];
                for (int i = 0; i < videoArray.length(); i++) {
                    String name = videoArray.getJSONObject(i).getString("name");
                    int timeout = Integer.parseInt(videoArray.getJSONObject(i).getString("timeout"));
                    boolean resetCache = true;
                    if(videoArray.getJSONObject(i).has("maxCacheCount")){
                        maxCacheValue = Integer.parseInt(videoArray.getJSONObject(i).getString("maxCacheCount"));
                    }
                    if(videoArray.getJSONObject(i).has("adUnitId")){
                        adUnitId = videoArray.getJSONObject(i).getString("adUnitId");
                    }
                    if(videoArray.getJSONObject(i).has("resetCacheCountOnExit")){
                        if(!Boolean.parseBoolean(videoArray.getJSONObject(i).getString("resetCacheCountOnExit")))
                            resetCache = false;
                    }
                    networkNames.add(name);
                    // Video entries are configured with an empty spot name, while waterfall
                    // entries use their spot.
                    videoAds[i] = (new AdSpot(name, timeout,maxCacheValue, adUnitId)).configure("", resetCache);
                }

            }
    }

    /**
     * Order matters: the stored count and retry queue come first, then the controller init and
     * config, then the server waterfall. initialized is set last, which releases the waiting
     * download threads.
     */
    public static void init() {

        try{
            // A stored count that is not a number throws before the inner try. initialized then
            // stays false, and waiting download tasks keep polling.
            shownCount = Integer.parseInt(PreferenceStore.get("noOfAdsShown","0"));

            // Capacity 4 bounds the offline retries, which cacheAd adds only when the spot is not
            // already queued.
            retryQueue = new LinkedBlockingQueue(4);

            retryOnFailure = AppState.getInstance().isNetworkListenerEnabled();

            if (retryOnFailure) {
                registerNetworkListener();
            }

            EventLogger.d("RI_AdManagerInit");

            adState = AdState.notshowing;

            initSettings();

            applyConfig();

            try {
                loadWaterfallFromServer(AgentConfig.serverConfig);
                disableUnityAds();//Disable if Unity is in Waterfall

                initialized = true;

            } catch (Exception je) {
                //mark as initialized even on failure so that waiting downloads can proceed
                initialized = true;
                Log2.error("AdManager->init->thread", je);
                AppUtils.reportError("AdManager->init->thread", je);
            }
        } catch(Exception e){
            Log2.error("AdManager->init", e);
            AppUtils.reportError("AdManager->init", e);
        }

        EventLogger.d("RI_AdManagerInitCompleted");
    }

    /**
     * Controller setup done by init before applyConfig passes it adsEnabled and adClasses.
     */
    static public void initSettings() {
        AgentConfig.adController.init();
    }
}
