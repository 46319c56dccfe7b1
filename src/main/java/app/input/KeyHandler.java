package app.input;

import app.ui.Display;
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
    }

    public void keyUp(int keycode) {
        pressed[keycode] = false;
    }
}
