/*
 * Tests cloud saves against a CloudServer started before each launch. It checks that prefs are
 * uploaded, that a new install on the same storage gets its progress and uid back and restarts the
 * display, and that an update-required reply or a missing reply is reported to the sync listeners.
 * Each test signs in to a storage name made from System.nanoTime, since the server keeps saves
 * across tests, and the handler added in start counts every failure reported.
 */
package cloudsync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import agent.AgentConfig;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import app.ui.Display;
import game.Game;
import com.taltavik.newgameproject.android.AndroidLauncher;
import com.taltavik.newgameproject.android.AndroidLauncherTest;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import stubs.CloudServer;
import stubs.GdxHost;
import util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class CloudSyncTest {
    GdxHost<AndroidLauncher> host;
    CloudServer cloud;
    int failures;

    @Before
    public void start() throws Exception {
        // The server must run before the launch, whose startup reaches it.
        cloud = CloudServer.start();
        host = AndroidLauncherTest.launch(720, 1280);
        SyncListeners.handlers.clear();
        // Clearing first leaves this counter as the only handler, so the failure counts below are
        // exact.
        SyncListeners.handlers.add(request -> failures++);
        // signed in to a storage of its own (the cloud stand-in keeps saves across tests)
        AppUtils.putPrefsString(CloudSyncUtils.NON_CLOUD_PREFS, "facebookStorageStr", "player" + System.nanoTime());
    }

    @After
    public void online() {
        // offline is static, and the last test turns it on.
        AgentConfig.offline = false;
    }

    SharedPreferences gamePrefs() {
        // The second prefs file name is the game's own prefs, where coins are kept.
        return AppUtils.getPreferences(AgentConfig.getPrefsFileNames()[1]);
    }

    @Test
    public void okStoresThePrefsAndLatestDataOnServerRestoresThemAndRestarts() throws InterruptedException {
        gamePrefs().edit().putInt("coins", 5).commit();
        String uid = AppUtils.getUid();
        // The first init uploads coins 5 under the current uid, with no failure.
        CloudSync.init();
        assertFalse(CloudSync.initPending);
        assertEquals(0, failures);

        // a new install on the same storage, with progress of its own
        CloudSyncUtils.deleteStorage();
        // Deleting the storage gives a new uid, and coins 1 stands for the new install's own
        // progress.
        gamePrefs().edit().putInt("coins", 1).commit();
        assertNotEquals(uid, AppUtils.getUid());
        Display before = Display.instance;
        // Init finds the saved data on the server and restores coins 5 and the old uid over the
        // local ones.
        CloudSync.init();
        assertEquals(5, gamePrefs().getInt("coins", 0));
        assertEquals(uid, AppUtils.getUid());
        assertEquals(0, failures);
        // The restart runs on the next frame, which replaces the Display.
        host.step(1);
        assertNotSame(before, Display.instance);

        // once more, restored before the game is built: init returns and the restart waits for the game
        CloudSyncUtils.deleteStorage();
        Game game = Game.instance;
        // With no Game the restored data cannot restart anything yet, so init runs on a thread and
        // may take 5 s to return before the test fails.
        Game.instance = null;
        Thread init = new Thread(CloudSync::init);
        init.start();
        init.join(5000);
        boolean returned = !init.isAlive();
        // The Game is put back before the asserts, so a failure cannot leave it null for later
        // tests.
        Game.instance = game;
        assertTrue(returned);
        assertEquals(5, gamePrefs().getInt("coins", 0));
        // Waits for the restart thread, which needs the Game back, to finish before one frame
        // shows the new Display.
        AndroidLauncherTest.finish("cloudsync.CloudSync$2", false);
        before = Display.instance;
        host.step(1);
        assertNotSame(before, Display.instance);
    }

    @Test
    public void updateRequiredRaisesTheAlertAndFailedRepliesCountAsFailures() {
        // A minimum version of 2.0 makes the server answer that an update is required.
        cloud.minVersion = "2.0";
        // before the game is built there is no alert to raise, but the failure is still reported
        Game game = Game.instance;
        Game.instance = null;
        try {
            // The failure is reported even with no Game, and the finally puts the Game back if
            // init throws.
            CloudSync.init();
        } finally {
            Game.instance = game;
        }
        assertEquals(1, failures);
        CloudSync.init();
        // The alert is posted to the main looper, so it is shown only once the looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals("Update required", shadowOf(alert).getTitle());
        assertEquals(2, failures);
        cloud.minVersion = null;

        // no reply
        AgentConfig.offline = true;
        // Offline, the upload gets no reply, so lastResponse stays null, a third failure is
        // counted and init is marked pending.
        CloudSync.sendPrefs(new Screen());
        assertNull(CloudSync.lastResponse);
        assertEquals(3, failures);
        assertTrue(CloudSync.initPending);
    }
}
