package app.input;

import app.ui.Display;
import app.ui.MathUtil;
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
        // D-pad up, down, left and right (19 to 22) reach targeting as 114 to 117 while it is on and
        // has candidates; otherwise they move the runner as the swipes do. The launcher sends the
        // gamepad's keys from the UI thread, so this runs on the game's thread.
        if (keycode >= Input.Keys.DPAD_UP && keycode <= Input.Keys.DPAD_RIGHT) MathUtil.runOnMainThread(() -> {
            if (!Targeting.isDisabled() && Targeting.candidates != null && Targeting.candidates.size() > 0)
                Targeting.onKeyPressed(keycode + 95);
            else
                display.onGesture(new int[]{120, 121, 118, 119}[keycode - Input.Keys.DPAD_UP], -1);
        });
    }

    public void keyUp(int keycode) {
        pressed[keycode] = false;
    }
}
