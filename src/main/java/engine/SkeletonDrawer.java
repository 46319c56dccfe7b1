package engine;

import com.badlogic.gdx.math.Vector2;

/**
 * A point on the screen that a view's parts are placed at.
 */
public class SkeletonDrawer extends Vector2
{
	public SkeletonDrawer()
	{
	}

	public SkeletonDrawer(float x, float y)
	{
		super(x, y);
	}
}
