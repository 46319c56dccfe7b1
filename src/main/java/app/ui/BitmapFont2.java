package app.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * A bitmap font read from "<path>.fnt" and its page image, drawn flipped for the y-down cameras.
 * Colour channels run 0 to 255; sizes and widths are measured at scale 1.
 */
public class BitmapFont2 {
	public BitmapFont font;
	public GlyphLayout layout = new GlyphLayout();

	public BitmapFont2(String path) {
		if(!path.endsWith(".fnt"))
			path += ".fnt";
		font = new BitmapFont(Gdx.files.internal(path), true);
	}

	/**
	 * (x, y) is the top left of the first line. The scale applies to this call only.
	 */
	public void draw(String text, PolygonSpriteBatch batch, float x, float y, int r, int g, int b, int a, float scale) {
		font.getData().setScale(scale);
		font.setColor(r / 255f, g / 255f, b / 255f, a / 255f);
		font.draw(batch, text, x, y);
		font.getData().setScale(1);
	}

	/**
	 * Draws with a line height of size pixels.
	 */
	public void drawSized(String text, PolygonSpriteBatch batch, int x, int y, int size, int r, int g, int b, int a) {
		draw(text, batch, x, y, r, g, b, a, (float)size / getSize());
	}

	public int getSize() {
		return (int)font.getLineHeight();
	}

	public int getTextWidth(String text) {
		layout.setText(font, text);
		return (int)layout.width;
	}
}
