package util;

/**
 * The SDK's key-value store: the preferences file the prefetch worker uploads. AppUtils' stored
 * strings and preferences are the same store.
 */
public abstract class PreferenceStore {
    public static final String FILE = "com.taltavik.extension";

    public static String get(String key, String defaultValue) {
        return AppUtils.getPrefsString(FILE, key, defaultValue);
    }

    public static void put(String key, String value) {
        AppUtils.putPrefsString(FILE, key, value);
    }

    public static void putString(String key, String value) {
        put(key, value);
    }
}
