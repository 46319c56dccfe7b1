package app.ui;

/**
 * The name the runner's sprites give a Vec2.
 */
public class Point extends Vec2 {
	public Point(float x, float y) {
		super(x, y);
	}
}
