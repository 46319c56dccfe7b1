package app.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Align;

/**
 * A block of text wrapped to a width and drawn with a bitmap font. align places each line in the
 * block and anchor places the block at the point drawn at, both as libGDX Align values (1 centres).
 * Lines stand lineSpacing font lines apart, and padding is kept clear on each side of the wrap width.
 */
public class PlacedBitmap {
	public BitmapFont2 font;
	public String text;
	public int align, anchor;
	public float lineSpacing;
	public float width, height;
	public Color tint = new Color();

	/**
	 * The last two references are set by no caller and not read.
	 */
	public PlacedBitmap(BitmapFont2 font, float wrapWidth, String text, int align, int anchor,
						float lineSpacing, int padding, Object unusedA, Object unusedB) {
		this.font = font;
		this.text = text;
		this.align = align;
		this.anchor = anchor;
		this.lineSpacing = lineSpacing;
		width = wrapWidth - 2 * padding;
		height = layout(Color.WHITE).height;
	}

	/**
	 * GlyphLayout steps from line to line by the font's down distance, so that is stretched meanwhile.
	 */
	public GlyphLayout layout(Color color) {
		BitmapFont.BitmapFontData data = font.font.getData();
		float down = data.down;
		data.down *= lineSpacing;
		font.layout.setText(font.font, text, color, width, align, true);
		data.down = down;
		return font.layout;
	}

	/**
	 * Channels run 0 to 255; alphaFactor scales a.
	 */
	public void draw(PolygonSpriteBatch batch, float x, float y, float alphaFactor, int r, int g, int b, int a) {
		tint.set(r / 255f, g / 255f, b / 255f, a / 255f * alphaFactor);
		font.font.draw(batch, layout(tint), x - offset(Align.isLeft(anchor), Align.isRight(anchor), width),
				y - offset(Align.isTop(anchor), Align.isBottom(anchor), height));
	}

	// How far the anchor lies from the start (left or top) of a span of size
	public static float offset(boolean start, boolean end, float size) {
		return start ? 0 : end ? size : size / 2;
	}
}
