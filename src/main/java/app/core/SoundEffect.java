/*
 * Wraps one Gdx Sound loaded from an internal file after normalising its path. A static count of
 * loaded sounds goes up in load and down in unload. play does nothing while SoundSettings is
 * disabled, and playing only records whether play or stop was called last.
 */
package app.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;

import app.debug.DebugLog;
import app.runner.SoundSettings;

public class SoundEffect  {



	public Sound sound;
	public int priority;
	public String path;

	public int id;

	public boolean playing = false;

	/**
	 * Ignores the name and always returns 99.
	 */
	public static int getDefaultPriority( String n) 
	{
		return 99;
	}
	
	public SoundEffect(int id, String path, int priority)
	{

		
		// For example, "/sfx/hit.wav" becomes "sfx/hit.ogg" on Android or desktop, while other
		// platforms keep the .wav name.
		if(path.startsWith("/")){
			path=path.substring(1);
		}

		if(PlatformService.isAndroid() && path.contains(".wav") || PlatformService.isDesktop() && path.contains(".wav")){
			path=path.replace(".wav",".ogg");
		}

		this.id = id;
		this.path = path;
		this.priority = priority;
		load(id,path,priority);
	}

	public static int loadedCount = 0;
	public static void resetCount()
	{
		loadedCount = 0;
	}

	public boolean load(int   id, String path ,int priority) 
	{
		DebugLog.log("Loading..."+path,DebugLog.INFO);

		sound = Gdx.audio.newSound(Gdx.files.internal(path));

		this.id = id;
		loadedCount++;
		return true;
	}

	public void play()
	{
		if(!SoundSettings.enabled)return;
			playing = true;
			sound.play();
	}

	public void stop()
	{
			playing = false;
			sound.stop();
	}
	/**
	 * An error while disposing is printed and ignored, and the loaded count still goes down.
	 */
	public boolean unload() 
	{
			sound.stop();
			try
			{
				sound.dispose();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			sound = null;
			loadedCount--;
		return true;
	}

}
