// Stand-in for an obfuscated outside view-binding helper that can't be had: e(root, id) gives
// the view with that id under root, or null.
package v0;

import android.view.View;

public final class a_2 {
    public static View e(View root, int id) {
        return root.findViewById(id);
    }
}
