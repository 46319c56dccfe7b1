package app.input;

import app.ui.Display;
import app.ui.Targeting;
import com.badlogic.gdx.Input;

/**
 * Keeps which keys are held, by libGDX key code (at most Input.Keys.MAX_KEYCODE), for the attached
 * Display. MainGame passes every key press and release here.
 */
public class KeyHandler {
    public boolean[] pressed = new boolean[Input.Keys.MAX_KEYCODE + 1];
    public Display display;

    public void attach(Display display) {
        this.display = display;
    }

    public void keyDown(int keycode) {
        pressed[keycode] = true;
        // D-pad up, down, left and right (19 to 22) reach targeting as 114 to 117.
        if (keycode >= Input.Keys.DPAD_UP && keycode <= Input.Keys.DPAD_RIGHT)
            Targeting.onKeyPressed(keycode + 95);
    }

    public void keyUp(int keycode) {
        pressed[keycode] = false;
    }
}
