// Stand-in for AndroidX AppCompat's AppCompatActivity, a Google-only AAR that the registry
// doesn't serve: a plain platform Activity.
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
