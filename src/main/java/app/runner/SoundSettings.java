package app.runner;

/**
 * The sound effects switch.
 */
public class SoundSettings {
	/**
	 * SoundEffect.play does nothing while this is off.
	 */
	public static boolean enabled = true;
}
