/*
 * Shows an update prompt: the update layout is inflated, each required child view is looked up in
 * turn and packed into a binding, the dialog is sized, and the title and changelog are filled from
 * the intent extras "version", "changelog" and "path". Both buttons get an UpdateClickListener
 * built with this activity and a state number: 0 for Cancel, 1 for OK. Permission status is read
 * before the views are set up and requested afterwards if it is absent.
 */
package ru.norlanor.lampa.ui;

import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import databinding.UpdateBinding;

import java.io.File;

import listeners.UpdateClickListener;
import permission.PermissionHelper;
import ru.norlanor.lampa.R;

public final class UpdateActivity extends AppCompatActivity {

	/**
	 * Passed to the Cancel listener, while OK is given 1.
	 */
	public static final int DEFAULT_STATE = 0;
	public String filePath;
	public File storageDir;
	public boolean permissionGranted;
	public UpdateBinding binding;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		permissionGranted = PermissionHelper.hasPermission(this);
		View root = getLayoutInflater().inflate(R.layout.update_activity, null, false);
		// Id of the view currently being looked up, reported if it is missing
		int missingId = R.id.btnCancel;
		Button btnCancel = (Button) ViewBindings.findChildViewById(root, R.id.btnCancel);
		// Each level sets missingId before its lookup, so a failure at any depth falls through to
		// the throw naming that view.
		if (btnCancel != null) {
			missingId = R.id.btnOk;
			Button btnOk = (Button) ViewBindings.findChildViewById(root, R.id.btnOk);
			if (btnOk != null) {
				missingId = R.id.changelog;
				TextView changelog = (TextView) ViewBindings.findChildViewById(root, R.id.changelog);
				if (changelog != null) {
					missingId = R.id.customDialog;
					LinearLayout customDialog = (LinearLayout) ViewBindings.findChildViewById(root, R.id.customDialog);
					if (customDialog != null) {
						missingId = R.id.progressBar;
						ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(root, R.id.progressBar);
						if (progressBar != null) {
							missingId = R.id.txtTitle;
							TextView txtTitle = (TextView) ViewBindings.findChildViewById(root, R.id.txtTitle);
							if (txtTitle != null) {
								binding = new UpdateBinding((ConstraintLayout) root, btnCancel, btnOk,
										changelog, customDialog, progressBar, txtTitle);
								// Dialog width is 85% of the screen width, truncated by the cast,
								// e.g. 1080 px gives 918 px.
								int dialogWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.85);
								// Set before setContentView, so the first layout pass already uses
								// this width.
								binding.customDialog.getLayoutParams().width = dialogWidth;
								setContentView(binding.root);
								// Below Android 10 the public Downloads directory is used; from Q
								// on, the app's own external files directory.
								if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
									storageDir = Environment.getExternalStoragePublicDirectory(
											Environment.DIRECTORY_DOWNLOADS);
								} else {
									storageDir = getExternalFilesDir(null);
								}

								Bundle bundle = getIntent().getExtras();
								// Without extras, no text or listeners are set and filePath stays
								// null.
								if (bundle != null) {
									String ver = "Доступна новая версия: v" + bundle.getString("version");
									String desc = bundle.getString("changelog");
									binding.txtTitle.setText(ver);
									binding.changelog.setText(desc);

									binding.btnCancel.setOnClickListener(
											new UpdateClickListener(this, DEFAULT_STATE));

									filePath = bundle.getString("path");
									binding.btnOk.setOnClickListener(new UpdateClickListener(this, 1));
								}
								if (!permissionGranted) {
									PermissionHelper.requestPermission(this);
								}
								// Returning here skips the missing-view exception below.
								return;
							}
						}
					}
				}
			}
		}
		String resourceName = root.getResources().getResourceName(missingId);
		throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops the binding so its views are not held after the activity is destroyed.
		binding = null;
	}
}
