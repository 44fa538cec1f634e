/*
 * Builds the chosen activity from system properties and lets pending main-thread work run. It then
 * walks the window's views to print their visible texts and draws the window into a PNG.
 */
package ru.norlanor.lampa.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts one screen the way the system would, for a person to try it: not a test, and named so
 * that Surefire runs it only when asked with -Dtest=ScreenLauncher. -Dscreen names the activity
 * (InputActivity or UpdateActivity), -Dextras its string extras as "key=value;key=value".
 * Prints the visible texts and writes target/SCREEN.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenLauncher {
    @Test
    public void launch() throws Exception {
        String screen = System.getProperty("screen", "InputActivity");
        // The name is prefixed with the ui package, and asSubclass rejects a class that is not an
        // Activity with ClassCastException.
        Class<? extends Activity> type = Class.forName("ru.norlanor.lampa.ui." + screen).asSubclass(Activity.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        // Splitting the empty default gives a single empty entry, which has no '=' and is skipped,
        // so no extras are added.
        for (String pair : System.getProperty("extras", "").split(";")) {
            int equals = pair.indexOf('=');
            // A pair with no '=' or with an empty key is skipped; only the first '=' splits, so
            // a=b=c gives key a and value b=c.
            if (equals > 0) {
                intent.putExtra(pair.substring(0, equals), pair.substring(equals + 1));
            }
        }
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Idling runs tasks the activity posted during setup, so the views hold their final text
        // before they are printed and drawn.
        shadowOf(Looper.getMainLooper()).idle();

        View decor = activity.getWindow().getDecorView();
        printTexts(decor);
        // The bitmap takes the decor view's laid-out size, so the picture covers the whole window.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory.
        File png = new File("target", screen + ".png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // A view that is invisible or gone is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and edit fields extend TextView, so they are printed too, e.g. "Button: OK".
        if (view instanceof TextView) {
            System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
