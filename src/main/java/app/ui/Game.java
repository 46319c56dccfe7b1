package app.ui;

/**
 * A widget placed in the world: (x, y) is its centre and width by height its size, in virtual units.
 * Top and bottom count y upward, so getTop() - getBottom() is the height.
 */
public class Game {
	public float x, y;
	public float width, height;

	public Game(float x, float y, float width, float height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public float getLeft() {
		return x - width / 2;
	}

	public float getRight() {
		return x + width / 2;
	}

	public float getTop() {
		return y + height / 2;
	}

	public float getBottom() {
		return y - height / 2;
	}
}
