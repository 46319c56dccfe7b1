package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import app.core.MainGame;
import app.core.StringHandler;
import com.badlogic.gdx.Gdx;

/**
 * A dialog with up to three options over the game's activity. The option picked reaches the Display
 * on the GL thread as post(type, option index), and the handler, if any, gets its text.
 */
public class ServerTask {
	// The dialog's tag, e.g. 401 for a yes/no question
	public int type;
	public String title;
	public String message;
	public String[] options;
	public StringHandler handler;

	public ServerTask(int type, String title, String message, String[] options, StringHandler handler) {
		this.type = type;
		this.title = title;
		this.message = message;
		this.options = options;
		this.handler = handler;
	}

	/**
	 * May be called from any thread; the dialog is built on the UI thread. Options 0, 1 and 2
	 * become the positive, negative and neutral buttons.
	 */
	public void show() {
		final Activity activity = (Activity)Gdx.app;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title).setMessage(message);
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// BUTTON_POSITIVE, BUTTON_NEGATIVE and BUTTON_NEUTRAL are -1, -2 and -3.
						choose(DialogInterface.BUTTON_POSITIVE - which);
					}
				};
				if(options.length > 0)
					builder.setPositiveButton(options[0], listener);
				if(options.length > 1)
					builder.setNegativeButton(options[1], listener);
				if(options.length > 2)
					builder.setNeutralButton(options[2], listener);
				builder.show();
			}
		});
	}

	public void choose(final int option) {
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				if(handler != null)
					handler.handle(options[option]);
				MainGame.instance.gameScreen.post(type, option);
			}
		});
	}
}
