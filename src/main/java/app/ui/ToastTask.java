package app.ui;

import android.app.Activity;
import android.widget.Toast;

import com.badlogic.gdx.Gdx;

/**
 * A short message shown as an Android toast over the game's activity.
 */
public class ToastTask {
	// Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1)
	public int duration;
	public String message;

	public ToastTask(int duration, String message) {
		this.duration = duration;
		this.message = message;
	}

	/**
	 * May be called from any thread; the toast is made on the UI thread.
	 */
	public void show() {
		final Activity activity = (Activity)Gdx.app;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, message, duration).show();
			}
		});
	}
}
