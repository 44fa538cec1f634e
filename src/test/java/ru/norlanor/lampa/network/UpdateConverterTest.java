/*
 * Checks that UpdateConverter reads version, path and changelog from JSON text, and that a missing
 * changelog stays null instead of taking a default.
 */
package ru.norlanor.lampa.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class UpdateConverterTest {
    @Test
    public void parsesUpdateAndKeepsMissingChangelogNull() {
        Update update = new Update.UpdateConverter().deserialize("{\"version\":\"1.4.0\",\"path\":\"http://host/app.apk\"}");
        assertEquals("1.4.0", update.getVersion());
        assertEquals("http://host/app.apk", update.getPath());
        assertNull(update.getChangelog());

        // A second converter shows that a changelog which is present is read as given.
        assertEquals("Fixes", new Update.UpdateConverter()
                .deserialize("{\"version\":\"1.4.0\",\"path\":\"p\",\"changelog\":\"Fixes\"}").getChangelog());
    }
}
