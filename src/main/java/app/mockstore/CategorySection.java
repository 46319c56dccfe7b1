/*
 * Builds one horizontal row of game cards from a JSON section: each entry in "games" becomes a
 * GameCard placed left to right at the row's y, and a ScrollController is then set up over the
 * row's width. The title font is loaded once and shared by every section through a static field.
 */
package app.mockstore;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.JsonValue;

import engine.Screen;
import util.EventList;

public class CategorySection 
{
	public EventList cards;
	public float y;
	public ScrollController scroller;
	public float startY;
	public String title;
	public static FontHolder titleFont;
	public final boolean loaded = true;
	public int index;
	public CategorySection(JsonValue data,float y,int index)
	{
		this.index = index;
		this.startY = y;
		this.y = startY;
		this.title = data.getString("title");
		cards = new EventList();
		JsonValue games = data.get("games");
		float x = Screen.width() * 0.04f; //left Margin
		for(int i=0;i<games.size;i++)
		{
			// Cards in the first four sections (index 0 to 3) at positions 0 to 5 load their real
			// image at once; all others pass fromCache=true and start with the shared fallback
			// image.
			cards.add(new GameCard(games.get(i),new Vector2(x,y),  !(index <= 3 && i <= 5),index,i,this));
			// The step is the first card's image width at scale 0.36 plus 25 px, so a 500 px wide
			// image gives 180 + 25 = 205 px per card.
			x += (((GameCard)cards.get(0)).image.width() * 0.36f) + 25;
		}
		try 
		{
			if(titleFont == null) titleFont = new FontHolder(MockStore.fontFolder+"/catorgory/catorgory.fnt");
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		scroller = new ScrollController();
		// The row scrolls sideways, so its range ends at the last card's right edge, less the margin.
		scroller.start(Screen.width() * 0.04f,Screen.width(),((GameCard)cards.get(cards.size()-1)).sprite.getRight() - Screen.width() * 0.04f,true,true);
		scroller.setDamping(0.2f);
	}
}
