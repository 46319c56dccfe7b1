package files;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

public class FileHandles
{
	/**
	 * The asset at path; a leading "/" is dropped, as the game's readers do.
	 */
	public static FileHandle resolve(String path)
	{
		if (path.startsWith("/")) path = path.substring(1);
		return Gdx.files.internal(path);
	}
}
