package com.kk.dict.activity;

import android.view.View;

import com.kk.dict.download.DownloadManager2;
import com.kk.dict.utils.AppUtils;
import com.kk.dict.view.ConfirmDialog;

/**
 * The yes-button of the continue prompt: resumes the paused download, as startContinue does
 * without the prompt.
 */
class ConfirmContinueListener implements View.OnClickListener {
	final DownloadActivity activity;
	final int type;
	final ConfirmDialog dialog;

	ConfirmContinueListener(DownloadActivity act, int t, ConfirmDialog d) {
		activity = act;
		type = t;
		dialog = d;
	}

	@Override
	public void onClick(View v) {
		if (!DownloadManager2.isDownloading(type) && AppUtils.canDownload(activity, type)) {
			DownloadManager2.download(activity, type, false);
		}
		dialog.dismiss();
	}
}
