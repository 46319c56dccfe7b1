/*
 * Holds the world and UI orthographic cameras, each sized to the display and wrapped in a stretch
 * viewport, along with the batch and the zoom, rotation and origin values. Targeting reads the
 * world camera's position to test what is on screen.
 */
package app.ui;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.utils.viewport.ScalingViewport;
import com.badlogic.gdx.utils.viewport.StretchViewport;

public class ViewState {

	public final float minZoom = 1f;
	public final float maxZoom = 1.1f;

	public boolean unused = false;

	public float rotation;

	public Vec2 origin;

	public float zoom;

	public OrthographicCamera worldCamera;
	public OrthographicCamera uiCamera;

	public Batch batch;

	public ScalingViewport worldViewport;
	public ScalingViewport uiViewport;

	public ViewState(Batch b) {
		batch = b;
		origin = new Vec2();
		zoom = 1f;
		rotation = 0;

		worldCamera = new OrthographicCamera(Display.width, Display.height);
		// Passing true makes y grow downward, with the camera centred at half the width and half
		// the height.
		worldCamera.setToOrtho(true);
		uiCamera = new OrthographicCamera(Display.width, Display.height);
		uiCamera.setToOrtho(true);

		worldViewport = new StretchViewport(Display.width, Display.height, worldCamera);
		uiViewport = new StretchViewport(Display.width, Display.height, uiCamera);

		resetCameras();
	}

	public void resetCameras() {
		// Recomputes the camera matrices; passing false skips the frustum update.
		worldCamera.update(false);
	}
	
}
