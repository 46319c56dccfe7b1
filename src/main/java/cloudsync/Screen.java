package cloudsync;

import org.json.JSONObject;

/**
 * One request to sync: what started it, what it must honour, and what the reply brought.
 */
public class Screen {
    static int count;

    public boolean initialSync;
    public boolean timeoutCheckEnabled;
    public boolean ignoreSplashTimeout;
    public int realUserDataTableId;
    public JSONObject responseJson;
    String threadId = "[sync " + (++count) + "] ";

    /**
     * Starts each log line of this request.
     */
    public String getThreadId() {
        return threadId;
    }
}
