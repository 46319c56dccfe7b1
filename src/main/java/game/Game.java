package game;

import app.core.MainGame;
import app.core.PlatformService;
import com.badlogic.gdx.Gdx;
import events.EventParams;
import util.Log2;

/**
 * The running game as the SDK's cloud sync sees it. instance is set once the game has been
 * created.
 */
public class Game {
    public static Game instance;

    /**
     * An SDK event for the game, e.g. 13 when the cloud holds saves of several devices; the game
     * has no screen of its own for them, so they are logged.
     */
    public static void sendEvent(int code, EventParams params) {
        Log2.info("game event " + code + ": " + params);
    }

    /**
     * Builds the game anew on the GL thread, so that it reads its preferences again.
     */
    public void restart() {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                MainGame.instance.create();
            }
        });
    }

    /**
     * Shown as the game's dialogs are; the answer reaches the Display as post(0, button index),
     * which leaves it alone.
     */
    public void showAlert(String title, String message, boolean cancelable, AlertButton... buttons) {
        String[] labels = new String[buttons.length];
        for (int i = 0; i < buttons.length; i++) {
            labels[i] = buttons[i].label;
        }
        PlatformService.showDialog(0, title, message, labels);
    }
}
