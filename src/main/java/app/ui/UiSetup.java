package app.ui;

import app.core.Bitmap;
import app.core.PlatformService;
import app.core.PrefsStore;

/**
 * Readies what the Display and the drawing code read before the Display is built. Runs on the GL
 * thread after MainGame has set the virtual size.
 */
public abstract class UiSetup {

	/**
	 * Order matters: the hash registry and dialog options first, then the preferences (named from
	 * the app name), then the shared bitmaps and font, which read the texture size from GL.
	 */
	public static void init() {
		Display.width = Display.virtualWidth;
		Display.height = Display.virtualHeight;
		PlatformService.initialize();
		PrefsStore.init();
		Bitmap.init();
		Assets.font = Bitmap.font;
	}
}
