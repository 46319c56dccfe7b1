package engine;

import app.core.Bitmap;

/**
 * An image from the assets; like every Bitmap it may be made on any thread, the texture itself
 * being made on the GL thread.
 */
public class Picture extends Bitmap
{
	public Picture(String path)
	{
		super(path);
	}

	public int width()
	{
		return getWidth();
	}

	public int height()
	{
		return getHeight();
	}
}
