package prefs;

import android.content.SharedPreferences;

import agent.AgentConfig;
import util.AppUtils;

/**
 * Watches the preference files that a cloud backup holds, so that a pause uploads them only when
 * one has changed since the last upload.
 */
public class PrefsSync implements SharedPreferences.OnSharedPreferenceChangeListener {
    public volatile boolean changed;

    public void init() {
        String[] names = AgentConfig.getPrefsFileNames();
        for (int i = 0; i < names.length; i++) {
            AppUtils.getPreferences(names[i]).registerOnSharedPreferenceChangeListener(this);
        }
    }

    public void reset() {
        changed = false;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        changed = true;
    }
}
