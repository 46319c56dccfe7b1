/*
 * Checks that a store view built from a JSON asset on a 720x1280 screen lays out two category
 * sections of game cards. It also checks that card descriptions are wrapped and cut with an
 * ellipsis, and that selecting a card enlarges it and moves the viewport to it. The card helper
 * fetches a GameCard by section and card position, and reset turns the static animate flag back
 * off after the test, which turns it on.
 */
package app.mockstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import agent.AgentConfig;
import com.badlogic.gdx.Gdx;
import com.taltavik.newgameproject.android.AndroidLauncherTest;
import com.badlogic.gdx.utils.JsonReader;
import engine.Screen;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MockStoreTest {

	@After
	public void reset() {
		// AgentConfig.animate is static and outlives the test, so leaving it on would start later
		// tests in the same process animated.
		AgentConfig.animate = false;
	}

	static GameCard card(MockStore store, int section, int index) {
		// Both indexes are zero-based; section 1, index 0 is the first card of the second row.
		return (GameCard) ((CategorySection) store.sections.get(section)).cards.get(index);
	}

	@Test
	public void theStoreLaysOutItsSectionsAndCardsWrapsDescriptionsAndEnlargesTheSelectedCard() throws Exception {
		// a 720x1280 screen: cards 400x500 drawn at 0.36 (144x180)
		AndroidLauncherTest.launch(720, 1280);
		AgentConfig.animate = true;
		MockStoreView view = new MockStoreView(new JsonReader().parse(Gdx.files.internal("mockStore/mockStore.json")));
		MockStore store = view.store;
		assertEquals(2, store.sections.size());
		CategorySection featured = (CategorySection) store.sections.get(0), fresh = (CategorySection) store.sections.get(1);
		assertEquals("New", fresh.title);
		assertEquals(3, featured.cards.size());
		assertEquals(2, fresh.cards.size());
		// Rows are a drawn card height apart plus a gap: 500 * 0.36 = 180, and 180 + 40 = 220.
		assertEquals("rows 180 + 40 apart", 220, fresh.startY - featured.startY, 0.01f);

		GameCard a = card(store, 0, 0), b = card(store, 0, 1), d = card(store, 1, 0);
		assertEquals("Game B", b.gameName);
		assertEquals(4f, b.rating, 0);
		// The sprite's x is the card's centre, so it is the 4% margin (0.04 * 720 = 28.8) plus
		// half the drawn width (144 / 2 = 72).
		assertEquals("placed by centre, 4% of the width in", 28.8f + 72, a.sprite.getX(), 0.01f);
		assertEquals("cards 144 + 25 apart", 169, b.sprite.getX() - a.sprite.getX(), 0.01f);
		// The same centring holds vertically: the row's start plus half of 180.
		assertEquals(fresh.startY + 90, d.sprite.getY(), 0.01f);

		StyledLine[] lines = a.description.lines;
		assertEquals(2, lines.length);
		assertTrue(lines[1].text.endsWith("..."));
		// Measured at the description's 0.7 font scale, the first line must fit within 360, and
		// the overflow goes to a second line ending in "...".
		assertTrue(GameCard.descriptionFont.getTextWidth(lines[0].text, 0.7f) <= 360);
		assertEquals("the block stands centred on its place", -a.description.totalHeight / 2, lines[0].y);
		assertEquals("Race through the forest.", b.description.lines[0].text);
		assertEquals(1, b.description.lines.length);

		// The first card starts out selected, drawn at 0.36 * 1.14 = 0.4104 while the others keep
		// 0.36.
		assertSame(a, MockStore.selectedCard);
		assertEquals(0.4104f, a.sprite.scale, 0);
		assertEquals(0.36f, b.sprite.scale, 0);
		// Selecting another card shrinks the previous one back to 0.36 and puts the viewport's y
		// on the new card.
		MockStore.select(d);
		assertFalse(a.selected);
		assertEquals(0.36f, a.sprite.scale, 0);
		assertEquals(0.4104f, d.sprite.scale, 0);
		assertEquals(d.sprite.getY(), Screen.viewport.y, 0);
		assertEquals("the card width over the header's height", 320f / 360, MockStore.cardScale, 0.001f);
		view.dispose();
	}
}
