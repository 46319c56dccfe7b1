/*
 * Loads a bitmap font with linear filtering and markup enabled, making sure it is created on the
 * main thread, and measures text through one shared GlyphLayout. Measuring sets the font's scale
 * as a side effect, so later drawing with that font uses the last scale passed to a measuring
 * call.
 */
package app.mockstore;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;

import engine.Screen;
import files.FileHandles;

import java.util.concurrent.atomic.AtomicBoolean;

public class FontHolder 
{
	public BitmapFont font;
	public final boolean loaded = true;
	public FontHolder(final String path)
	{
		// fonts must be created on the main thread, so other threads hand it over and wait
		if(Thread.currentThread().getId() != Screen.mainThreadId)
		{
			// Atomic so the Runnable can set it and the waiting thread sees it, and the font with it.
			final AtomicBoolean done = new AtomicBoolean();
			Gdx.app.postRunnable(new Runnable() 
			{
				public final boolean loaded = true;

				@Override
				public void run() {
					font = new BitmapFont(FileHandles.resolve(path),true);
					font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
					font.getData().markupEnabled = true;
					done.set(true);
				}
			});
			// Polls in 2 ms sleeps until the main thread has run the Runnable; an interrupt is
			// printed and the wait goes on, so the constructor returns only once font has been
			// set.
			while(!done.get())
			{
				try 
				{
					Thread.sleep(2);
				} 
				catch (InterruptedException e) 
				{
					e.printStackTrace();
				}
			}
		}
		else
		{
			font = new BitmapFont(FileHandles.resolve(path),true);
			font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
			font.getData().markupEnabled = true;
		}
	}
	
	public float getLineHeight(float scale)
	{
		// Laying out an empty string gives the height of one line at the given scale.
		return layoutText(font, "", scale).height;
	}
	
	public float getTextWidth(String str,float scale)
	{
		return layoutText(font, str, scale).width;
	}
	
	/**
	 * One layout is shared by every holder and reused on each call, so a result must be read
	 * before the next measurement overwrites it.
	 */
	public static GlyphLayout layout;
	public static GlyphLayout layoutText(BitmapFont font,String str,float scale)
	{
		font.getData().setScale(scale);
		
		if(layout == null)
		{
			layout = new GlyphLayout();
		}
		layout.setText(font, str);
		return layout;
	}
}
