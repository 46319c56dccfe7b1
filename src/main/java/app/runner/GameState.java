package app.runner;

/**
 * What the player sets and the track reads. speed is the distance the track moves per 16 ms
 * update, against runDirection, a unit vector on the x or z axis; stopped holds the track still.
 */
public class GameState {
	public static boolean gameOver, paused, inMenu, stopped;
	public static float speed;
	public static float[] runDirection;

	public Player player;

	/**
	 * The state of a new run, from its start.
	 */
	public GameState() {
		gameOver = paused = inMenu = stopped = false;
		speed = Player.SPEED;
		runDirection = VecMath.vec(0, 0, -1);
	}
}
