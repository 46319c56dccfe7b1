package engine;

import app.core.MainGame;
import com.badlogic.gdx.Gdx;

/**
 * The game's side of HDMI plugging: it pauses while its screen is unplugged and goes on when the
 * screen is back. Called from any thread; the game is paused and resumed on the GL thread.
 */
public class PlatformHandler {

    public void onHdmiConnected() {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                MainGame.instance.resume();
            }
        });
    }

    public void onHdmiDisconnected() {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                MainGame.instance.pause();
            }
        });
    }
}
