package app.core;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import platform.LauncherBridge;
import stubs.GdxHost;

/**
 * The game's activity as AndroidLauncher builds it (MainGame through LauncherBridge in libGDX's own
 * AndroidApplication), for tests until the launcher compiles. start() hosts it on a 720x1280 surface,
 * twice the 360x640 virtual space; host.step(n) then runs frames.
 */
public class GameActivity extends AndroidApplication {
	public MainGame game;

	public static GdxHost<GameActivity> start() {
		return GdxHost.start(GameActivity.class, 720, 1280);
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		game = new MainGame(new LauncherBridge(this));
		View view = initializeForView(game, new AndroidApplicationConfiguration());
		game.game.setSource(view);
		ViewGroup layout = new RelativeLayout(this);
		layout.addView(view);
		setContentView(layout);
	}
}
