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
        // The D-pad (up, down, left, right) moves the runner as the swipes do
        if (keycode >= Input.Keys.DPAD_UP && keycode <= Input.Keys.DPAD_RIGHT)
            display.onGesture(new int[]{120, 121, 118, 119}[keycode - Input.Keys.DPAD_UP], -1);
    }

    public void keyUp(int keycode) {
        pressed[keycode] = false;
    }
}
