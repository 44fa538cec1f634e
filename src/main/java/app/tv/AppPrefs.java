/*
 * Holds process-wide settings: a SharedPreferences handle that must be assigned before any getter
 * runs, flags set and read elsewhere, and a long preference with -1 as its default. Each string
 * getter reads one key with "" as the default and never returns null.
 */
package app.tv;

import android.content.SharedPreferences;

import preferences.LongPreference;

public abstract class AppPrefs {
    public static SharedPreferences prefs = null;
    public static boolean lampaLoaded = false;
    public static boolean proxyEnabled = false;
    public static boolean useTmdbImages = false;
    public static final LongPreference timestampKey;

    static {
        timestampKey = new LongPreference("field_timestamp", -1L);
    }

    /**
     * Throws kotlin.UninitializedPropertyAccessException when prefs has not been assigned.
     */
    public static SharedPreferences getPrefs() {
        SharedPreferences sharedPreferences = prefs;
        if (sharedPreferences != null) {
            return sharedPreferences;
        }
        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("AppPrefs");
        // Unreachable, because the helper above always throws; it only gives the method a
        // terminating statement after the null branch.
        throw null;
    }

    public static String getDefaultPlayer() {
        String value = getPrefs().getString("default_player", "");
        // The null check keeps the never-null result even if getString hands back null.
        return value != null ? value : "";
    }

    public static String getOua() {
        String value = getPrefs().getString("oua", "");
        return value != null ? value : "";
    }

    public static String getLampaUrl() {
        String value = getPrefs().getString("lampa_url", "");
        return value != null ? value : "";
    }
}
