package com.kk.dict.activity;

import android.view.View;

import com.kk.dict.download.DownloadManager2;
import com.kk.dict.view.ConfirmDialog;

/**
 * The yes-button of the delete prompt: deletes the package; its broadcasts update the row.
 */
class ConfirmDeleteListener implements View.OnClickListener {
	final DownloadActivity activity;
	final int type;
	final ConfirmDialog dialog;

	ConfirmDeleteListener(DownloadActivity act, int t, ConfirmDialog d) {
		activity = act;
		type = t;
		dialog = d;
	}

	@Override
	public void onClick(View v) {
		DownloadManager2.delete(activity, type);
		dialog.dismiss();
	}
}
