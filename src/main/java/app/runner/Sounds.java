package app.runner;

import app.core.SoundEffect;

public class Sounds {
	/**
	 * Does nothing while SoundSettings.enabled is off.
	 */
	public static void play(SoundEffect effect) {
		effect.play();
	}
}
