/*
 * A callback that runs on the bucket executor after an event's JSON is appended to the shared
 * report buffer.
 */
package analytics;

public interface BucketListener {
    void onComplete(String event);
}
