/*
 * A callback that runs on the cache executor after an event's JSON line is appended to the cached
 * report file.
 */
package analytics;

public interface CacheListener {
    void onComplete(String event);
}
