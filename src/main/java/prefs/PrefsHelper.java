/*
 * Static helpers over the default shared preferences: putString stores with apply, which updates
 * memory at once and writes to disk in the background, and getString returns null for an absent
 * key.
 */
package prefs;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Strings kept in the app's default shared preferences.
 */
public class PrefsHelper {

    public static void putString(Context context, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
    }
}
