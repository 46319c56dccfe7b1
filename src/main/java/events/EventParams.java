package events;

import app.core.ObjectMap;

/**
 * The SDK's parameter map: an ObjectMap with the few calls its callers make under other names.
 * toString gives "{k=v, k2=v2}".
 */
public class EventParams extends ObjectMap {

    /** A key test, as containsKey. */
    public boolean contains(Object key) {
        return containsKey(key);
    }

    public void set(String key, String value) {
        put(key, value);
    }

    public void putAll(EventParams other) {
        map.putAll(other.map);
    }
}
