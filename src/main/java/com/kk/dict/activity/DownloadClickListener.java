/*
 * Click handler for a confirm dialog that starts a download of its type unless one is already
 * running, resets that type's package status to 0, then dismisses the dialog.
 */
package com.kk.dict.activity;

import android.view.View;

import com.kk.dict.download.DownloadManager2;
import com.kk.dict.studym.provider.PackageProvider;
import com.kk.dict.utils.AppUtils;
import com.kk.dict.view.ConfirmDialog;

class DownloadClickListener implements View.OnClickListener {
	final DownloadActivity activity;
	final int type;
	final ConfirmDialog dialog;
	
	DownloadClickListener(DownloadActivity act, int t, ConfirmDialog d) {
		activity = act;
		type = t;
		dialog = d;
	}

	@Override
	public void onClick(View v) {
		// The isDownloading check keeps a second tap from starting a duplicate download; the
		// status reset and the dismiss happen in either case.
		if(!DownloadManager2.isDownloading(type)) {
			DownloadManager2.download(activity, type, false);
		}
		String packageName = AppUtils.packageNameOf(type);
		PackageProvider.setStatus(activity, packageName, 0);
		
		dialog.dismiss();
	}
}
