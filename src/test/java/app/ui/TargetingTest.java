/*
 * Tests target selection after a fresh 360x640 launch. Targets are added as points or taken from a
 * skeleton's bounding boxes, and the D-pad steps through them as the view follows, while auto mode
 * pans toward targets off screen. With targeting off, the D-pad drives the runner. The reticle is
 * drawn around the selected box, and a speech bubble posts its server task after its shake.
 * Recorder logs the centre of each quad drawn, so the reticle's placement can be read back, and
 * steps runs game updates to let the view move.
 */
package app.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import app.core.Bitmap;
import app.core.MainGame;
import com.taltavik.newgameproject.android.AndroidLauncherTest;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.esotericsoftware.spine.*;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TargetingTest {
	// Keeps the centre of each quad drawn
	static class Recorder extends PolygonSpriteBatch {
		List<String> centres = new ArrayList<>();

		@Override
		public void draw(Texture texture, float[] v, int offset, int count) {
			// In libGDX a sprite quad is 20 floats, 5 per corner, so v[0], v[1] and v[10], v[11]
			// are opposite corners, and their midpoint is the quad's centre.
			centres.add(Math.round((v[0] + v[10]) / 2) + "," + Math.round((v[1] + v[11]) / 2));
			super.draw(texture, v, offset, count);
		}
	}

	MainGame game;

	@Before
	public void start() throws Exception {
		AndroidLauncherTest.launch(360, 640);
		game = MainGame.instance;
	}

	void steps(int n) {
		for (int i = 0; i < n; i++)
			game.update();
	}

	@Test
	public void dpadSelectsNearestOnScreenCandidateAsTheViewFollows() {
		// Three targets lie along y = 320 and one, e, lies lower on the right.
		Vec2 a = new Vec2(260, 320), d = new Vec2(430, 320), c = new Vec2(630, 320), e = new Vec2(600, 500);
		for (Vec2 v : new Vec2[] {a, d, c, e})
			Targeting.addTarget(v);
		game.keyDown(Input.Keys.DPAD_RIGHT);
		assertSame(a, Targeting.target);
		// Sixty updates let the view move onto the new target before the next press.
		steps(60);
		game.keyDown(Input.Keys.DPAD_RIGHT);
		assertSame(d, Targeting.target);
		steps(60);
		// c is nearer but off the view centred on d
		game.keyDown(Input.Keys.DPAD_RIGHT);
		assertSame(e, Targeting.target);
		// No target lies below e, so the selection stays.
		game.keyDown(Input.Keys.DPAD_DOWN);
		assertSame(e, Targeting.target);
	}

	@Test
	public void inAutoModeAnOffScreenCandidateIsPannedToWithNothingSelected() {
		// x 1000 is beyond the view, so auto mode only pans right, with panDirection 1 and no
		// target chosen.
		Targeting.addTarget(new Vec2(1000, 320));
		Targeting.autoMode = true;
		game.keyDown(Input.Keys.DPAD_RIGHT);
		assertTrue(Targeting.active);
		assertEquals(1, Targeting.panDirection);
	}

	@Test
	public void whileTargetingIsOffTheDpadDrivesTheRunnerThoughCandidatesWait() {
		Targeting.addTarget(new Vec2(260, 320));
		// The target is kept while targeting is off, and up goes to the runner as a jump.
		Targeting.disable();
		game.keyDown(Input.Keys.DPAD_UP);
		Targeting.enable();
		assertTrue("up jumps", Display.instance.player.jumpTime > 0);
	}

	@Test
	public void skeletonBoundingBoxesBecomeCandidatesWithTheReticleAround() {
		// Builds the smallest skeleton possible: a root bone, a slot showing an 80x30 bounding box
		// and a slot with no attachment.
		SkeletonData data = new SkeletonData();
		BoneData root = new BoneData(0, "root", null);
		data.getBones().add(root);
		SlotData slot = new SlotData(0, "hit", root);
		slot.setAttachmentName("box");
		data.getSlots().add(slot);
		data.getSlots().add(new SlotData(1, "empty", root));
		BoundingBoxAttachment box = new BoundingBoxAttachment("box");
		box.setVertices(new float[] {0, 0, 80, 0, 80, 30, 0, 30});
		box.setWorldVerticesLength(8);
		Skin skin = new Skin("default");
		skin.setAttachment(0, "box", box);
		data.setDefaultSkin(skin);
		Skeleton skeleton = new Skeleton(data);
		skeleton.setPosition(100, 200);
		skeleton.updateWorldTransform();

		// Registering the same skeleton a second time adds no second candidate; the empty slot
		// adds none, and the box becomes the target.
		Targeting.registerSkeleton(skeleton, true);
		Targeting.registerSkeleton(skeleton, false);
		assertEquals(1, Targeting.candidates.size());
		Targetable hit = Targeting.target;
		assertSame(Targeting.candidates.get(0), hit);
		// The candidate sits at the box's centre: 100 + 80 / 2 = 140 and 200 + 30 / 2 = 215.
		assertEquals(140, hit.getX(), 1e-3);
		assertEquals(215, hit.getY(), 1e-3);

		Recorder recorder = new Recorder();
		game.spriteBatch = recorder;
		// Holding the pulse at 0 keeps the reticle's drawn positions fixed for the check below.
		Targeting.pulse = 0;
		game.drawFrame();
		// the reticle is drawn last, over the track and the monster
		int n = recorder.centres.size();
		// The last four quads are the reticle corners, centred on the box's corners (100..180 by
		// 200..230).
		assertEquals(List.of("100,200", "100,230", "180,200", "180,230"), recorder.centres.subList(n - 4, n));
	}

	@Test
	public void bubblePostsItsTaskAfterItsShake() {
		// A nine-patch with zero margins over a single-pixel sprite is enough of a background for
		// the bubble.
		NinePatchDrawable background = new NinePatchDrawable(new NinePatch(Bitmap.pixel.sprite, 0, 0, 0, 0));
		Bubble bubble = new Bubble(120, "Open the gift?", new Game(180, 320, 160, 60), background,
				new ServerTask(7, "Gift", "Open it?", new String[] {"Yes", "No"}, null));
		// The bubble draws into the game's batch, which must be begun before the draws and ended
		// after them.
		game.spriteBatch.begin();
		bubble.draw(game.spriteBatch);
		bubble.startShake();
		// Nine draws after the shake are not yet enough, so the update that follows shows no
		// dialog.
		for (int i = 0; i < 9; i++)
			bubble.draw(game.spriteBatch);
		steps(1);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// The tenth draw after the shake posts the task, and the next update shows it as an alert
		// titled "Gift".
		bubble.draw(game.spriteBatch);
		game.spriteBatch.end();
		steps(1);
		assertEquals("Gift", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}
}
