package agent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import util.Log2;

/**
 * Logs the steps of the agent's start with their outcome and the time since the step began. The
 * three pairs of calls are the same two operations under the names their callers use.
 */
public abstract class AgentLogger {
    public enum LogLevel { success, failed, pending, disabled }

    /** The same outcomes under the name the cloud-sync code uses. */
    public interface Status {
        LogLevel success = LogLevel.success, failed = LogLevel.failed, pending = LogLevel.pending, disabled = LogLevel.disabled;
    }

    static final Map<String, Long> started = new ConcurrentHashMap<>();

    public static void begin(String step) {
        started.put(step, System.currentTimeMillis());
    }

    public static void start(String step) {
        begin(step);
    }

    public static void traceStart(String step) {
        begin(step);
    }

    /**
     * A step that was never begun is logged without a time.
     */
    public static void end(String step, LogLevel outcome) {
        Long start = started.get(step);
        Log2.info(step + ": " + outcome + (start == null ? "" : " after " + (System.currentTimeMillis() - start) + " ms"));
    }

    public static void logStatus(String step, LogLevel outcome) {
        end(step, outcome);
    }

    public static void traceEnd(String step, LogLevel outcome) {
        end(step, outcome);
    }
}
