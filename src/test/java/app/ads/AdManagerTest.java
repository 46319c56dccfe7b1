/*
 * Checks AdManager's ad loading under Robolectric. requestDownload runs a spot's waterfall of
 * network steps, each attempt logged as ri_ad_request and then ri_ad_request_filled or
 * ri_ad_request_failed, and a filled ad stays in the ad cache until it is shown and removed. Setup
 * restarts analytics with a fresh activity, gives three spots built-in unit ids, drops any server
 * config, clears the stopped flag and sets AdmobAd.delayMs to 0 so admob loads are not held back.
 * The helpers read events back from the report buffer and poll for loaded ads.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import agent.AgentConfig;
import cloudsync.CloudSyncUtils;
import com.taltavik.newgameproject.android.AndroidLauncher;
import com.taltavik.newgameproject.android.AndroidLauncherTest;
import stubs.GdxHost;
import util.AppUtils;
import analytics.Analytics;
import analytics.AnalyticsAgent;
import util.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    @Before
    public void setUp() {
        AnalyticsAgent.stop();
        AgentConfig.context = RuntimeEnvironment.getApplication();
        AgentConfig.activity = Robolectric.buildActivity(Activity.class).setup().get();
        Analytics.start();
        AgentConfig.config.clear();
        AgentConfig.config.put("admob_start", "unit-start");
        AgentConfig.config.put("admob_middle", "unit-middle");
        AgentConfig.config.put("admobVideo_unitID", "unit-video");
        AgentConfig.serverConfig = null;
        // Reset here because tests set it and the launcher leaves downloads stopped.
        AdManager.stopped = false;
        AdmobAd.delayMs = 0;
    }

    /** The parameters of each record of the event in the report buffer, in the order logged. */
    static List<JSONObject> events(String name) throws Exception {
        // The buffer is read on the bucket executor itself, so the snapshot comes after every
        // append queued before it.
        String buffer = AnalyticsAgent.bucketExecutor.submit(() -> AnalyticsAgent.reportBuffer.toString()).get();
        List<JSONObject> found = new ArrayList<>();
        for (String line : buffer.split("\n")) {
            // Empty lines are skipped, since splitting an empty buffer leaves one empty string.
            if (!line.isEmpty() && new JSONObject(line).getString("eventName").equals(name)) {
                found.add(new JSONObject(line).getJSONObject("eventParameters"));
            }
        }
        return found;
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        // Up to 100 checks 100 ms apart, about 10 s, then the final assert fails the test if the
        // condition still does not hold.
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(100);
        }
        assertTrue(done.call());
    }

    /** The loaded ad the spot holds once it is another than old. */
    static Hittable waitForAd(String spot, Object old) throws Exception {
        // Requiring a different object than old makes the wait pass over the ad that was just
        // shown and return its replacement.
        waitFor(() -> AdManager.isLoaded(spot) && AdManager.getAdCache().get(spot) != old);
        return (Hittable) AdManager.getAdCache().get(spot);
    }

    @Test
    public void aSpotCachesThroughItsAdapterWithItsEventsAndAShownAdIsReplaced() throws Exception {
        AdController.start();
        AdManager.requestDownload("start");
        Hittable ad = waitForAd("start", null);
        assertTrue(ad instanceof AdmobAd);
        // The start spot takes its unit id from the admob_start config entry.
        assertEquals("unit-start", ad.adUnitId);
        JSONObject request = events("ri_ad_request").get(0);
        assertEquals("admob", request.getString("NetworkName"));
        assertEquals("start", request.getString("spot"));
        assertEquals("unit-start", request.getString("adUnitId"));
        assertEquals("true", request.getString("isInternetConnected"));
        JSONObject filled = events("ri_ad_request_filled").get(0);
        assertEquals("unit-start", filled.getString("adUnitId"));
        assertTrue(Float.parseFloat(filled.getString("cacheTimeInSec")) >= 0);

        // What the show code does once the ad has shown
        AdManager.onAdShown("start");
        AdManager.removeSpot("start");
        // Removing the shown spot makes it load again: a new ad arrives, a second filled event is
        // logged and the shown count is stored as "1".
        assertNotSame(ad, waitForAd("start", ad));
        assertEquals("1", PreferenceStore.get("noOfAdsShown", null));
        assertEquals(2, events("ri_ad_request_filled").size());
    }

    @Test
    public void aServerWaterfallReplacesTheBuiltInOneAndFallsThroughFailuresAndTimeouts() throws Exception {
        // The server's middle waterfall: the admob step with an empty unit id fails at once, the
        // "slow" unit has a 1 s timeout that the 2000 ms delay exceeds, and the serverside step
        // fills.
        AgentConfig.serverConfig = new JSONObject("{ads: [{spot: middle, order: [{name: admob, timeout: 5, adUnitId: ''},"
                + " {name: admob, timeout: 1, adUnitId: slow}, {name: serverside, timeout: 5, adUnitId: NA}]}]}");
        AdmobAd.delayMs = 2000;
        AdController.start();
        // The server config replaces the built-in waterfalls, so start, which it does not list,
        // has none.
        assertNull(AdManager.waterfalls.get("start"));
        AdManager.requestDownload("middle");
        assertEquals("serverside", waitForAd("middle", null).networkName);
        List<JSONObject> requests = events("ri_ad_request");
        // One request event per step, in waterfall order.
        assertEquals(3, requests.size());
        assertEquals("slow", requests.get(1).getString("adUnitId"));
        // The timed-out load reports its failure once it returns
        waitFor(() -> events("ri_ad_request_failed").size() == 2);
        List<JSONObject> failed = events("ri_ad_request_failed");
        assertEquals("", failed.get(0).getString("adUnitId"));
        assertEquals("INVALID_REQUEST", failed.get(0).getString("reason_code"));
        assertEquals("Missing ad unit id", failed.get(0).getString("reason_message"));
        assertEquals("slow", failed.get(1).getString("adUnitId"));
        assertEquals("timeout", failed.get(1).getString("reason_code"));
    }

    @Test
    public void stoppedDisabledInterstitialsAndAdsOffStartNoLoad() throws Exception {
        AdController.start();
        // With stopped set, the request for video1 starts nothing.
        AdManager.stopped = true;
        AdManager.requestDownload("video1");
        AdManager.stopped = false;
        // From here the start spot does not load, even once ads are enabled again.
        AdManager.disableInterstitialsForPurchaser();
        AdManager.requestDownload("start");
        AdManager.setAdsEnabled(false);
        AdManager.requestDownload("video2");
        // The 2.5 s wait gives any load that did start time to log its request.
        Thread.sleep(2500);
        assertTrue(events("ri_ad_request").isEmpty());
        assertFalse(AdManager.isLoaded("video2") || AdManager.isLoading("video2"));

        AdManager.setAdsEnabled(true);
        // With ads on again video1 loads from admobVideo_unitID, while start stays blocked for the
        // purchaser.
        AdManager.requestDownload("video1");
        assertEquals("unit-video", waitForAd("video1", null).adUnitId);
        assertFalse(AdManager.isLoaded("start") || AdManager.isLoading("start"));
    }

    @Test
    public void aLauncherOpenedAgainAfterItsDestroyStillFallsThroughItsWaterfall() throws Exception {
        // the server's reply that the prefetch worker cached: AdMob fails without an ad unit id
        AppUtils.putPrefsString(CloudSyncUtils.NON_CLOUD_PREFS, "ServerResponse", "{ads: [{spot: middle, order:"
                + " [{name: admob, timeout: 5, adUnitId: ''}, {name: serverside, timeout: 5, adUnitId: NA}]}]}");
        // The launch takes the cached reply as the server config, so middle gets the two-step
        // waterfall above.
        GdxHost<AndroidLauncher> host = AndroidLauncherTest.launch(720, 1280);
        // Runs the first launcher through pause, stop and destroy.
        host.lifecycle(() -> host.controller.pause().stop().destroy());
        AndroidLauncherTest.launch(720, 1280);
        AdManager.stopped = false; // the launcher leaves the downloads stopped
        AdManager.requestDownload("middle");
        // Getting serverside means the failing admob step was passed over.
        assertEquals("serverside", waitForAd("middle", null).networkName);
    }
}
