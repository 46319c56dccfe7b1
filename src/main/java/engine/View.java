package engine;

/**
 * A screen of the engine: its name, its layer and the view it opens over (null for none).
 * Subclasses free what they hold in dispose.
 */
public class View
{
	public String name;
	public int layer;
	public View parent;

	public View(String name, int layer, View parent)
	{
		this.name = name;
		this.layer = layer;
		this.parent = parent;
	}

	public void dispose()
	{
	}
}
