package com.kk.dict.activity;

import android.view.View;

import com.kk.dict.view.ConfirmDialog;

/**
 * The yes-button of the move prompt: moves the package folder to the new storage root.
 */
class ConfirmMoveListener implements View.OnClickListener {
	final DownloadActivity activity;
	final ConfirmDialog dialog;
	final String currentPath;
	final String newPath;

	ConfirmMoveListener(DownloadActivity act, ConfirmDialog d, String current, String target) {
		activity = act;
		dialog = d;
		currentPath = current;
		newPath = target;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		activity.new MovePackageTask(activity, currentPath, newPath).execute();
	}
}
