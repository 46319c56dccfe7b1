package app.ui;

import app.core.Bitmap;
import app.core.ObjectList;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * Floating texts over the game. Each shows for its seconds from its position (top left), pushed by
 * its velocity in virtual units per second, which loses a tenth every update, so the text drifts a
 * little and stays.
 */
public class MessageBox {
	public static MessageBox instance;

	public ObjectList texts = new ObjectList();

	public void show(String text, int seconds, Vec2 position, Vec2 velocity) {
		texts.add(new Text(text, seconds * 1000 / 16, position, velocity));
	}

	public void update() {
		for (int i = texts.size() - 1; i >= 0; i--) {
			Text text = (Text)texts.get(i);
			text.position.x += text.velocity.x * .016f;
			text.position.y += text.velocity.y * .016f;
			text.velocity.x *= .9f;
			text.velocity.y *= .9f;
			if (--text.updatesLeft < 0)
				texts.removeAt(i);
		}
	}

	public void draw(PolygonSpriteBatch batch) {
		for (int i = 0; i < texts.size(); i++) {
			Text text = (Text)texts.get(i);
			Bitmap.drawText(batch, text.text, text.position.x, text.position.y, 255, 255, 255, 255, 1);
		}
	}

	public static class Text {
		public String text;
		public int updatesLeft;
		public Vec2 position;
		public Vec2 velocity;

		public Text(String text, int updatesLeft, Vec2 position, Vec2 velocity) {
			this.text = text;
			this.updatesLeft = updatesLeft;
			this.position = position;
			this.velocity = velocity;
		}
	}
}
