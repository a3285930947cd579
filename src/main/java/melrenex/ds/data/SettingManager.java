/*
 * Wraps the default SharedPreferences behind typed getters and writers that FavHistUtils and the
 * screens reach through AppKeeper. Every write goes through apply, so it shows in memory at once
 * and reaches disk later.
 */
package melrenex.ds.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes the app's SharedPreferences.
 */
public class SettingManager {
    private SharedPreferences settings;

    public SettingManager(Context ctx) {
        setPref(ctx);
    }

    public void setPref(Context ctx) {
        // The application context keeps the preferences from holding on to whichever screen built
        // the manager.
        settings = PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext());
    }

    public int getPrefInt(String key, int defValue) {
        return settings.getInt(key, defValue);
    }

    public boolean getPrefBoolean(String key, boolean defValue) {
        return settings.getBoolean(key, defValue);
    }

    public String getPrefString(String key, String defValue) {
        return settings.getString(key, defValue);
    }

    public void writePref(String key, boolean value) {
        settings.edit().putBoolean(key, value).apply();
    }

    public void writePref(String key, String value) {
        settings.edit().putString(key, value).apply();
    }

    /**
     * Counts one more search in "onOfSearch", which RateUtils.promptRate reads.
     */
    public void addNumOfSearch() {
        // The count is read and then written back one higher, so 9 becomes 10. A missing key
        // starts from 0.
        settings.edit().putInt("onOfSearch", getPrefInt("onOfSearch", 0) + 1).apply();
    }
}
