package com.taltavik.riextensions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import agent.AgentConfig;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;
import app.core.MainGame;
import com.taltavik.newgameproject.android.AndroidLauncher;
import com.taltavik.newgameproject.android.AndroidLauncherTest;
import config.Config;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Executor;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubs.GdxHost;
import stubs.LocalServer;
import util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class RiExtensionsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    GdxHost<AndroidLauncher> host;

    @After
    public void reset() {
        // Drops the in-memory WorkManager that one test installs, so it does not serve later
        // tests.
        WorkManagerImpl.setDelegate(null);
        Config.params.remove("hdmi_disconnect_listener_enabled");
    }

    /** Sends an HDMI plug broadcast; true once the game's paused state follows it (within 1 s). */
    boolean plug(boolean connected) throws Exception {
        host.activity.sendBroadcast(new Intent("android.intent.action.HDMI_PLUGGED").putExtra("state", connected));
        // Up to 50 rounds of one frame and a 20 ms sleep, about a second, returning as soon as the
        // state follows.
        for (int i = 0; i < 50; i++) {
            host.step(1);
            // An unplug (false) counts once the game is paused, and a plug (true) counts once it
            // is unpaused.
            if (MainGame.instance.paused != connected) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    @Test
    public void hdmiPlugReachesTheGameOnlyWhenTheConfigFlagIsOn() throws Exception {
        host = AndroidLauncherTest.launch(720, 1280);
        shadowOf(host.activity.getPackageManager()).setSystemFeature("android.hardware.hdmi.cec", true);

        Config.params.put("hdmi_disconnect_listener_enabled", "false");
        assertFalse(plug(false));
        Config.params.put("hdmi_disconnect_listener_enabled", "true");
        // The order matters: this unplug leaves the game paused, so the plug that follows can only
        // pass by resuming it.
        assertTrue(plug(false));
        assertTrue(plug(true));
    }

    @Test
    public void theWorkerQueuedWhenTheActivityStopsRunsAndPostsToTheServer() throws Exception {
        host = AndroidLauncherTest.launch(720, 1280);
        LocalServer server = LocalServer.start();
        // Earlier launches may have posted, so the count below covers only the stop.
        server.clear();
        host.lifecycle(() -> host.controller.pause().stop());
        // At most 200 rounds of 25 ms, about 5 s, idling the main looper so queued work runs, and
        // ending at the first post.
        for (int i = 0; i < 200 && server.posted("/BackendManager/BackendManager.php").isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertEquals(1, server.posted("/BackendManager/BackendManager.php").size());
    }

    void write(String path, String text) throws Exception {
        File file = new File(folder.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text);
    }

    @Test
    public void workerPostsThePrefsLessTheExcludeListAndCachesBothReplies() throws Exception {
        host = AndroidLauncherTest.launch(720, 1280); // a device online
        Context context = RuntimeEnvironment.getApplication();
        AgentConfig.context = context;
        AgentConfig.runningInstance = null; // as when no agent runs
        LocalServer server = LocalServer.start();
        server.clear();
        server.data = folder.getRoot();
        // The app-init reply names level as a key to leave out of later posts.
        write("DynamicConfiguration/AppInitializeConfig", "{\"paramExcludeList\":\"level\"}");
        write("BackendManager/BackendManager.php", "{\"ads\":[]}");
        AppUtils.storeString("coins", "5");
        AppUtils.getUid(); // RI_UUID, on the built-in exclude list
        // A second prefs file, so the post is shown to gather keys from more than one file.
        AppUtils.getPreferences(AgentConfig.getPrefsFileNames()[1]).edit().putInt("level", 3).commit();
        // WorkManager on this thread, over an in-memory database
        Executor now = Runnable::run;
        Configuration configuration = new Configuration.Builder().setExecutor(now).setTaskExecutor(now).build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(context, configuration, new WorkManagerTaskExecutor(now), true));

        // Two fetches: the first has no cached app-init reply yet, so only the second can use its
        // exclude list.
        for (int run = 0; run < 2; run++) {
            ServerResponseFetchWorkerTask.enqueueFetch(context, "source=test");
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<String> posted = server.posted("/BackendManager/BackendManager.php");
        assertEquals(2, posted.size());
        assertEquals(posted, server.posted("/DynamicConfiguration/AppInitializeConfig/"));
        String first = posted.get(0);
        // The body starts with the extra params given to enqueueFetch and ends with the request
        // source.
        assertTrue(first, first.startsWith("source=test&") && first.endsWith("&requestSource=server_response_fetch_worker"));
        assertTrue(first.contains("&coins=5") && first.contains("&level=3"));
        // RI_UUID is left out even on the first fetch, before any reply's exclude list is cached.
        assertFalse(first.contains("RI_UUID"));
        // the exclude list of the cached app-init reply holds for the next fetch
        assertFalse(posted.get(1).contains("level="));

        SharedPreferences cache = AppUtils.getPreferences("com.taltavik.non_cloud_prefs");
        // The app-init reply and the server response are both cached in the non-cloud prefs, and
        // the latter is marked as fetched by the worker.
        assertEquals("level", new JSONObject(cache.getString("appInitializeJson", "{}")).getString("paramExcludeList"));
        JSONObject reply = new JSONObject(cache.getString("ServerResponse", "{}"));
        assertTrue(reply.has("ads") && reply.getBoolean("isFetchedByWorker"));
    }
}
