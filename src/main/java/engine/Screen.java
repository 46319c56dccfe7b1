package engine;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;

import app.core.MainGame;

/**
 * The engine's views' name for the game's screen: its size in pixels, the camera's point, and the
 * GL thread's id, which is MainGame's own mainThreadId.
 */
public abstract class Screen extends MainGame
{
	/** The point the views' camera centres on. */
	public static final Vector2 viewport = new Vector2();

	private Screen()
	{
		super(null);
	}

	public static int width()
	{
		return Gdx.graphics.getWidth();
	}

	public static int height()
	{
		return Gdx.graphics.getHeight();
	}

	public static void setViewport(float x, float y)
	{
		viewport.set(x, y);
	}
}
