package app.ui;

import app.core.Bitmap;
import app.core.MainGame;
import app.core.ObjectList;
import app.core.PlatformService;
import app.core.PrefsStore;
import app.core.RenderBatches;
import app.core.TextureCache;
import app.runner.Engine;
import app.runner.Game;
import app.runner.Monster;
import app.runner.Player;
import app.runner.SegmentManager;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Vector3;

/**
 * The game screen that MainGame drives: one update per 16 ms step, one draw per frame, touches and
 * swipes in the virtual space, pause, resume and back. Positions are virtual units, y pointing down.
 */
public class Display {

	// Set by MainGame.create before UiSetup.init
	public static int virtualWidth, virtualHeight;

	// The drawing space, set from the virtual size by UiSetup.init
	public static int width, height;

	public static ViewState viewState;
	public static Display instance;

	// Set by a touch, cleared by most keys
	public static boolean touchMode;

	// Set while the game is paused; targeting stands still meanwhile
	public static boolean paused;

	// Written by the launcher on the Android UI thread
	public static boolean gamepadConnected, gamepadUsed;

	public static Scroller scroller;

	// Screen pixels per virtual unit
	public float scale;

	// The runner: the 3D track with its camera, the runner and the monster chasing it
	public SegmentManager track;
	public PerspectiveCamera camera;
	public Player player;
	public Monster monster;

	public Display() {
		instance = this;
		viewState = new ViewState(MainGame.instance.spriteBatch);
		scroller = new Scroller();
		scale = (float)Gdx.graphics.getWidth() / width;
	}

	/**
	 * Eases the world camera until (x, y) is in the middle of the screen.
	 */
	public static void centerOn(float x, float y) {
		scroller.scrollTo((int)x, (int)y);
	}

	public void init() {
		PlatformService.createTouchTracker();
		// The tutorial runs until it has been saved as done
		Game.showTutorial = !"false".equals(PrefsStore.getString("showTutorial"));
		PlatformService.createModelBatch();
		MainGame.instance.extraBatches.modelBatch = MainGame.instance.modelBatch;
		camera = new PerspectiveCamera(67, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		MessageBox.instance = new MessageBox();
		Engine.font = Assets.font;
		Engine.current = new Engine();
		player = new Player(track = new SegmentManager(), monster = new Monster());
	}

	public void update() {
		Targeting.update();
		scroller.update();
		track.update();
		player.update();
		monster.update();
		MessageBox.instance.update();
	}

	/**
	 * The batch has begun with the world projection.
	 */
	public void draw(PolygonSpriteBatch batch, RenderBatches batches, float time) {
		Bitmap.clearScreen();
		// The track in 3D between two sprite passes, then the monster and the hints over it
		batch.end();
		Gdx.gl.glClear(GL20.GL_DEPTH_BUFFER_BIT);
		player.aim(camera);
		batches.modelBatch.begin(camera);
		track.renderSegments(batches);
		track.render(batches);
		batches.modelBatch.end();
		batch.begin();
		monster.draw(batch);
		MessageBox.instance.draw(batch);
		Targeting.draw(batch);
	}

	// Touches come in virtual coordinates, pointer first.
	public void touchDown(int pointer, int x, int y) {
	}

	public void touchUp(int pointer, int x, int y) {
	}

	public void touchDragged(int pointer, int x, int y) {
	}

	/**
	 * code is 118, 119, 120 or 121 for a swipe left, right, up or down.
	 */
	public void onGesture(int code, int pointer) {
		player.onGesture(code);
	}

	public void pause() {
		paused = true;
	}

	/**
	 * Textures made from pixmaps are not managed by libGDX, so they are loaded again in case the GL
	 * context was lost.
	 */
	public void resume() {
		paused = false;
		TextureCache.reloadAll();
	}

	/**
	 * Dialog answers and bubbles' events arrive here as (tag, value); the game has nothing that
	 * waits for one.
	 */
	public void post(int type, int value) {
	}

	// Called on the Android UI thread: back leaves the game
	public void handleBack() {
		PlatformService.quitGame();
	}

	/**
	 * Moves the world camera: snapTo jumps, scrollTo eases a tenth of the way each update. Tasks
	 * added here are shown on the next update.
	 */
	public static class Scroller {
		public int targetX = width / 2;
		public int targetY = height / 2;
		public ObjectList tasks = new ObjectList();

		public void snapTo(int x, int y) {
			scrollTo(x, y);
			viewState.worldCamera.position.set(x, y, 0);
		}

		public void scrollTo(int x, int y) {
			targetX = x;
			targetY = y;
		}

		public void addTask(ServerTask task) {
			tasks.add(task);
		}

		public void update() {
			Vector3 position = viewState.worldCamera.position;
			position.x += (targetX - position.x) * .1f;
			position.y += (targetY - position.y) * .1f;
			viewState.worldCamera.update();
			while(tasks.size() > 0) {
				((ServerTask)tasks.get(0)).show();
				tasks.removeAt(0);
			}
		}
	}
}
