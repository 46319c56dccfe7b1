/*
 * Drives the application through the libGDX lifecycle. create builds the batches, skeleton
 * renderer, Display and key handler; render runs the game in fixed 16 ms update steps and then
 * draws one frame; the input callbacks scale screen pixels into a 360x640 virtual space before
 * handing them to the Display and the TouchTracker. Static fields such as instance, keyHandler and
 * acceleration expose state to other classes. create has to run before render and the touch
 * callbacks, which use gameScreen and spriteBatch without null checks, while resize, pause and
 * resume check gameScreen first.
 */
package app.core;

import app.input.KeyHandler;
import app.ui.Display;
import app.ui.UiSetup;
import app.ui.ViewState;
import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.esotericsoftware.spine.SkeletonRenderer;

import game.Game;

import java.util.Random;

public class MainGame extends ApplicationAdapter implements InputProcessor {

    /**
     * Set in the constructor; TouchTracker reads the virtual width and the Display through it.
     */
    public static MainGame instance;
    public static long mainThreadId;

    public static double drawOffsetX;
    public static double drawOffsetY;
    public static boolean created;
    public static KeyHandler keyHandler;
    /**
     * Shared buffer: readAccelerometer overwrites and returns this same array on every call, so a
     * caller that keeps values must copy them.
     */
    public static float[] acceleration = new float[3];

    /**
     * Running sum of the ratios passed to updateFps, reset every 60 frames.
     */
    public float accUpdate;
    /**
     * Mean of those 60 ratios, each the share of a frame interval spent updating and drawing, so
     * 0.5 means half of the time was busy.
     */
    public float fps;

    public Matrix4 fullScreenWorldMatrix;
    public Matrix4 fullScreenUiMatrix;

    public int speedLevel;

    public SkeletonRenderer skeletonRenderer;
    public PolygonSpriteBatch spriteBatch;
    public SpriteBatchHolder spriteHolder;
    public RenderBatches extraBatches;
    public ModelBatch modelBatch;

    public Display gameScreen;
    public TouchTracker touchTracker;

    public int width;
    public int height;

    public int drawCount;
    public long lastEpochMillis;
    public long accumulatedMillis;

    public long previousNanos;
    public long frameTimestamp;
    public long lastRenderNanos;
    /**
     * Length of one fixed update step in milliseconds; render runs update once for each 16 ms
     * accumulated.
     */
    public final int deltaSegment;
    public final int gridSize;
    public final int pointerLimit;
    public boolean testNoMusic;
    public Random random;

    public boolean updateOnly;

    /**
     * drawFrame only tests that this array is non-empty.
     */
    public int[] orderSteps;
    public boolean inputLocked;
    public boolean paused;
    public long elapsedNanos;
    public int fpsFrameCount;
    public int activeIndex;
    public Runnable[] pendingTasks;
    public Vector2 tempVector;

    public DataSource game;

    public MainGame(DataSource game) {
        deltaSegment = 16;
        gridSize = 4;
        pointerLimit = 10;
        testNoMusic = false;
        random = new Random();
        updateOnly = false;
        orderSteps = new int[]{1, 3, 2};
        inputLocked = false;
        paused = false;
        elapsedNanos = 1L;
        fpsFrameCount = 0;
        activeIndex = -1;
        pendingTasks = null;
        tempVector = new Vector2();
        instance = this;
        this.game = game;
    }

    public static void noOp() {
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    @Override
    public void resize(int width, int height) {
        if (this.gameScreen != null) {
            // Both viewports take the new size with their cameras re-centred.
            Display.viewState.worldViewport.update(width, height, true);
            Display.viewState.uiViewport.update(width, height, true);
            // The runner's 3D camera and the screen pixels per virtual unit follow the new size too.
            this.gameScreen.camera.viewportWidth = width;
            this.gameScreen.camera.viewportHeight = height;
            this.gameScreen.scale = (float) width / Display.width;
        }
        this.width = width;
        this.height = height;
    }

    @Override
    public void create() {
        speedLevel = 0;
        // Id of the thread that runs create, which in libGDX is the rendering thread.
        mainThreadId = Thread.currentThread().getId();
        Gdx.input.setInputProcessor(this);
        spriteBatch = new PolygonSpriteBatch();
        spriteHolder = new SpriteBatchHolder();
        extraBatches = new RenderBatches();
        skeletonRenderer = new SkeletonRenderer();
        skeletonRenderer.setPremultipliedAlpha(false);
        // The virtual size goes to Display before UiSetup.init runs and the Display is built.
        Display.virtualWidth = getVirtualWidth();
        Display.virtualHeight = getVirtualHeight();
        UiSetup.init();
        gameScreen = new Display();
        keyHandler = new KeyHandler();
        keyHandler.attach(this.gameScreen);
        ViewState viewState = Display.viewState;
        // These keep references to the cameras' own combined matrices, not copies, so later camera
        // updates are seen at draw time.
        this.fullScreenWorldMatrix = viewState.worldCamera.combined;
        this.fullScreenUiMatrix = viewState.uiCamera.combined;
        this.gameScreen.init();
        created = true;
        keyHandler.attach(gameScreen);
        // The SDK reaches the game (restart, alerts) through game.Game once it is built.
        Game.instance = new Game();
    }

    @Override
    public void render() {
        game.onFrame();
        this.elapsedNanos = System.nanoTime() - this.previousNanos;
        this.previousNanos = System.nanoTime();
        long now = System.currentTimeMillis();
        long elapsed = now - this.lastEpochMillis;
        this.lastEpochMillis = now;
        // Clamp long stalls to a single step
        if (elapsed > 80) {
            elapsed = deltaSegment;
        }
        // The remainder carries over between frames: 40 ms elapsed with nothing carried runs
        // update twice and leaves 8 ms for the next frame.
        accumulatedMillis += elapsed;
        // Taken before the updates, so the ratio given to updateFps covers update and draw time
        // together.
        this.frameTimestamp = System.nanoTime();
        while (accumulatedMillis >= deltaSegment) {
            update();
            accumulatedMillis -= deltaSegment;
        }
        drawFrame();
        lastRenderNanos = System.nanoTime();
        // Busy time over the interval since the previous render call; 8 ms of work in a 16 ms
        // interval gives 0.5.
        updateFps((float) (lastRenderNanos - this.frameTimestamp) / this.elapsedNanos);
    }

    public void drawFrame() {
        // The draw offsets, draw count and debug label index restart at zero each frame.
        drawOffsetX = 0.0d;
        drawOffsetY = 0.0d;
        drawCount = 0;
        Bitmap.debugLabelIndex = 0;
        if (this.orderSteps.length > 0) {
            this.spriteBatch.begin();
            this.spriteBatch.setProjectionMatrix(this.fullScreenUiMatrix);
            this.spriteHolder.batch = this.spriteBatch;
            this.extraBatches.spriteBatch = this.spriteBatch;
            this.spriteBatch.setProjectionMatrix(this.fullScreenWorldMatrix);
            this.spriteHolder.batch = this.spriteBatch;
            this.extraBatches.spriteBatch = this.spriteBatch;
            // The whole frame is drawn by the Display inside one begin/end pair, with the world
            // matrix as the projection in effect and the same batch handed to both holders.
            this.gameScreen.draw(this.spriteBatch, this.extraBatches, 0.0f);
            this.spriteBatch.end();
        }
    }

    @Override
    public void dispose() {
        spriteBatch.dispose();
        modelBatch.dispose();
        Gdx.app.exit();
    }

    public void update() {
        // With updateOnly set the Display is not updated, but swipe detection still runs each
        // step.
        if (!this.updateOnly) {
            this.gameScreen.update();
        }
        if (this.touchTracker != null) {
            this.touchTracker.checkSwipes();
        }
    }

    public void quit() {
        PlatformService.prepareExit(100);
        Gdx.app.exit();
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        // Screen pixels map to the virtual space: on a 1080-pixel-wide window, x 540 becomes
        // 540*360/1080 = 180. The product is formed in int before the float division, and width
        // and height must already hold the window size from resize.
        int virtualX = (int) ((float) (screenX * getVirtualWidth()) / width);
        int virtualY = (int) ((float) (screenY * getVirtualHeight()) / height);

        // A touch turns touch mode on; keyDown turns it off again for most keys.
        Display.touchMode = true;
        this.gameScreen.touchDown(pointer, virtualX, virtualY);
        if (this.touchTracker != null) {
            // Unblocking first lets this new press produce a swipe even if its slot was blocked by
            // an earlier one.
            this.touchTracker.unblock(pointer);
            this.touchTracker.addSample(pointer, virtualX, virtualY);
        }
        return true;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return false;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        int virtualX = (int) ((float) (screenX * getVirtualWidth()) / width);
        int virtualY = (int) ((float) (screenY * getVirtualHeight()) / height);

        this.gameScreen.touchUp(pointer, virtualX, virtualY);
        if (this.touchTracker != null) {
            // The last position is recorded before release, because release runs one more swipe
            // check before clearing the slot.
            this.touchTracker.addSample(pointer, virtualX, virtualY);
            this.touchTracker.release(pointer);
        }
        return true;
    }

    public float[] readAccelerometer() {
        // libGDX reports m/s², so dividing by 10 gives values near ±1 for Earth's gravity.
        acceleration[0] = Gdx.input.getAccelerometerX() / 10.0f;
        acceleration[1] = Gdx.input.getAccelerometerY() / 10.0f;
        acceleration[2] = Gdx.input.getAccelerometerZ() / 10.0f;
        return acceleration;
    }

    public String getTitle() {
        return game.getAppName();
    }

    public String getVersion() {
        return game.getVersion();
    }

    public int getVirtualHeight() {
        // Fixed virtual height, used for touch mapping and for the windowed size in keyDown.
        return 640;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        int virtualX = (int) ((float) (screenX * getVirtualWidth()) / width);
        int virtualY = (int) ((float) (screenY * getVirtualHeight()) / height);

        this.gameScreen.touchDragged(pointer, virtualX, virtualY);
        if (this.touchTracker != null) {
            this.touchTracker.addSample(pointer, virtualX, virtualY);
        }
        return true;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }

    public int getVirtualWidth() {
        // Fixed virtual width, used for touch mapping, the swipe threshold and the windowed size.
        return 360;
    }

    @Override
    public void pause() {
        this.paused = true;
        if (this.gameScreen != null) {
            this.gameScreen.pause();
        }
    }

    @Override
    public boolean keyUp(int keycode) {
        keyHandler.keyUp(keycode);
        return true;
    }

    @Override
    public void resume() {
        this.paused = false;
        if (this.gameScreen != null) {
            this.gameScreen.resume();
        }
    }

    @Override
    public boolean keyDown(int keycode) {
        // Back and volume keys leave touch mode unchanged; any other key switches it off.
        if (!(keycode == Input.Keys.BACK || keycode == Input.Keys.VOLUME_UP || keycode == Input.Keys.VOLUME_DOWN)) {
            Display.touchMode = false;
        }
        // Key 254 toggles fullscreen when display modes can change. Leaving fullscreen returns to
        // a 360x640 window.
        if (keycode == 254 && Gdx.graphics.supportsDisplayModeChange()) {
            if (!Gdx.graphics.isFullscreen()) {
                Gdx.graphics.setFullscreenMode(Gdx.graphics.getDisplayMode(Gdx.graphics.getMonitor()));
            } else {
                Gdx.graphics.setWindowedMode(getVirtualWidth(), getVirtualHeight());
            }
        }
        keyHandler.keyDown(keycode);
        return true;
    }


    public boolean isAccelerometerAvailable() {
        return Gdx.input.isPeripheralAvailable(Input.Peripheral.Accelerometer);
    }


    public void updateFps(double frameRatio) {
        // Sums 60 ratios and then publishes their mean: sixty calls with 0.5 each set fps to 0.5
        // and restart the count.
        this.accUpdate = (float) (this.accUpdate + frameRatio);
        this.fpsFrameCount++;
        if (this.fpsFrameCount == 60) {
            this.fps = this.accUpdate / 60.0f;
            this.accUpdate = 0.0f;
            this.fpsFrameCount = 0;
        }
    }

}
