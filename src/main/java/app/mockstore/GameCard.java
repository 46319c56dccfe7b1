/*
 * Holds one store entry parsed from JSON (name, rating, link, package and a wrapped description)
 * plus an Actor that draws its image at scale 0.36. Cards not marked fromCache load their images
 * right away; the rest show the shared fallback image and queue a task on MockStore that later
 * swaps in the real image and header. The first real image loaded also becomes that fallback.
 */
package app.mockstore;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.JsonValue;

import engine.Actor;
import engine.Picture;
import engine.Screen;
import engine.Vec2;

public class GameCard
{
	public String gameName;
	public float rating;
	public String ratingCount;
	public String url;
	public String packageName;
	public Picture headerImage;
	public Vector2 position;
	public WrappedLabel description;
	
	public Actor sprite;
	public Picture image;
	public boolean selected;
	public Vector2 center;
	public final int gameIndex;
	public final int sectionIndex;
	public final CategorySection section;
	public final boolean loaded = true;
	public static FontHolder descriptionFont;
	
	public GameCard(final JsonValue data,final Vector2 origin,boolean fromCache,final int sectionIndex,int gameIndex,CategorySection section)
	{
		this.section = section;
		this.sectionIndex = sectionIndex;
		this.gameIndex = gameIndex;
		this.gameName = data.getString("name");
		this.rating = data.getFloat("stars");
		this.ratingCount = data.getString("noOfRating");
		this.url = data.getString("url");
		this.packageName = data.getString("packageName");
		
		try 
		{
			if(descriptionFont == null) descriptionFont = new FontHolder(MockStore.fontFolder+"/gameDescriptionFont/gameDescriptionFont.fnt");
			// The description wraps at half the screen width with alignX 2 and alignY 3, spacing 5
			// px at scale 0.7, and is cut to two lines with "..." appended when more text remains.
			description = new WrappedLabel(descriptionFont,(int) (Screen.width()*0.5f),data.getString("description"),2,3,0.7f,5, null, null, 2);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		if(fromCache)
		{
			// The fallback has to be set by a card built earlier without fromCache, because the
			// sizing below reads image.
			image = MockStore.fallbackImage;
		}
		else
		{
			try
			{
				this.image = new Picture(data.getString("image"));
				if(MockStore.fallbackImage == null)
				{
					MockStore.fallbackImage = new Picture(data.getString("image"));
				}
				
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			this.headerImage = new Picture(data.getString("headerImg")); 
		}
		
		try 
		{
			// The actor is centred on the scaled image, at the origin plus half the image size
			// times 0.36; a 500x300 image at origin (20,100) gives (110,154).
			sprite = Actor.create(Vec2.withCapacity(1000), origin.x + (image.width()*0.36f)/2, origin.y + (image.height()*0.36f)/2, image);
			sprite.setScale(0.36f);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		position = new Vector2(origin.x + (image.width()*0.36f)/2, origin.y + (image.height()*0.36f)/2);
		center = new Vector2(origin.x + (image.width()*0.36f)/2, origin.y + (image.height()*0.36f)/2);
		if(fromCache)
		{
			
			MockStore.queueTask(new Runnable() {
				
				@Override
				public void run() {
					// dispose sets sprite to null, so a card disposed before this task runs loads
					// nothing.
					if(sprite != null)
					{
						try {
							image = new Picture(data.getString("image"));
							// Replacing the actor's first image makes it draw the real picture in
							// place of the fallback.
							sprite.images[0] = image;
							headerImage = new Picture(data.getString("headerImg"));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
				}
			});
			
			
		}
		
		
	}

	public void dispose()
	{
		if(headerImage != null) headerImage.dispose();
		
		sprite.dispose();
		
		if(description != null) description.dispose();
		description = null;
		
		if(descriptionFont != null) descriptionFont.font.dispose();
		headerImage = null;
		sprite = null;
		descriptionFont = null;
	}
	
	public void setScale(float scale)
	{
		sprite.setScale(scale);
	}
}
