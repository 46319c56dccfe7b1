package app.runner;

import app.ui.BitmapFont2;

/**
 * The running game as the runner's parts see it: its state (with the player), the sound switch of
 * the monster and the font the tutorial hints are measured with. The Display sets current and font.
 */
public class Engine {
	public static BitmapFont2 font;
	public static Engine current;

	public GameState state = new GameState();
	public boolean muted;
}
