/*
 * Runs UpdateActivity against a local HTTP server that serves a small fixed body at
 * /files/app.apk. The tests press its buttons and check the title, changelog, saved file, progress
 * and installer intent. The download runs on its own thread and posts back to the main looper, so
 * tests wait with awaitMain, which keeps idling that looper until a condition holds. A path the
 * server has no context for is answered with 404, which drives the failure branch.
 */
package ru.norlanor.lampa.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UpdateActivityTest {
    /**
     * The bytes are only compared byte for byte and never installed, so any content serves.
     */
    private static final byte[] PACKAGE = "not really an apk".getBytes(StandardCharsets.UTF_8);

    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, which start reads back through getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/files/app.apk", exchange -> {
            // Passing the exact length sends a Content-Length header, so the download knows its
            // total and the progress can reach 100.
            exchange.sendResponseHeaders(200, PACKAGE.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(PACKAGE);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        // Delay 0 stops the server without waiting for open exchanges.
        server.stop(0);
    }

    private UpdateActivity start(String file) {
        // The path extra is the download URL; version and changelog fill the title and changelog
        // views.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateActivity.class)
                .putExtra("version", "1.4.0")
                .putExtra("changelog", "Fixes")
                .putExtra("path", "http://127.0.0.1:" + server.getAddress().getPort() + "/files/" + file);
        return Robolectric.buildActivity(UpdateActivity.class, intent).setup().get();
    }

    /** Runs the main looper until the download thread has posted its result, or gives up. */
    private static void awaitMain(java.util.function.BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 10 ms, about 5 s; on timeout it returns without failing, and the
        // assertions that follow fail instead.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void okDownloadsThePackageAndOpensTheInstaller() throws Exception {
        UpdateActivity activity = start("app.apk");
        assertEquals("Доступна новая версия: v1.4.0", activity.binding.txtTitle.getText().toString());
        assertEquals("Fixes", activity.binding.changelog.getText().toString());

        activity.binding.btnOk.performClick();
        // The installer start is posted last, so once it appears the file is fully written.
        awaitMain(() -> shadowOf(activity).peekNextStartedActivity() != null);

        File saved = new File(activity.storageDir, "app.apk");
        // getNextStartedActivity takes the intent that was only peeked at above.
        Intent installer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals(Uri.fromFile(saved), installer.getData());
        assertArrayEquals(PACKAGE, Files.readAllBytes(saved.toPath()));
        // The whole Content-Length was read, so the last progress posted is 100.
        assertEquals(100, activity.binding.progressBar.getProgress());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void failedDownloadSavesNothingAndStartsNothing() throws Exception {
        // The server has no context for missing.apk, so the request gets a 404.
        UpdateActivity activity = start("missing.apk");

        activity.binding.btnOk.performClick();
        // The error log is the only sign that the worker has finished, so the wait watches for it.
        awaitMain(() -> !ShadowLog.getLogsForTag("UpdateClickListener").isEmpty());

        assertFalse(ShadowLog.getLogsForTag("UpdateClickListener").isEmpty());
        // The status is checked before the file is opened, so no file is created.
        assertFalse(new File(activity.storageDir, "missing.apk").exists());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void cancelClosesTheDialog() {
        UpdateActivity activity = start("app.apk");

        activity.binding.btnCancel.performClick();

        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutExtrasNeitherButtonActs() {
        UpdateActivity activity = Robolectric.buildActivity(UpdateActivity.class).setup().get();

        // performClick returns false when no click listener is set, so without extras neither
        // button has one.
        assertFalse(activity.binding.btnOk.performClick());
        assertFalse(activity.binding.btnCancel.performClick());
        assertFalse(activity.isFinishing());
        assertNull(activity.filePath);
    }
}
