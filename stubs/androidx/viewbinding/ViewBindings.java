// Stand-in for AndroidX ViewBinding's ViewBindings, a Google-only AAR that the registry doesn't
// serve: findChildViewById(root, id) gives the view with that id under root, or null.
package androidx.viewbinding;

import android.view.View;

public final class ViewBindings {
    public static View findChildViewById(View rootView, int id) {
        return rootView.findViewById(id);
    }
}
