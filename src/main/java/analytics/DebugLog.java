/*
 * Two static switches for diagnostic output: debugEnabled gates every log call, and callers read
 * traceEnabled. log prints the tags joined by ">>" ahead of the message.
 */
package analytics;

public abstract class DebugLog {
    public static boolean debugEnabled;
    public static boolean traceEnabled;

    public static void disableDebug() {
        debugEnabled = false;
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static boolean isTraceEnabled() {
        return traceEnabled;
    }

    /**
     * For example, log("x", "A", "B") prints "A>>B>>x"; with debug off, nothing is printed.
     */
    public static void log(String message, String... tags) {
        if (debugEnabled) {
            String prefix = "";
            for (int i = 0; i < tags.length; i++) {
                prefix = prefix + tags[i] + ">>";
            }
            System.out.println(prefix + message);
        }
    }
}
