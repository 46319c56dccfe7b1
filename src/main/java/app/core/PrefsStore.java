/*
 * Stores string settings in two Gdx preference files named after the app: a shared file and a
 * "_local" file. Reads check the local file first, then the shared file, then the default. Writes
 * go to the local file only for keys in localKeys and otherwise to the shared file, and each write
 * is flushed at once. init must run before any read or write.
 */
package app.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

import java.util.HashSet;

public class PrefsStore
{
	public static Preferences sharedPrefs;
	public static Preferences localPrefs;
	/**
	 * Emptied by every init, so keys must be added after init for their writes to go to the local
	 * file.
	 */
	public static HashSet localKeys;

	public static void init()
	{
		localKeys = new HashSet();
		String appName = MainGame.instance.game.getAppName();
		// Spaces become underscores, so "My Game" gives file names ending in "My_Game" and
		// "My_Game_local".
		appName = appName.replace(" ", "_");
		sharedPrefs = Gdx.app.getPreferences("com.taltavik." + appName);
		localPrefs = Gdx.app.getPreferences("com.taltavik." + appName + "_local");
	}

	public static String getString(String key)
	{
		return localPrefs.getString(key, sharedPrefs.getString(key,null));
	}

	public static String getString(String key, String defaultValue)
	{
		return localPrefs.getString(key, sharedPrefs.getString(key, defaultValue));
	}

	public static void putString(String key, String value)
	{
		if (localKeys.contains(key)) {
			localPrefs.putString(key, value);
			localPrefs.flush();
		} else {
			sharedPrefs.putString(key, value);
			sharedPrefs.flush();
		}
	}
}
