package config;

import events.EventParams;

/**
 * Settings by name, from the params that remote config fills.
 */
public abstract class Config {
    public static EventParams params = new EventParams();

    public static String getString(String key, String defaultValue) {
        Object value = params.get(key);
        return value == null ? defaultValue : (String) value;
    }

    public static String getValue(String key, String defaultValue) {
        return getString(key, defaultValue);
    }

    /** -999 turns the count of shown ads off. */
    public static int maxAdsShown;
}
