/*
 * Tests the promo code: loading spots and their files from a promo config, and the overlay's
 * reaction to pause and resume. startWith mimics the agent: it resets PromoManager, starts
 * PromoManager.start on its own thread, hands it the config through registerPromo and joins that
 * thread, so loading has finished before any assert. spot finds a loaded or unloaded spot by name,
 * and promoFile reads a file back from the promo animation directory.
 */
package app.promo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import agent.AgentConfig;
import app.promo.PromoOverlay.OverlayState;
import java.io.File;
import java.nio.file.Files;
import lifecycle.GameLifecycleListener;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PromoTest {

    @Before
    public void setUp() {
        // The application context gives PromoManager a place for its files, and clearing the
        // static listener list drops registrations left over from earlier tests.
        AgentConfig.context = RuntimeEnvironment.getApplication();
        AgentConfig.lifecycleListeners.clear();
    }

    /** As the agent starts the promo: reset, then start on a thread of its own, which waits for the config. */
    static void startWith(String promo) throws Exception {
        PromoManager.reset();
        // The thread is started before registerPromo because start waits for the config; calling
        // start on this thread first would block the test.
        Thread start = new Thread(PromoManager::start);
        start.start();
        PromoManager.registerPromo(new JSONObject(promo));
        // Without the join, the asserts could run while the spots are still loading.
        start.join();
    }

    static PromoSpot spot(String name) {
        for (PromoSpot spot : PromoManager.spots) {
            if (spot.spotID.equals(name)) return spot;
        }
        // An unknown spot name fails the test with that name as the message.
        throw new AssertionError(name);
    }

    static byte[] promoFile(String name) throws Exception {
        return Files.readAllBytes(new File(PromoManager.animationDir, name).toPath());
    }

    @Test
    public void twoSpotsLoadWithTheirCopiedFilesAndANewPromoReplacesThemAndTheirFiles() throws Exception {
        // The JSON uses single quotes, which org.json's parser accepts; only the menu spot names a
        // dimension, a normalized size and files of its own.
        startWith("{'event_url':'http://events.example/promo','files':['assets/donotdelete/pixel.png'],'spots':["
                + "{'name':'menu','position':'10,20','store_url':'market://a','campaign_id':'c1','dimension':'320,480',"
                + "'normalizedVideoDimension':'0.5,0.4','files':['assets/SelectionCorner.png']},"
                + "{'name':'shop','position':'30,40','store_url':'market://b','campaign_id':'c2'}]}");
        PromoSpot menu = spot("menu"), shop = spot("shop");
        assertTrue(menu.loaded);
        assertEquals(10, menu.positionX);
        assertEquals(20, menu.positionY);
        // The height is the second of the dimension's two values, "320,480".
        assertEquals(480, menu.height);
        assertEquals(0.5f, menu.normalizedWidth, 0);
        assertEquals("market://a", menu.storeUrl);
        assertTrue("the spot without files of its own takes the top-level ones", shop.loaded);
        assertEquals(40, shop.positionY);
        assertEquals("c2", shop.campaignId);
        // help is not named in this config, yet it is a known spot and stays unloaded.
        assertFalse(spot("help").loaded);
        assertEquals("http://events.example/promo", PromoManager.eventUrl);
        // The asset is copied byte for byte into the animation directory.
        assertArrayEquals(RuntimeEnvironment.getApplication().getAssets().open("SelectionCorner.png").readAllBytes(),
                promoFile("SelectionCorner.png"));
        assertTrue(new File(PromoManager.animationDir, "pixel.png").exists());

        // A second config lists only help, so menu becomes unloaded and the files the first config
        // copied are removed.
        startWith("{'spots':[{'name':'help','position':'1,2','store_url':'market://c','campaign_id':'c3',"
                + "'files':['assets/donotdelete/font.png']}]}");
        assertTrue(spot("help").loaded);
        assertFalse(spot("menu").loaded);
        assertTrue(promoFile("font.png").length > 0);
        assertFalse(new File(PromoManager.animationDir, "SelectionCorner.png").exists());
        assertFalse(new File(PromoManager.animationDir, "pixel.png").exists());
    }

    static void lifecycle(java.util.function.Consumer<GameLifecycleListener> call) {
        // Forwards one lifecycle call to every listener registered with AgentConfig.
        for (GameLifecycleListener listener : AgentConfig.lifecycleListeners) call.accept(listener);
    }

    @Test
    public void theOverlayHidesOnPauseAndShowsAgainOnResume() {
        // setUp emptied the listeners, so the reset is relied on to register the overlay again, or
        // the calls below would reach nothing.
        PromoManager.reset();
        PromoOverlay overlay = PromoOverlay.instance;
        // The listeners are called with a null activity; the overlay's state is all that is
        // checked.
        lifecycle(listener -> listener.onPause(null));
        lifecycle(listener -> listener.onResume(null));
        assertEquals("an overlay that was not showing stays as it was", OverlayState.INITIALIZED, overlay.state);

        // The state is set directly to show that a visible overlay is hidden on pause and shown
        // again on resume.
        overlay.state = OverlayState.SHOWING;
        lifecycle(listener -> listener.onPause(null));
        assertEquals(OverlayState.HIDDEN, overlay.state);
        lifecycle(listener -> listener.onResume(null));
        assertEquals(OverlayState.SHOWING, overlay.state);
    }
}
