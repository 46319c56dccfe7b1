package cloudsync;

/**
 * Told when a sync fails, e.g. by a screen that waits on it.
 */
public interface SyncHandler {
    void onSyncFailed(Screen request);
}
