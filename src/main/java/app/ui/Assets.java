package app.ui;

/**
 * UI assets shared by the widgets; UiSetup fills them.
 */
public class Assets {
	public static BitmapFont2 font;
}
