/*
 * Hosts the libGDX game in an Android activity and turns gamepad and d-pad input into game key
 * presses. Generic motion events pass through getFilteredAxis, then handleHorizontalAxis and
 * handleVerticalAxis, which send keyDown and keyUp to gameBridge. The held key for each axis is
 * kept in a field so a release can be sent later. onCreate builds gameBridge before any input can
 * arrive, wraps the game view in a layout handed to AgentConfig, and installs the PlatformHooks
 * handler. Every lifecycle callback calls super first and then forwards to AgentConfig.
 */
package com.taltavik.newgameproject.android;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.ads.AdManager;

import agent.AgentConfig;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.github.anrwatchdog.ANRError;
import com.github.anrwatchdog.ANRWatchDog;

import app.core.ControlAction;
import app.core.MainGame;

import app.ui.Display;
import engine.PlatformHandler;
import app.ui.Targeting;

import events.EventParams;

import hooks.PlatformHooks;

import platform.LauncherBridge;

public class AndroidLauncher extends AndroidApplication
implements AudioManager.OnAudioFocusChangeListener, ANRWatchDog.ANRListener, ANRWatchDog.ANRInterceptor {

    /**
     * Created in onCreate; every input handler sends ControlAction codes through it.
     */
    public MainGame gameBridge;

    public ControlAction currentAction = ControlAction.NO_ACTION;
    /**
     * The action whose key is held down on the horizontal axis, or NO_ACTION; it lets a later
     * centered or reversed event send the matching keyUp.
     */
    public ControlAction horizontalAction = ControlAction.NO_ACTION;
    /**
     * Same as horizontalAction but for the vertical axis.
     */
    public ControlAction verticalAction = ControlAction.NO_ACTION;

    /**
     * Returns the raw axis value only when it lies outside the device's flat range, else 0. For
     * example, with a flat of 0.1, a value of 0.05 gives 0 and -0.3 gives -0.3.
     */
    public final float getFilteredAxis(MotionEvent event, int axis) {
        final InputDevice.MotionRange range = event.getDevice().getMotionRange(axis, event.getSource());
        // Axes the device does not report count as centered.
        if (range == null) {
            return 0;
        }
        final float epsilon = range.getFlat();
        final float value = event.getAxisValue(axis);

        // Ignore axis values that are within the 'flat' region of the
        // joystick axis center.
        // A joystick at rest does not always report an absolute value of
        // 0 due to jitter in the hardware
        if (Math.abs(value) > epsilon) {
            return value;
        }
        return 0;
    }

    /**
     * A positive axis value maps to MOVE_FORWARD and a negative one to MOVE_BACKWARD. keyDown is
     * sent on every nonzero move event, after a keyUp for the other side when that was held.
     * Returns false only when the axis is centered and nothing was held, so the caller can fall
     * through.
     */
    public final boolean handleHorizontalAxis(final float axisValue) {
        final ControlAction attemptedAction = axisValue > 0 ? ControlAction.MOVE_FORWARD :
                ControlAction.MOVE_BACKWARD;

        if (axisValue == 0) {
            if (horizontalAction != ControlAction.NO_ACTION) {
                gameBridge.keyUp(horizontalAction.code);
                horizontalAction = ControlAction.NO_ACTION;
                return true;
            }
        } else {
            // Reversing direction releases the old key first, so forward to backward sends
            // keyUp(MOVE_FORWARD) and then keyDown(MOVE_BACKWARD); pushing the same way again only
            // repeats keyDown.
            if (horizontalAction != attemptedAction && horizontalAction != ControlAction.NO_ACTION) {
                gameBridge.keyUp(horizontalAction.code);
            }
            gameBridge.keyDown(attemptedAction.code);
            horizontalAction = attemptedAction;
            return true;
        }

        return false;
    }

    /**
     * Negative values map to LOOK_UPWARD and positive ones to DUCK. Press, release and the return
     * value follow the same rules as handleHorizontalAxis.
     */
    public final boolean handleVerticalAxis(final float axisValue) {
        final ControlAction attemptedAction = axisValue < 0 ? ControlAction.LOOK_UPWARD :
                ControlAction.DUCK;

        if (axisValue == 0) {
            if (verticalAction != ControlAction.NO_ACTION) {
                gameBridge.keyUp(verticalAction.code);
                verticalAction = ControlAction.NO_ACTION;
                return true;
            }
        } else {
            if (verticalAction != attemptedAction && verticalAction != ControlAction.NO_ACTION) {
                gameBridge.keyUp(verticalAction.code);
            }
            gameBridge.keyDown(attemptedAction.code);
            verticalAction = attemptedAction;
            return true;
        }

        return false;
    }


    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {

        final int source = event.getSource();

        // Track whether the input comes from a d-pad controller.
        if ((source & InputDevice.SOURCE_DPAD) == InputDevice.SOURCE_DPAD && event.getDevice().getKeyboardType() == InputDevice.KEYBOARD_TYPE_NON_ALPHABETIC) {
            Display.gamepadConnected = true;
            Display.gamepadUsed = true;
        } else {
            Display.gamepadConnected = false;
        }

        // Because && binds tighter than ||, an event goes to the default handling when it comes
        // from neither a gamepad nor a joystick, or when it is not a move.
        if ((source & InputDevice.SOURCE_GAMEPAD) != InputDevice.SOURCE_GAMEPAD && (source & InputDevice.SOURCE_JOYSTICK) != InputDevice.SOURCE_JOYSTICK || event.getAction() != MotionEvent.ACTION_MOVE) {
            return super.dispatchGenericMotionEvent(event);
        }

        Display.gamepadUsed = true;
        boolean handled;
        float axisValue;
        float verticalValue;

        // Get the axis values and handle them.
        axisValue = this.getFilteredAxis(event, MotionEvent.AXIS_X);
        if (axisValue == 0) {
            axisValue = this.getFilteredAxis(event, MotionEvent.AXIS_HAT_X);
        }
        if (axisValue == 0) {
            axisValue = this.getFilteredAxis(event, MotionEvent.AXIS_Z);
        }

        verticalValue = this.getFilteredAxis(event, MotionEvent.AXIS_Y);
        if (verticalValue == 0) {
            verticalValue = this.getFilteredAxis(event, MotionEvent.AXIS_HAT_Y);
        }
        if (verticalValue == 0) {
            verticalValue = this.getFilteredAxis(event, MotionEvent.AXIS_RZ);
        }
        // The vertical axis is only processed while the horizontal one is centered, so a pushed
        // horizontal axis takes priority, and an event that centers both lets go of both keys.
        handled = this.handleHorizontalAxis(axisValue) | (axisValue == 0 && this.handleVerticalAxis(verticalValue));

        if (handled) {
            return true;
        }

        return super.dispatchGenericMotionEvent(event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        // This is the same d-pad detection as in dispatchGenericMotionEvent, repeated so that key
        // events also update the flags.
        if ((keyEvent.getSource() & InputDevice.SOURCE_DPAD) == InputDevice.SOURCE_DPAD && keyEvent.getDevice().getKeyboardType() == InputDevice.KEYBOARD_TYPE_NON_ALPHABETIC) {
            Display.gamepadConnected = true;
            Display.gamepadUsed = true;
        } else {
            Display.gamepadConnected = false;
        }

        // Figure out which ControlAction our key corresponds to.
        ControlAction attemptedAction = ControlAction.NO_ACTION;
        // Only BUTTON_A is mapped, and only while targeting is enabled. Otherwise the event keeps
        // NO_ACTION and goes to super.
        switch (keyEvent.getKeyCode()) {
            case KeyEvent.KEYCODE_BUTTON_A:
                if (!Targeting.isDisabled()) {
                    attemptedAction = ControlAction.SELECT;
                    break;
                }
        }

        // If our keycode is a valid control action, handle it.
        if (attemptedAction != ControlAction.NO_ACTION) {
            // Any action other than ACTION_DOWN sends a release. The event is consumed, so super
            // never sees a mapped key.
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                gameBridge.keyDown(attemptedAction.code);
            } else {
                gameBridge.keyUp(attemptedAction.code);
            }
            return true;
        }

        return super.dispatchKeyEvent(keyEvent);
    }

    @Override
    public long intercept(long duration) {
        // Returning 0 tells the watchdog not to postpone its report.
        return 0;
    }

    @Override
    public void onAppNotResponding(ANRError error) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        AgentConfig.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
    }

    @Override
    public void onBackPressed() {
        // The game screen handles back first. super is not called, so the activity is not finished
        // by default.
        Display screen = gameBridge.gameScreen;
        if (screen != null) {
            screen.handleBack();
        }
        AgentConfig.onBackPressed(null);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Set before the game and the agent are created.
        AdManager.stopped = true;
        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        config.useAccelerometer = true;
        config.useCompass = false;
        config.useImmersiveMode = true;

        // The LauncherBridge gets this activity so the game can reach the platform. The view
        // returned by initializeForView is also given to the game as its source.
        gameBridge = new MainGame(new LauncherBridge(this));
        View view = initializeForView(gameBridge, config);
        gameBridge.game.setSource(view);
        // The game view is wrapped in a RelativeLayout, and that layout is passed to
        // AgentConfig.initialize so the agent can add its own views next to the game.
        ViewGroup layout = new RelativeLayout(this);
        layout.addView(view);
        setContentView(layout);
        // The activity is registered with the agent before it is initialized.
        AgentConfig.setActivity(this);
        AgentConfig.initialize(this, new EventParams(), layout);

        // HdmiListener's worker threads call this handler, so it must be set before any HDMI
        // broadcast is handled.
        PlatformHooks.handler = new PlatformHandler();

        // The agent's background setup runs on its own thread so onCreate returns without waiting
        // for it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                AgentConfig.initInBackground();
            }
        }).start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AgentConfig.onDestroy(null);
    }

    @Override
    public void onPause() {
        super.onPause();
        AgentConfig.onPause(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        AgentConfig.onResume(null);
    }

    @Override
    public void onStart() {
        super.onStart();
        AgentConfig.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();
        AgentConfig.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Exceptions thrown by super are printed instead of crashing the activity.
        try {
            super.onWindowFocusChanged(hasFocus);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void recreate() {
        super.recreate();
    }
}
