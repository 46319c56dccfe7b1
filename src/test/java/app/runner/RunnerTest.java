/*
 * Drives the runner game by hand after a fresh 360x640 launch, calling game.update directly
 * instead of letting frames run. The tests cover the segment pool built from the tutorial map and
 * its recycling, the meshes and materials drawn, turning at a turn segment by swipe, game over and
 * restart, coin pickup, tutorial hints with the saved end-of-tutorial flag, and the monster's
 * jump. updates steps the game n times, and swipe presses at the screen centre and lets go a few
 * pixels away, leaving the next update to read it as a swipe.
 */
package app.runner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.core.MainGame;
import app.core.PrefsStore;
import app.ui.Display;
import app.ui.MessageBox;
import com.taltavik.newgameproject.android.AndroidLauncher;
import com.taltavik.newgameproject.android.AndroidLauncherTest;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.Renderable;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.GdxHost;

@RunWith(RobolectricTestRunner.class)
public class RunnerTest {
    GdxHost<AndroidLauncher> host;
    MainGame game;
    Display display;
    SegmentManager track;

    @Before
    public void start() throws Exception {
        // At 360x640 the centre is (180, 320), the point swipe presses at.
        host = AndroidLauncherTest.launch(360, 640);
        game = MainGame.instance;
        display = game.gameScreen;
        track = display.track;
    }

    void updates(int n) {
        for (int i = 0; i < n; i++)
            game.update();
    }

    // A drag in screen pixels from the middle, read as a swipe by the next update
    void swipe(int dx, int dy) throws InterruptedException {
        game.touchDown(180, 320, 0, 0);
        // The short sleep puts a moment between the press and the release.
        Thread.sleep(5);
        game.touchUp(180 + dx, 320 + dy, 0, 0);
    }

    @Test
    public void theTrackSpawnsFromTheMapAndRecyclesItsFrontSegment() {
        // tutorial.dat rows 1 to 10: straights, a right turn at row 8, centre coins on rows 2 and 3
        for (int i = 0; i < 10; i++)
            assertEquals(i == 7 ? 3 : 1, SegmentManager.pool.get(i).type);
        // The centre coins on rows 2 and 3 make six in all.
        assertEquals(6, SegmentManager.coins.size());
        Segment front = SegmentManager.pool.first();
        int n = 0;
        // The cap of 100 updates makes a pool that never recycles fail the test instead of hanging
        // it.
        while (SegmentManager.pool.first() == front && n++ < 100)
            game.update();
        // The recycled front segment is moved to the back of the pool and placed more than 2 units
        // past the segment at index 8.
        assertSame(front, SegmentManager.pool.last());
        assertTrue(TransformUtil.getX(front.transform) > TransformUtil.getX(SegmentManager.pool.get(8).transform) + 2);
        // row 17 turns: the straight slot recycled for it drops the prop it carried, as turns carry none
        for (int i = 0; i < 9; i++)
            track.recycleSegment();
        assertNull(track.findTurnSegment().prop);
    }

    @Test
    public void everySegmentIsDrawnWithItsMeshPartAndMaterial() {
        List<Renderable> drawn = new ArrayList<>();
        // This batch records each renderable instead of drawing it, so the frame's draw calls can
        // be counted.
        game.extraBatches.modelBatch = new ModelBatch() {
            @Override
            public void render(Renderable renderable) {
                drawn.add(renderable);
            }
        };
        host.step(1);
        int props = 0, platforms = 0;
        for (Renderable r : drawn) {
            assertNotNull(r.meshPart.mesh);
            props += r.material == track.generator.tree.material || r.material == track.generator.treeVariant.material ? 1 : 0;
            platforms += r.material == track.generator.straightPlatform.material ? 1 : 0;
        }
        // The ten pooled segments hold nine straights (index 7 is the turn), and each has one
        // platform and one tree of either kind.
        assertEquals(9, platforms);
        assertEquals(9, props);
    }

    @Test
    public void aSwipeTakesATurnPlatformTheWayItTurns() throws InterruptedException {
        // The run starts at a heading of 90.
        assertEquals(90, track.heading);
        Segment turn = SegmentManager.pool.get(7);
        // The runner advances until the turn segment lies within the player's reach along the run
        // direction.
        while (track.getExtent(turn, GameState.runDirection) > Player.REACH)
            game.update();
        // A left swipe turns the run toward negative z; the right swipe after it turns it toward
        // positive x, and the segment is marked turned.
        swipe(-60, 0);
        game.update();
        assertEquals(-1, GameState.runDirection[2], 0);
        swipe(60, 0);
        game.update();
        assertEquals(1, GameState.runDirection[0], 0);
        assertTrue(turn.turned);
        // After 100 more updates the run is still going and the new front segment sits at z 0.
        updates(100);
        assertFalse(GameState.stopped);
        assertEquals(0, TransformUtil.getZ(SegmentManager.pool.first().transform), 0.01);
    }

    @Test
    public void aMissedTurnStopsTheRunAndAKeyStartsANewOne() {
        // With no input the runner misses the turn at row 8 within 400 updates, and the run ends.
        updates(400);
        assertTrue(GameState.gameOver && GameState.stopped);
        // Up starts a new run, with the heading back at 90 and the generator's hint index at 1.
        game.keyDown(Input.Keys.DPAD_UP);
        assertFalse(GameState.stopped);
        assertEquals(90, track.heading);
        assertEquals(1, track.generator.hintIndex);
    }

    @Test
    public void aCoinOnThePathIsCollected() {
        // Index 1 is row 2, whose coins lie on the centre path, so running straight collects them
        // all.
        TrackObject[] coins = SegmentManager.pool.get(1).coins;
        updates(100);
        for (TrackObject coin : coins)
            assertTrue(coin.collected);
    }

    @Test
    public void aTutorialMarkerShowsItsHintAndTheEndOfTheTutorialIsSaved() {
        List<String> shown = new ArrayList<>();
        // MessageBox keeps its texts untyped, so each is cast to MessageBox.Text.
        for (int i = 0; i < MessageBox.instance.texts.size(); i++)
            shown.add(((MessageBox.Text)MessageBox.instance.texts.get(i)).text);
        assertEquals(List.of("Press Left", "or Right", "to turn"), shown);
        // Nothing is saved for the tutorial until it ends.
        assertEquals(null, PrefsStore.getString("showTutorial"));
        LevelBuilder levels = track.generator;
        // Moving the cursor three rows before the tutorial map's end lets 60 updates finish it,
        // which switches to the main map and saves "false".
        levels.currentMap.cursor = levels.currentMap.rows - 3;
        updates(60);
        assertFalse(Game.showTutorial);
        assertEquals("false", PrefsStore.getString("showTutorial"));
        assertSame(levels.mainMap, levels.currentMap);
    }

    @Test
    public void aSwipeUpMakesTheMonsterJumpAndLand() throws InterruptedException {
        Monster monster = display.monster;
        // An upward drag of 60 pixels is read as a jump.
        swipe(0, -60);
        game.update();
        // Polls for up to 100 * 50 ms = 5 s, since the jump starts on the monster's own thread.
        for (int i = 0; i < 100 && monster.animator.row != monster.stateJump; i++)
            Thread.sleep(50); // the monster jumps from its own thread, a moment later
        assertEquals(monster.stateJump, monster.animator.row);
        float ground = monster.position.y, top = ground;
        int n = 0;
        // The cap of 100 updates makes a jump that never lands fail instead of hang; the smallest
        // y seen is the peak, since y falls as the monster rises here.
        while (monster.animator.row == monster.stateJump && n++ < 100) {
            game.update();
            top = Math.min(top, monster.position.y);
        }
        assertEquals(monster.stateRun, monster.animator.row);
        assertEquals(ground, monster.position.y, 0);
        // The monster lands back at the y it jumped from and rises more than 100 above it.
        assertTrue(top < ground - 100);
    }
}
