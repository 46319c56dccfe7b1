package events;

import com.badlogic.gdx.Gdx;

import app.core.MainGame;

/**
 * Pauses the game while an ad covers it and resumes it when the ad closes, on the game's thread.
 */
public abstract class AdEvents {

    public static void onAdShown() {
        pauseGame(true);
    }

    public static void onAdClosed() {
        pauseGame(false);
    }

    static void pauseGame(final boolean pause) {
        final MainGame game = MainGame.instance;
        if (game == null || Gdx.app == null) return;
        Gdx.app.postRunnable(new Runnable() {
            public void run() {
                if (pause) game.pause();
                else game.resume();
            }
        });
    }
}
