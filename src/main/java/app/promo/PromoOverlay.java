/*
 * Overlay whose lifecycle callbacks drive a small state machine and resource cleanup. register
 * makes a new shared instance, adds it to AgentConfig.lifecycleListeners and starts it in
 * INITIALIZED. Pause calls hide, resume calls show, and destroy calls dispose.
 */
package app.promo;

import com.badlogic.gdx.graphics.Texture;

import agent.AgentConfig;

import view.PromoView;

import lifecycle.GameLifecycleListener;

public class PromoOverlay implements GameLifecycleListener {
    public enum OverlayState {
        INITIALIZED,
        SHOWING,
        HIDDEN,
        DISMISSED,
        LOADED;

        public static OverlayState[] allStates() {
            // Returns a new array on each call, in declaration order.
            return new OverlayState[] {INITIALIZED, SHOWING, HIDDEN, DISMISSED, LOADED};
        }
    }

    public static PromoOverlay instance;
    public Texture texture;
    public OverlayState state;

    public PromoView view;
    public Texture logoTexture;

    // Creates the overlay and adds it to the lifecycle listeners
    public static void register() {
        instance = new PromoOverlay();
        AgentConfig.lifecycleListeners.add(instance);
        // hide and show only move between SHOWING and HIDDEN, so an overlay in INITIALIZED,
        // DISMISSED or LOADED ignores pause and resume.
        instance.state = OverlayState.INITIALIZED;
    }

    @Override
    public void onCreate(Object config) {
        return;
    }

    @Override
    public void onEvent(int eventCode, int action, Object event) {
        return;
    }

    public final void dispose() {
        // Each resource is released and its field set to null, so calling dispose again skips what
        // is already gone.
        if (view != null) {
            this.view.close();
            view = null;
        }

        if (logoTexture != null) {
            logoTexture.dispose();
            logoTexture = null;
        }

        if (texture != null) {
            texture.dispose();
            texture = null;
        }
    }

    @Override
    public void onPause(Object config) {
        hide();
    }

    @Override
    public void onResume(Object config) {
        show();
    }

    @Override
    public void onStart() {
        return;
    }

    @Override
    public void onStop() {
        return;
    }

    @Override
    public void onDestroy(Object config) {
        dispose();
    }

    // Moves a showing overlay to the hidden state
    public void hide() {
        if (this.state != OverlayState.SHOWING) {
            return;
        }
        this.state = OverlayState.HIDDEN;
    }

    // Moves a hidden overlay back to the showing state
    public void show() {
        if (state != OverlayState.HIDDEN) {
            return;
        }

        this.state = OverlayState.SHOWING;
    }
}
