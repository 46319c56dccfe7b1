package app.runner;

import app.core.MainGame;
import app.core.PlatformService;
import app.core.Transform;
import app.ui.Display;
import app.ui.MathUtil;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Camera;

/**
 * The runner. It stays at the origin while the track moves under it against
 * GameState.runDirection; lane is its offset across the track, steered by tilt or A/D between the
 * coin lanes, and x its screen x. Swipes 118/119 (left/right) turn it at the next turn platform,
 * 120 makes it jump and 121 slide, and the monster copies both. It collects the coins it meets; an
 * obstacle it neither jumps nor slides under, or a turn it misses, stops the run until the next
 * swipe starts a new one.
 */
public class Player {
	public static final float SPEED = .1f, LANE = .45f, REACH = 6;
	public static final int JUMP = 35, SLIDE = 35;

	public SegmentManager track;
	public Monster monster;
	public float x;
	public float lane;
	// Updates left in the air or sliding
	public int jumpTime, slideTime;
	public Segment nextTurn;

	public Player(SegmentManager track, Monster monster) {
		this.track = track;
		this.monster = monster;
		start();
	}

	public void start() {
		Engine.current.state = new GameState();
		Engine.current.state.player = this;
		lane = 0;
		jumpTime = slideTime = 0;
		nextTurn = null;
		monster.start();
	}

	public void onGesture(int code) {
		if (GameState.gameOver) {
			// A new state before the track is built again, as a game over hides the hints
			monster.reset();
			start();
			track.reset();
		} else if (code == 118 || code == 119) {
			turn(code == 119);
		} else if (code == 120 && jumpTime + slideTime == 0) {
			jumpTime = JUMP;
			monster.jump();
		} else if (code == 121 && jumpTime + slideTime == 0) {
			slideTime = SLIDE;
			monster.slide();
		}
	}

	/**
	 * Takes the first turn ahead when it is within reach and bends the way of the swipe. The
	 * track goes on only to the right of a T-junction, whose left is its mirrored copy, so either
	 * swipe takes it there. The turn platform comes to the origin.
	 */
	public void turn(boolean right) {
		Segment turn = track.findTurnSegment();
		if (turn == null || turn.turned || track.getExtent(turn, GameState.runDirection) > REACH)
			return;
		boolean left = turn.type == 2 || turn.type == 10;
		if (left == right && turn.type != 4 && turn.type != 12)
			return;
		float[] d = GameState.runDirection;
		GameState.runDirection = left ? VecMath.vec(d[2], 0, -d[0]) : VecMath.vec(-d[2], 0, d[0]);
		track.shift(VecMath.vec(-TransformUtil.getX(turn.transform), 0, -TransformUtil.getZ(turn.transform)));
		turn.turned = true;
	}

	/**
	 * Runs after the track's update, which places the coins.
	 */
	public void update() {
		GameState.paused = Display.paused;
		if (GameState.stopped)
			return;
		// A turn that came to the front untaken is behind its last chance
		if (nextTurn != null && nextTurn == track.pool.first() && !nextTurn.turned) {
			stop();
			return;
		}
		nextTurn = track.findTurnSegment();
		boolean[] keys = MainGame.keyHandler.pressed;
		float steer = keys[Input.Keys.D] ? 1 : keys[Input.Keys.A] ? -1 : -PlatformService.readAccelerometer()[0];
		lane = MathUtil.clamp(-LANE, LANE, lane + steer * .03f);
		x = Display.width / 2f * (1 + lane);
		if (jumpTime > 0)
			jumpTime--;
		if (slideTime > 0 && --slideTime == 0)
			monster.endSlide();
		float[] d = GameState.runDirection;
		for (int i = 0; i < SegmentManager.coins.size(); i++) {
			TrackObject coin = (TrackObject)SegmentManager.coins.elementAt(i);
			if (near(coin.transform, -d[2] * lane, d[0] * lane, .3f))
				coin.collected = true;
		}
		LevelBuilder models = track.generator;
		for (int i = 0; i < SegmentManager.trails.size(); i++) {
			Trail trail = (Trail)SegmentManager.trails.elementAt(i);
			boolean low = trail.model == models.treeSlide || trail.model == models.treeSlide2 || trail.model == models.gate;
			if (near(trail.segment.transform, 0, 0, .5f) && (low ? slideTime : jumpTime) == 0)
				stop();
		}
	}

	public void stop() {
		GameState.stopped = GameState.gameOver = true;
	}

	public static boolean near(Transform transform, float x, float z, float radius) {
		float dx = TransformUtil.getX(transform) - x;
		float dz = TransformUtil.getZ(transform) - z;
		return dx * dx + dz * dz < radius * radius;
	}

	/**
	 * Behind and above the runner, looking ahead along the run.
	 */
	public void aim(Camera camera) {
		float[] d = GameState.runDirection;
		float px = -d[2] * lane, pz = d[0] * lane;
		camera.position.set(px - 3 * d[0], 2, pz - 3 * d[2]);
		camera.up.set(0, 1, 0);
		camera.lookAt(px + 4 * d[0], 0, pz + 4 * d[2]);
		camera.update();
	}
}
