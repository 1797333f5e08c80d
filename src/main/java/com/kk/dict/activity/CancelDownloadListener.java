package com.kk.dict.activity;

import android.view.View;

import com.kk.dict.view.ConfirmDialog;

/**
 * The no-button of the download page's prompts: closes the prompt and changes nothing.
 */
class CancelDownloadListener implements View.OnClickListener {
	final ConfirmDialog dialog;

	CancelDownloadListener(DownloadActivity act, ConfirmDialog d) {
		dialog = d;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
