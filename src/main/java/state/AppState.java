package state;

/**
 * How AdManager runs: loads one at a time or each on its own thread, retry on reconnect, whether
 * a Unity waterfall is turned off, and whether exit shuts the executors down.
 */
public class AppState {
    static final AppState instance = new AppState();
    public boolean useOneAtATime;
    public boolean resetExecutors;
    public boolean unityHandled;
    public boolean networkListenerEnabled = true;

    public static AppState getInstance() {
        return instance;
    }

    public boolean isUnityHandled() {
        return unityHandled;
    }

    public boolean isNetworkListenerEnabled() {
        return networkListenerEnabled;
    }
}
