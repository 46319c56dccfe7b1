/*
 * Hands a failed sync request to each registered handler in turn; the copy-on-write list lets
 * handlers join or leave during a call.
 */
package cloudsync;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The handlers that hear of failed syncs.
 */
public abstract class SyncListeners {
    public static final List<SyncHandler> handlers = new CopyOnWriteArrayList<>();

    public static void notifyFailure(Screen request) {
        for (SyncHandler handler : handlers) {
            handler.onSyncFailed(request);
        }
    }
}
