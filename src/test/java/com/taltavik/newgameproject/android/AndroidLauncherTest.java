package com.taltavik.newgameproject.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import agent.AgentConfig;
import analytics.AnalyticsAgent;
import android.os.Looper;
import android.view.KeyEvent;
import app.core.ControlAction;
import app.core.MainGame;
import app.dynamicconfig.DynamicConfigManager;
import app.promo.PromoManager;
import app.promo.PromoOverlay;
import app.promo.PromoOverlay.OverlayState;
import app.ui.Display;
import app.ui.Targeting;
import cloudsync.CloudSync;
import iap.AmazonIapManager;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.Appstore;
import stubs.GdxHost;
import stubs.Start;

@RunWith(RobolectricTestRunner.class)
public class AndroidLauncherTest {
	/**
	 * Hosts the launcher as the start command does, then lets the agent's start (the launcher's thread, AndroidLauncher$1)
	 * run to its end, with no promo to wait for, and the purchases' update thread it started (AmazonIapManager$2) too,
	 * woken from its 1 s wait, so that neither runs into a later test.
	 */
	public static GdxHost<AndroidLauncher> launch(int width, int height) throws Exception {
		return launch(new Appstore(), width, height);
	}

	/** The same, with store, an Appstore stand-in holding a test's purchases, as the billing service. */
	public static GdxHost<AndroidLauncher> launch(Appstore store, int width, int height) throws Exception {
		// statics outlive a test: a fresh process has no targets (the D-pad drives the runner) and no touch yet
		Targeting.candidates = null;
		Targeting.target = null;
		Targeting.nearest = null;
		Targeting.autoMode = Targeting.active = false;
		Display.touchMode = false;
		DynamicConfigManager.subParams = null; // the agent's start keeps a subscription config it had
		GdxHost<AndroidLauncher> host = Start.launch(store, width, height);
		PromoManager.setKeepWaiting(false);
		finish(AndroidLauncher.class.getName() + "$1", false);
		finish("iap.AmazonIapManager$2", true);
		return host;
	}

	/** Waits for the threads running the given class's code to end, woken from a wait first if asked. */
	public static void finish(String part, boolean wake) throws InterruptedException {
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet())
			if (Arrays.stream(thread.getValue()).anyMatch(frame -> frame.getClassName().equals(part))) {
				if (wake)
					thread.getKey().interrupt();
				thread.getKey().join();
			}
	}

	GdxHost<AndroidLauncher> host;
	AndroidLauncher launcher;
	boolean[] pressed;

	@Before
	public void start() throws Exception {
		host = launch(720, 1280);
		launcher = host.activity;
		pressed = MainGame.keyHandler.pressed;
	}

	@Test
	public void theLauncherStartsTheGameAndTheAgent() {
		assertSame(MainGame.instance, launcher.gameBridge);
		assertSame(Display.instance, launcher.gameBridge.gameScreen);
		assertSame(launcher, AgentConfig.context);
		assertSame(launcher, AgentConfig.runningInstance);
		assertTrue(AnalyticsAgent.isInitialized());
		assertTrue(AgentConfig.lifecycleListeners.containsAll(List.of(PromoOverlay.instance, AmazonIapManager.instance)));
		assertEquals("appstore-user", AmazonIapManager.getUserData().getUserId());
		assertTrue(CloudSync.lastResponse, CloudSync.lastResponse.contains("\"ok\""));
	}

	@Test
	public void theStickGivesArrowKeysAndAKeyUpBackAtTheCentre() {
		// then a swing from right to left, and up held with right pushed, let go of both in one move
		float[][] moves = {{0.8f, 0}, {0.05f, 0}, {-0.5f, 0}, {0, 0}, {0, -0.9f}, {0, 0.05f}, {0, 0.9f}, {0, 0},
			{0.8f, 0}, {-0.8f, 0}, {0, 0}, {0, -0.9f}, {0.8f, -0.9f}, {0, 0}};
		String[] held = {"22", "", "21", "", "19", "", "20", "", "22", "21", "", "19", "19 22", ""};
		for (int i = 0; i < moves.length; i++) {
			assertTrue(launcher.dispatchGenericMotionEvent(Start.stick(moves[i][0], moves[i][1])));
			for (int key = 19; key <= 22; key++)
				assertEquals("move " + i + ", key " + key, held[i].contains("" + key), pressed[key]);
		}
		assertTrue(Display.gamepadUsed);
	}

	@Test
	public void buttonASelectsOnlyWhileTargetingIsOn() {
		Targeting.disable();
		assertFalse(launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A)));
		host.step(1);
		assertTrue("the game gets the button itself", pressed[KeyEvent.KEYCODE_BUTTON_A]);
		assertFalse(pressed[ControlAction.SELECT.code]);
		Targeting.enable();
		assertTrue(launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A)));
		assertTrue(pressed[ControlAction.SELECT.code]);
		launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A));
		assertFalse(pressed[ControlAction.SELECT.code]);
	}

	@Test
	public void backLeavesTheGame() {
		launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(launcher.isFinishing());
	}

	@Test
	public void pauseAndResumeReachTheGameAndThePromoOverlay() throws Exception {
		PromoOverlay overlay = PromoOverlay.instance;
		overlay.state = OverlayState.SHOWING;
		host.lifecycle(host.controller::pause);
		CloudSync.syncExecutor.submit(() -> { }).get(); // the upload the pause started
		assertTrue(Display.paused);
		assertEquals(OverlayState.HIDDEN, overlay.state);
		host.controller.resume();
		host.step(1);
		assertFalse(Display.paused);
		assertEquals(OverlayState.SHOWING, overlay.state);
	}
}
