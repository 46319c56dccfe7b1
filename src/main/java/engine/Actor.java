package engine;

/**
 * A picture placed by its centre (x, y) and drawn at a scale, in y-down screen space. images[0] is
 * the picture shown, which another thread may swap.
 */
public class Actor
{
	public Picture[] images;
	public float x;
	public float y;
	public float scale = 1;

	/**
	 * The new actor joins the given group.
	 */
	public static Actor create(Vec2 group, float x, float y, Picture image)
	{
		Actor actor = new Actor();
		actor.images = new Picture[] {image};
		actor.x = x;
		actor.y = y;
		group.add(actor);
		return actor;
	}

	public void setScale(float scale)
	{
		this.scale = scale;
	}

	public float getX()
	{
		return x;
	}

	public float getY()
	{
		return y;
	}

	public float getTop()
	{
		return y - images[0].height() * scale / 2;
	}

	public float getBottom()
	{
		return y + images[0].height() * scale / 2;
	}

	public float getRight()
	{
		return x + images[0].width() * scale / 2;
	}

	public void dispose()
	{
		for (Picture image : images) image.dispose();
	}
}
