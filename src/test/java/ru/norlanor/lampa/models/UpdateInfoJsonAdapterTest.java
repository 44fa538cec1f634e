/*
 * Checks the reflective Moshi adapter for UpdateInfo: the four fields are read by name into build,
 * changelog, path and version; fields that are absent keep their defaults; and explicit nulls are
 * rejected.
 */
package ru.norlanor.lampa.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.Moshi;

import org.junit.Test;

public class UpdateInfoJsonAdapterTest {
    private final JsonAdapter<UpdateInfo> adapter = new Moshi.Builder().build().adapter(UpdateInfo.class);

    @Test
    public void readsAllFields() throws Exception {
        UpdateInfo info = adapter.fromJson(
                "{\"build\":40,\"changelog\":\"Fixes\",\"path\":\"http://host/app.apk\",\"version\":\"1.4.0-40\"}");
        assertEquals(new UpdateInfo(40, "Fixes", "http://host/app.apk", "1.4.0-40"), info);
    }

    @Test
    public void missingFieldsTakeDefaultsAndUnknownNamesAreSkipped() throws Exception {
        // The nested unknown "extra" object is skipped as a whole; changelog and version are
        // absent, so the expected object carries the defaults "" and "1.3.7-31".
        UpdateInfo info = adapter.fromJson("{\"extra\":{\"a\":[1,2]},\"build\":41,\"path\":\"http://host/b.apk\"}");
        assertEquals(new UpdateInfo(41, "", "http://host/b.apk", "1.3.7-31"), info);
    }

    @Test
    public void explicitNullIsRefused() {
        // A null for a non-null property fails rather than falling back to the default, whether
        // the property is a string or a number.
        assertThrows(JsonDataException.class, () -> adapter.fromJson("{\"version\":null}"));
        assertThrows(JsonDataException.class, () -> adapter.fromJson("{\"build\":null}"));
    }
}
