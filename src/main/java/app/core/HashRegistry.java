package app.core;

/**
 * Maps each hash from PlatformService.hashString back to the string it came from.
 */
public class HashRegistry extends ObjectMap {

    /**
     * A later string with the same hash replaces the earlier one.
     */
    public void register(int hash, String source) {
        put(hash, source);
    }
}
