package app.runner;

/**
 * The Display sets showTutorial from the "showTutorial" preference before the track is built;
 * LevelBuilder clears and saves it when the tutorial map ends.
 */
public class Game {
	public static boolean showTutorial;
}
