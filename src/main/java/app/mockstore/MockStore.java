/*
 * Builds the whole store screen from JSON. It reads the font folder, loads the shared star, border
 * and heading assets, stacks one CategorySection per entry of "javaMockstoreConfig" down the
 * screen, selects the first card and sets up vertical scrolling. While sections are built, card
 * constructors put their deferred image loads in the static pendingTasks list; the constructor
 * then hands them all to a single-thread executor, so they run one after another. Much of the
 * state is static and shared with the card and section classes, and dispose releases it and resets
 * it to null.
 */
package app.mockstore;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.JsonValue;

import agent.AgentConfig;
import engine.Interpolator;
import engine.Picture;
import engine.Screen;
import util.EventList;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MockStore 
{

	public EventList sections;
	public Picture filledStar;
	public Picture emptyStar;
	public int selectedIndex = -999;
	public ScrollController scroller;
	public float dragFactor = 0.5f;
	public static ExecutorService executor;
	public static float cardScale = 0.568f;
	public Picture fadeImage;
	public Interpolator interpolator;
	public final float minScale = 0.4f;
	public static JsonValue storeConfig;
	public static float cardWidth;
	public static String fontFolder;
	public static float headingScale = 0.4f;
	public static GameCard selectedCard;
	public static FontHolder headingFont;
	public static Picture borderImage;
	public static Picture fallbackImage;
	public final boolean loaded = true;
	public static Vector2 scrollPosition = new Vector2();
	public static EventList pendingTasks = new EventList();
	
	public MockStore(JsonValue data)
	{
		// Card width follows the screen height: 38% in landscape and 25% in portrait, so a 1080 px
		// high landscape screen gives 410.4.
		if(Screen.width() > Screen.height())
		{
			cardWidth = Screen.height() * 0.38f;
		}
		else
		{
			cardWidth = Screen.height() * 0.25f;
		}
		
		interpolator = new Interpolator(0.3f);
		fontFolder = data.get("assetsInfo").getString("gameFontFolder");
		final JsonValue sectionsData = data.get("javaMockstoreConfig");
		
		executor = Executors.newSingleThreadExecutor();
		sections = new EventList();
		
		try 
		{
			if(borderImage == null) borderImage = new Picture("mockStore/border.png");
			headingFont = new FontHolder(fontFolder+"/headingFont/font.fnt");
			filledStar = new Picture("mockStore/yellowStar.png");
			emptyStar = new Picture("mockStore/greyStar.png");
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		// The first row starts one card width plus two heading line heights down the screen.
		float y = cardWidth + (headingFont.getLineHeight(headingScale)*2);
		float cardSpacing = 40;
		for(int i=0;i<sectionsData.size;i++)
		{
			sections.add(new CategorySection(sectionsData.get(i),y,i));
			// The row pitch is the first card's image height at scale 0.36 plus 40, so a 300 px
			// image gives 108 + 40 = 148.
			y += (((GameCard)((CategorySection)sections.get(0)).cards.get(0)).image.height() * 0.36f) + cardSpacing;
		}
		select(((GameCard)((CategorySection)sections.get(0)).cards.get(0)));
		
		fadeImage = new Picture("mockStore/fade.png");
		scroller = new ScrollController();
		// The vertical range runs from the card width to the top of the last section's first card,
		// less the card width.
		scroller.start(cardWidth,Screen.height() * 0.96f,((GameCard)((CategorySection)sections.get(sections.size()-1)).cards.get(0)).sprite.getTop() - cardWidth,false,true);
		scroller.setDamping(0.2f);
		
		// This runs only after every section exists, because cards queue their loaders while they
		// are built; starting earlier would miss the tasks queued later.
		for(int i=0;i<pendingTasks.size();i++)
		{
			executor.execute((Runnable) pendingTasks.get(i));
		}
	}
	
	public static void queueTask(Runnable task)
	{
		pendingTasks.add(task);
	}
	
	/**
	 * With animation on, the previous card shrinks back to 0.36 and the new one grows to 0.4104
	 * (0.36 x 1.14). The card's sprite position is stored and the viewport moves there. cardScale
	 * becomes cardWidth over the header height, so a 410.4 card width and a 360 px header give
	 * 1.14.
	 */
	public static void select(GameCard card)
	{
		if(selectedCard != null) 
		{
			if(AgentConfig.animate) selectedCard.setScale(0.36f);
			selectedCard.selected = false;
		}
		selectedCard = card;
		if(selectedCard != null)
		{
			card.selected = true;
			if(AgentConfig.animate)selectedCard.setScale(0.4104f);
			scrollPosition.x =  card.sprite.getX();
			scrollPosition.y =  card.sprite.getY();
			Screen.setViewport(card.sprite.getX(),card.sprite.getY());
		}
		if(selectedCard.headerImage != null) cardScale = cardWidth/selectedCard.headerImage.height();
	}
	
	public void dispose()
	{
		try 
		{
			executor.shutdownNow();
		} 
		catch (Exception e1) 
		{
			e1.printStackTrace();
		}
		borderImage.dispose();
		fallbackImage.dispose();
		filledStar.dispose();
		emptyStar.dispose();
		headingFont.font.dispose();
		for(int i=0;i<sections.size();i++)
		{
			for(int j=0;j<((CategorySection)sections.get(i)).cards.size();j++)
			{
				try 
				{
					((GameCard)((CategorySection)sections.get(i)).cards.get(j)).dispose();
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
		}
		// Clearing the static list keeps a later store from running these cards' loaders again.
		pendingTasks.clear();
		sections.clear();
		executor = null;
		headingFont = null;
		borderImage = null;
		selectedCard = null;
		try 
		{
			CategorySection.titleFont.font.dispose();
		} catch (Exception e) {
			e.printStackTrace();
		}
		CategorySection.titleFont = null;
		fallbackImage = null;

	}
}
