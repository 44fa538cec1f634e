/*
 * Holds the views of the update dialog as public final fields: the root layout, the Cancel and OK
 * buttons, the title and changelog texts, the inner dialog container and a progress bar.
 */
package databinding;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * View binding of res/layout/update_activity.xml.
 */
public final class UpdateBinding {
    public final ConstraintLayout root;
    public final Button btnCancel;
    public final Button btnOk;
    public final TextView changelog;
    public final LinearLayout customDialog;
    public final ProgressBar progressBar;
    public final TextView txtTitle;

    /**
     * Takes views the caller has already found and only stores them; nothing is inflated or
     * checked here, so a null argument stays null in its field.
     */
    public UpdateBinding(ConstraintLayout root, Button btnCancel, Button btnOk, TextView changelog,
            LinearLayout customDialog, ProgressBar progressBar, TextView txtTitle) {
        this.root = root;
        this.btnCancel = btnCancel;
        this.btnOk = btnOk;
        this.changelog = changelog;
        this.customDialog = customDialog;
        this.progressBar = progressBar;
        this.txtTitle = txtTitle;
    }
}
