package app.runner;

import app.core.SoundEffect;

/**
 * The runner's sound effects, loaded when first used.
 */
public class Sfx {
	public static SoundEffect monster = new SoundEffect(1, "/sounds/monster.wav", SoundEffect.getDefaultPriority("monster"));
}
