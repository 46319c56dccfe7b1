package app.mockstore;

import com.badlogic.gdx.graphics.Color;

public class WrappedLabel
{
	public StyledLine[] lines;
	public static FontHolder font;
	public float fontScale;
	public int width;
	public int totalHeight;
	public String[] highlights;
	public Color[] highlightColors;
	public final int alignX;
	public final int alignY;
	public final int spacing;
	public final int maxLines;
	public final boolean loaded = true;
	public boolean disposed = false;
	public WrappedLabel(FontHolder font,int width,String text,int alignX,int alignY,float scale,int spacing,String[] highlights,Color[] colors,int maxLines) 
	{
		// The first font passed in becomes the static font for every label; later fonts are used
		// only for this label's layout.
		if(WrappedLabel.font == null) WrappedLabel.font = font;
		this.width = width;
		this.fontScale = scale;
		this.highlights = highlights;
		this.highlightColors = colors;
		
			// Height uses the unscaled line height and then scales the total: 3 lines, line height
			// 40, spacing 5, scale 0.7 gives (int)(3*45*0.7) = 94. It is known before the layout,
			// whose vertical alignments place the lines by it.
			totalHeight = (int) ((StyledLine.wrapWords(text, width, font, ' ', scale, maxLines).length) * (font.getLineHeight(1)+spacing)*fontScale);
		
		lines = StyledLine.layoutLines(text,font, width, totalHeight, alignX, alignY, spacing, scale, highlights,colors,maxLines);
		
		this.alignX = alignX;
		this.alignY = alignY;
		this.spacing = spacing;
		this.maxLines = maxLines;
	}
	
	public void dispose()
	{
		if(disposed) return;
		disposed = true;
		highlightColors = null;
		highlights = null;
		// The static font is shared by all labels, so this frees it for every other label too.
		if(font != null) font.font.dispose();
		font = null;
		lines = null;
		disposed = false;
	}
}
