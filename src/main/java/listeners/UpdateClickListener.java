/*
 * Handles both buttons of the update dialog, choosing the action by the kind passed at
 * construction. For OK it works out the URL and target file on the UI thread, then copies the
 * response body to that file on a new thread. Progress and, on success, the installer launch are
 * posted back to the UI thread through the activity.
 */
package listeners;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import permission.PermissionHelper;
import ru.norlanor.lampa.ui.UpdateActivity;

/**
 * The update dialog's buttons. Kind 0, Cancel: closes the dialog. Kind 1, OK: downloads the
 * package at activity.filePath into activity.storageDir and opens it with the package installer.
 */
public final class UpdateClickListener implements View.OnClickListener {
    private static final String TAG = "UpdateClickListener";

    private final UpdateActivity activity;
    private final int kind;

    public UpdateClickListener(UpdateActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        // Any kind other than 0 is treated as OK.
        if (kind == 0) {
            activity.finish();
        } else if (!PermissionHelper.hasPermission(activity)) {
            // Only the request is made here; the download does not start on this click, so OK must
            // be pressed again once permission is granted.
            PermissionHelper.requestPermission(activity);
        } else {
            String address = activity.filePath;
            File file = new File(activity.storageDir, Uri.parse(address).getLastPathSegment());
            // The view is read here on the UI thread and handed to the worker, which touches it
            // only through runOnUiThread.
            ProgressBar progressBar = activity.binding.progressBar;
            new Thread(() -> download(address, file, progressBar)).start();
        }
    }

    private void download(String address, File file, ProgressBar progressBar) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
            try {
                int status = connection.getResponseCode();
                // A non-200 status throws before the output file is opened, so a 404 leaves no
                // file and starts no installer.
                if (status != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + status);
                }
                // Content length is -1 when the server sends none, and then percent stays 0 for
                // the whole download.
                long total = connection.getContentLengthLong();
                long done = 0;
                int shown = 0;
                byte[] buffer = new byte[8192];
                try (InputStream in = connection.getInputStream();
                        OutputStream out = new FileOutputStream(file)) {
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        done += n;
                        // The multiplication is done in long before the cast: 17 of 17 bytes gives
                        // 1700 / 17 = 100.
                        int percent = total > 0 ? (int) (done * 100 / total) : 0;
                        // Posting only on a change limits UI updates to at most 101 per download
                        // rather than one per buffer.
                        if (percent != shown) {
                            shown = percent;
                            activity.runOnUiThread(() -> progressBar.setProgress(percent));
                        }
                    }
                }
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            // Failures are only logged under TAG, and the early return skips the installer.
            Log.e(TAG, "Download of " + address + " failed", e);
            return;
        }
        // Reached only after the whole body has been written; the APK MIME type lets the package
        // installer handle the file URI.
        activity.runOnUiThread(() -> activity.startActivity(new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)));
    }
}
