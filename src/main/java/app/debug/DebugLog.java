/*
 * Static console logger with bit-flag severity levels. log passes the message to emit and then
 * prints it to standard output after the tag from levelPrefix. logException sends a framed report
 * of the tag, exception and stack frames through emit only, wrapped in ANSI escape codes.
 */
package app.debug;

import app.core.ObjectMap;

public class DebugLog {

	public static final String[] debugOptions={"Free Scroller", "Gestures", "Logger", "Relation Viewer (P)", "Ruler", "Display All Attributes", "Display Performance Attributes", "Display Gameplay Attributes", "Screen Recorder", "Collisions And Paths (C)", "Show Grid (G)", "Speed Controller", "Top Level Debug (9)", "Decoration Transparent", "Infinite HP", "Infinite Lives", "Bitmap debug", "Entity names", "Infinite Jumps", "FPS", "Infinite Ammo", "Sound Events", "Spawn Points", "High Damage", "Keyboard"};
	public static boolean tracingEnabled=false;
	
	public static boolean verboseEnabled = false;
	
	public static boolean overlayEnabled =false;

	public static DebugLog instance;
	public static short emit;

	public static final short INFO = 1;
	public static final short WARNING = 2;
	public static final short ERROR = 4;
	public static final short CAMERA = 8;
	public static final short FILE_SIZE_WARNING = 16;

	public static final short SOUND =32;
	public static final short ENGINE =64;
	public static final short AD_MANAGER = 128;
	
	public static ObjectMap logger = new ObjectMap();
	
	public boolean enabled = false;

	public static String levelPrefix(short level) {
		// Only single flags match. A combined value such as INFO | WARNING (3) or an unknown level
		// returns null, which log prints as the text "null" before the message.
		switch (level) {

		case INFO:
			return "[INFO] ";

		case WARNING:
			return "[WARNING] ";

		case CAMERA:
			return "[CAMERA] ";

		case FILE_SIZE_WARNING:
			return "[FILE SIZE WARNING] ";

		case ERROR:
			return "[ERROR] ";
		case SOUND:
			return "[SOUND] ";
		case ENGINE:
			return "[ENGINE] ";
		case AD_MANAGER:
			return "[AD_MANAGER] ";
		default:
			return null;
		}

	}

	public static DebugLog getInstance() {
		// The logger map is replaced only when the instance is first created; later calls return
		// the same object and leave the map alone.
		if (instance == null) {
			instance = new DebugLog();
			
			logger = new ObjectMap();
		}
		return instance;
	}

	public static void reset() {
		DebugLog.getInstance();
		// 0xFF is 255, which is 1+2+4+8+16+32+64+128, so every level flag defined above is set in
		// the mask.
		DebugLog.emit = (short) 0xFF;
	}

	public static void emit(String msg, short level, String prefix,
			String suffix) {

	}

	/**
	 * Prints information to the console
	 * 
	 * @param message
	 *            information to be logged
	 */
	public static void log(Object message, short level) {
		// Appending "" turns any object, including null, into a string before it reaches emit.
		emit( message + "", level, "", "");
		System.out.println(levelPrefix(level) + message);
	}

	public static void info(String msg) {
		DebugLog.log(msg, DebugLog.INFO);
	}

	public static void trace(String message) {
	

	}

	public static void logException(String tag, Exception e) {
		// \033[32m makes text green, \033[0m resets attributes, and \033[41m on the separator
		// lines sets a red background.
		String prefix = "\033[32m", suffix = "\033[0m";
		emit("=========================Exception==============================",
				ERROR, prefix, "\033[41m");
		emit("TAG:\t" + tag, ERROR, prefix, suffix);
		emit("EXCEPTION:\t" + e, ERROR, prefix, suffix);
		emit("STACK_TRACE:\t", ERROR, prefix, suffix);
		StackTraceElement[] elements = e.getStackTrace();
		// Frames are emitted one per line in getStackTrace order, innermost call first.
		for (int i = 0; i < elements.length; i++) {
			emit(elements[i] + "", ERROR, prefix, suffix);
		}
		emit("====================================================================",
				ERROR, prefix, "\033[41m");
		
	}

}
