package engine;

import app.core.ObjectList;

/**
 * A group of actors, made with room for a given number.
 */
public class Vec2 extends ObjectList
{
	public Vec2(int capacity)
	{
		super(capacity);
	}

	public static Vec2 withCapacity(int capacity)
	{
		return new Vec2(capacity);
	}
}
