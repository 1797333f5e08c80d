package com.kk.dict.activity;

import android.view.View;

import com.kk.dict.download.DownloadManager2;
import com.kk.dict.studym.provider.PackageProvider;
import com.kk.dict.utils.AppUtils;
import com.kk.dict.view.ConfirmDialog;

class DownloadClickListener implements View.OnClickListener {
	final DownloadActivity activity;
	final int position;
	final ConfirmDialog dialog;
	
	DownloadClickListener(DownloadActivity act, int pos, ConfirmDialog d) {
		activity = act;
		position = pos;
		dialog = d;
	}

	@Override
	public void onClick(View v) {
		if(!DownloadManager2.isDownloading(position)) {
			DownloadManager2.download(activity, position, false);
		}
		String packageName = AppUtils.packageNameOf(position);
		PackageProvider.setStatus(activity, packageName, 0);
		
		dialog.dismiss();
	}
}
