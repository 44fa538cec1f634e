/*
 * Checks that AppPrefs reads its settings from whatever SharedPreferences is assigned to
 * AppPrefs.prefs, returning an empty string for a key that is absent, and that asking for the
 * preferences before any assignment throws.
 */
package app.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.content.SharedPreferences;

import kotlin.UninitializedPropertyAccessException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppPrefsTest {
    @After
    public void unsetPrefs() {
        // Resetting after each test keeps one test's preferences from leaking into the next, which
        // the unset test depends on.
        AppPrefs.prefs = null;
    }

    @Test
    public void readsStoredSettingsAndEmptyWhereAbsent() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("settings", Context.MODE_PRIVATE);
        // commit writes synchronously, so both values can be read as soon as prefs is assigned.
        prefs.edit().putString("default_player", "vlc").putString("lampa_url", "http://tv.local").commit();
        AppPrefs.prefs = prefs;

        assertEquals("vlc", AppPrefs.getDefaultPlayer());
        assertEquals("http://tv.local", AppPrefs.getLampaUrl());
        assertEquals("", AppPrefs.getOua());
    }

    @Test
    public void unsetPrefsThrowUninitializedPropertyAccess() {
        assertThrows(UninitializedPropertyAccessException.class, AppPrefs::getPrefs);
    }
}
