/*
 * Runs the game core inside a launched AndroidLauncher under Robolectric, stepping frames through
 * the GdxHost stub. Tests cover the frame loop and resize, touch and key input, bitmap and font
 * drawing, texture and atlas loading, PrefsStore, sound, and PlatformService's requests and error
 * reports. Each test launches at 720 by 1280 and takes the launcher's MainGame; Probe stands in
 * for the game screen where a test needs to see what the core passes on. Static settings such as
 * SoundSettings.enabled and Display.touchMode are set directly.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.MotionEvent;
import app.runner.SoundSettings;
import app.ui.Display;
import com.taltavik.newgameproject.android.AndroidLauncher;
import com.taltavik.newgameproject.android.AndroidLauncherTest;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.GdxRuntimeException;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.FakeGL;
import stubs.GdxHost;
import stubs.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class MainGameTest {
	/** Takes the Display's place in MainGame and records what reaches it. */
	static class Probe extends Display {
		/**
		 * The counters only go up; calls keeps touch-downs and gestures in arrival order as
		 * strings such as "down 100,200".
		 */
		int updates, draws;
		final List<String> calls = new ArrayList<>();

		@Override public void update() { updates++; }
		@Override public void draw(PolygonSpriteBatch batch, RenderBatches batches, float time) { draws++; }
		@Override public void touchDown(int pointer, int x, int y) { calls.add("down " + x + "," + y); }
		@Override public void onGesture(int code, int pointer) { calls.add("swipe " + code); }
	}

	GdxHost<AndroidLauncher> host;
	MainGame game;

	@Before
	public void start() throws Exception {
		host = AndroidLauncherTest.launch(720, 1280);
		game = host.activity.gameBridge;
	}

	Probe probe() {
		Probe probe = new Probe();
		// From here the core's update, draw and input calls go to the probe instead of the
		// launcher's own screen.
		game.gameScreen = probe;
		return probe;
	}

	// A frame after 16 real ms, so that it runs at least one update step
	void frame() throws InterruptedException {
		Thread.sleep(17);
		host.step(1);
	}

	void touch(int action, int x, int y) throws InterruptedException {
		// The MotionEvent carries raw screen pixels to the GL view; the frame after it lets the
		// core pass it on.
		host.graphics.getView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
		frame();
	}

	void key(int action, int code) {
		host.graphics.getView().dispatchKeyEvent(new KeyEvent(action, code));
		host.step(1);
	}

	@Test
	public void coreStepsFramesAndFollowsResize() throws Exception {
		assertEquals(720, Display.viewState.uiViewport.getScreenWidth());
		Probe probe = probe();
		host.step(1);
		assertEquals(1, probe.updates); // the first frame runs one 16 ms step
		assertEquals(1, probe.draws);
		frame();
		// The 17 ms sleep may leave room for more than one update step, but each frame draws once.
		assertTrue(probe.updates >= 2);
		assertEquals(2, probe.draws);
	}

	@Test
	public void aResizeReachesTheViewportsAndTheTracksCamera() {
		// A landscape surface change of 1280 by 720 arrives through the renderer's callback.
		host.graphics.onSurfaceChanged(FakeGL.gl10(), 1280, 720);
		assertEquals(1280, Display.viewState.worldViewport.getScreenWidth());
		assertEquals(1280, game.gameScreen.camera.viewportWidth, 0);
		assertEquals(720, game.gameScreen.camera.viewportHeight, 0);
		// The screen's scale is the new width over the virtual Display.width.
		assertEquals(1280f / Display.width, game.gameScreen.scale, 0);
	}

	@Test
	public void touchesMapToVirtualSpaceAndLongDragsSwipeOncePerStroke() throws Exception {
		Probe probe = probe();
		// Screen coordinates are halved at this size: (200,400) reaches the probe as "down
		// 100,200".
		touch(MotionEvent.ACTION_DOWN, 200, 400);
		touch(MotionEvent.ACTION_MOVE, 160, 400); // 20 virtual px: too short
		touch(MotionEvent.ACTION_MOVE, 120, 400); // 40 virtual px left
		// This stroke has already swiped, so the longer drag sends no second gesture.
		touch(MotionEvent.ACTION_MOVE, 40, 400);
		// Lifting ends the stroke, so the next one may swipe again.
		touch(MotionEvent.ACTION_UP, 40, 400);
		touch(MotionEvent.ACTION_DOWN, 200, 400);
		touch(MotionEvent.ACTION_MOVE, 200, 300); // 50 virtual px up
		// 118 is what the left drag delivered and 120 the upward one.
		assertEquals(List.of("down 100,200", "swipe 118", "down 100,200", "swipe 120"), probe.calls);
		assertTrue(Display.touchMode);
	}

	@Test
	public void keysReachKeyHandlerAndMostLeaveTouchMode() {
		Display.touchMode = true;
		key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
		// Volume keys are recorded as pressed but leave touch mode on.
		assertTrue(MainGame.keyHandler.pressed[KeyEvent.KEYCODE_VOLUME_UP] && Display.touchMode);
		key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertTrue(MainGame.keyHandler.pressed[KeyEvent.KEYCODE_DPAD_RIGHT]);
		assertFalse(Display.touchMode);
		key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT);
		// pressed is indexed by key code and cleared on key up.
		assertFalse(MainGame.keyHandler.pressed[KeyEvent.KEYCODE_DPAD_RIGHT]);
	}

	@Test
	public void bitmapsLoadOnAnyThreadAndDrawWithText() {
		Bitmap corner = new Bitmap("/SelectionCorner.png");
		Bitmap[] loaded = new Bitmap[1];
		Thread worker = new Thread(() -> loaded[0] = new Bitmap("donotdelete/pixel"));
		worker.start();
		while (worker.isAlive())
			host.step(1); // the GL thread makes the worker's texture
		assertEquals(1, loaded[0].getWidth());
		PolygonSpriteBatch batch = game.spriteBatch;
		batch.begin();
		// Tint components run 0 to 255 and become a Color of 0 to 1, so (255,128,0,255) gives (1,
		// 128/255, 0, 1).
		Bitmap.drawTinted(batch, corner, 10, 20, 255, 128, 0, 255);
		// Text at twice the font size, tinted blue by (0,0,255,255).
		Bitmap.drawTextSized(batch, "Hi", 10, 40, 2 * Bitmap.getFontSize(), 0, 0, 255, 255);
		batch.end();
		assertEquals(2, batch.renderCalls); // the bitmap's texture, then the font's page
		assertEquals(8, corner.getWidth());
		assertEquals(new Color(1, 128 / 255f, 0, 1), corner.sprite.getColor());
		assertEquals(10, corner.sprite.getX(), 0);
		GlyphLayout text = Bitmap.font.font.getCache().getLayouts().first();
		// The laid-out text is twice the unscaled width of "Hi", within 2 units.
		assertEquals(2 * Bitmap.getTextWidth("Hi"), text.width, 2);
		assertEquals(Color.BLUE, Bitmap.font.font.getColor());
	}

	@Test
	public void aBitmapFromAFileKeepsOneTextureWithTheMipMapsItsFilterNeeds() {
		int managed = Texture.getNumManagedTextures();
		// useMipMaps is static, so it is reset right after this load and later loads go without
		// mipmaps.
		Bitmap.useMipMaps = true;
		Bitmap corner = new Bitmap("/SelectionCorner.png");
		Bitmap.useMipMaps = false;
		assertEquals(managed, Texture.getNumManagedTextures()); // the file's own texture is gone
		// The one texture kept has a mipmap min filter and mipmap data to match it.
		assertTrue(corner.texture.getMinFilter().isMipMap());
		assertTrue(corner.texture.getTextureData().useMipMaps());
	}

	@Test
	public void anAtlasLoadThatFailsLeavesTheNextOneFree() {
		for (int i = 0; i < 2; i++) // the second load runs, and fails too, instead of waiting for the first
			assertThrows(GdxRuntimeException.class, () -> Bitmap.loadAtlasWithRegions("anim/hero/hero.atlas"));
	}

	@Test
	public void prefsRoundTripThroughPrefsStore() {
		// device is marked local, and after init its local value wins over the game's shared
		// preferences file.
		PrefsStore.localKeys.add("device");
		PrefsStore.putString("best", "42");
		PrefsStore.putString("device", "tv");
		// A plain key is written through to the shared preferences file.
		assertEquals("42", host.activity.getSharedPreferences("com.taltavik.NewGameProject", 0).getString("best", null));
		host.activity.getSharedPreferences("com.taltavik.NewGameProject", 0).edit().putString("device", "phone").commit();
		// After init, best comes back from the shared file, device from the local store, and a
		// missing key gives the default passed.
		PrefsStore.init();
		assertEquals("42", PrefsStore.getString("best"));
		assertEquals("tv", PrefsStore.getString("device")); // the local file wins
		assertEquals("none", PrefsStore.getString("missing", "none"));
	}

	@Test
	public void soundPlaysOnlyWhileSoundIsOn() {
		SoundEffect effect = new SoundEffect(1, "/sounds/monster.wav", 99);
		List<String> calls = new ArrayList<>();
		Sound sound = effect.sound;
		// The proxy records each method name and forwards the call to the real Sound.
		effect.sound = (Sound)Proxy.newProxyInstance(Sound.class.getClassLoader(), new Class<?>[] {Sound.class},
			(proxy, method, args) -> { calls.add(method.getName()); return method.invoke(sound, args); });
		SoundSettings.enabled = false;
		// With sound off, play calls no method of the Sound at all.
		effect.play();
		SoundSettings.enabled = true;
		effect.play();
		assertEquals(List.of("play"), calls);
	}

	@Test
	public void sendRequestGetsAndPostsThroughTheServer() throws Exception {
		LocalServer server = LocalServer.start();
		server.clear();
		server.put("/config.txt", "level=3");
		// A null body and callback make a blocking GET that returns the reply body.
		assertEquals("level=3", PlatformService.sendRequest("http://game.example/config.txt", null, null));
		// A path the server does not hold gives null.
		assertNull(PlatformService.sendRequest("http://game.example/missing", null, null));
		BlockingQueue<String> replies = new LinkedBlockingQueue<>();
		// With a body and callback the request is a POST answered on the callback; the empty reply
		// arrives as "reply ".
		PlatformService.sendRequest("http://game.example/scores", "best=42", reply -> replies.add("reply " + reply));
		assertEquals("reply ", replies.poll(5, TimeUnit.SECONDS));
		assertEquals(List.of("best=42"), server.posted("/scores"));
		// a GET sent while a POST's reply is pending gets its own body, not the POST's
		server.handle("/slow", exchange -> CompletableFuture.delayedExecutor(100, TimeUnit.MILLISECONDS).execute(() -> {
			try {
				exchange.sendResponseHeaders(200, 5);
				exchange.getResponseBody().write("saved".getBytes());
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			exchange.close();
		}));
		PlatformService.sendRequest("http://game.example/slow", "best=43", reply -> { });
		assertEquals("level=3", PlatformService.sendRequest("http://game.example/config.txt", null, null));
	}

	@Test
	public void queuedErrorsReachTheServerInOneReport() throws Exception {
		LocalServer server = LocalServer.start();
		server.clear();
		PlatformService.errors.clear();
		// Twelve distinct errors, one more than the queue holds.
		for (int i = 0; i < 12; i++)
			PlatformService.addError("load " + i, new Exception("bad " + i));
		// The report thread posts every 10 s; an interrupt ends its wait.
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread.getClass().getEnclosingClass() == PlatformService.class)
				thread.interrupt();
		// Polls up to 100 times 50 ms apart, about 5 s, for the report's post.
		for (int i = 0; i < 100 && server.posted("/misc/reporterror.php").isEmpty(); i++)
			Thread.sleep(50);
		String report = server.posted("/misc/reporterror.php").get(0);
		// The report is a form body: the game's name, platform and version, the device, then a
		// title and exception for each queued error.
		assertTrue(report.startsWith("name=NewGameProject&platform=android&version=1.0&device="));
		assertTrue(report.contains("&title0=load 0&exception0=java.lang.Exception: bad 0&"));
		assertTrue(report.endsWith("&reportCount=11")); // the queue holds 11 at most
	}

	@Test
	public void theSameErrorIsQueuedOnce() {
		PlatformService.errors.clear();
		Exception bad = new Exception("bad");
		PlatformService.addError("load", bad);
		// The same title with the same exception is queued once, while a new title with that
		// exception counts as another error.
		PlatformService.addError("load", bad);
		PlatformService.addError("save", bad);
		assertEquals(2, PlatformService.errors.size());
	}
}
