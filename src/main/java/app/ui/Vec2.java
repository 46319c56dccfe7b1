package app.ui;

/**
 * A point or direction in virtual screen space.
 */
public class Vec2 {
	public float x;
	public float y;

	public Vec2() {
	}

	public Vec2(float x, float y) {
		this.x = x;
		this.y = y;
	}
}
