/*
 * Inflates the text input dialog layout and exposes its root and its Cancel, Send and text field
 * views, so callers use fields instead of looking up ids.
 */
package ru.norlanor.lampa.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBindings;

import ru.norlanor.lampa.R;

/**
 * View binding of res/layout/input_dialog.xml.
 */
public final class InputDialogBinding {
    private final LinearLayout rootView;
    public final Button cancel;
    public final Button send;
    public final EditText textView;

    /**
     * Private, so inflate is the only way to build a binding.
     */
    private InputDialogBinding(LinearLayout rootView, Button cancel, Button send, EditText textView) {
        this.rootView = rootView;
        this.cancel = cancel;
        this.send = send;
        this.textView = textView;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static InputDialogBinding inflate(LayoutInflater inflater) {
        // A null parent with attachToRoot false returns the layout unattached, leaving the caller
        // to place the root in a window.
        View root = inflater.inflate(R.layout.input_dialog, null, false);
        // The root must be a LinearLayout; a missing child id leaves that field null, and a view
        // of another type makes its cast throw ClassCastException.
        return new InputDialogBinding((LinearLayout) root,
                (Button) ViewBindings.findChildViewById(root, R.id.cancel),
                (Button) ViewBindings.findChildViewById(root, R.id.send),
                (EditText) ViewBindings.findChildViewById(root, R.id.textView));
    }
}
