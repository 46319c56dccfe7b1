package app.ui;

/**
 * A point or direction in virtual screen space. As a target it is a point, with no size.
 */
public class Vec2 implements Targetable {
	public float x;
	public float y;

	public Vec2() {
	}

	public Vec2(float x, float y) {
		this.x = x;
		this.y = y;
	}

	@Override
	public float getX() {
		return x;
	}

	@Override
	public float getY() {
		return y;
	}

	@Override
	public float getWidth() {
		return 0;
	}

	@Override
	public float getHeight() {
		return 0;
	}
}
