/*
 * Starts the app by showing either a first-run guide view or a splash view, checking external
 * storage, and then copying bundled databases out of assets on a background thread.
 * DatabaseInitThread optionally deletes the installed files, then runs the vocabulary, xiangjie,
 * ciku and zidian updates in that order and stops at the first failure. It posts each outcome as a
 * message code to StatusHandler, which updates whichever view is shown on the main thread. Failure
 * messages can set exitAllowed, and that flag decides whether back closes the activity or is
 * passed to the view.
 */
package com.kk.dict.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.kk.dict.data.ciku.CikuDatabase;
import com.kk.dict.data.book.WordDataManager;
import com.kk.dict.data.study.StudyDatabase;
import com.kk.dict.data.zidian.ZidianDatabase;
import com.kk.dict.stat.Analytics;
import com.kk.dict.stat.StatKeys;
import com.kk.dict.studym.R;
import com.kk.dict.studym.provider.LaunchProvider;
import com.kk.dict.studym.provider.BookTable.BookRecord;
import com.kk.dict.utils.AppUtils;
import com.kk.dict.utils.Constants;
import com.kk.dict.utils.ErrorHandler;
import com.kk.dict.view.SplashGuildView;
import com.kk.dict.view.SplashView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SplashActivity extends Activity implements SplashGuildView.OnGuideListener {
	
	/**
	 * Codes posted from onCreate and DatabaseInitThread to StatusHandler; each selects one case in
	 * handleMessage, and any other value goes to ErrorHandler.reportUnknownType.
	 */
	private static final int MSG_NO_SDCARD = 1;
	private static final int MSG_SDCARD_FULL = 2;
	private static final int MSG_COPY_FAILED_REBOOT = 3;
	private static final int MSG_UPDATE_FAILED = 4;
	private static final int MSG_DATABASE_READY = 5;
	private static final int MSG_COMPLETE = 6;

	/**
	 * Each database asset is paired with an .info asset holding its bundled version as decimal
	 * text; the .db asset replaces the installed file only when that version is higher.
	 */
	private static final String ZIDIAN_DB_FILE = "zidian_studym.db";
	private static final String ZIDIAN_INFO_FILE = "zidian_studym.info";
	private static final String VOCABULARY_DB_FILE = "vocabulary.db";
	private static final String VOCABULARY_INFO_FILE = "vocabulary.info";
	private static final String XIANGJIE_DB_FILE = "xiangjie_studym.db";
	private static final String XIANGJIE_INFO_FILE = "xiangjie_studym.info";
	private static final String CIKU_DB_FILE = "ciku_studym.db";
	private static final String CIKU_INFO_FILE = "ciku_studym.info";

	private StatusHandler mHandler;
	private SplashGuildView guildView;
	private SplashView splashView;
	/**
	 * Set to true by the no-sdcard, sdcard-full and copy-failed messages, and reset to false by
	 * MSG_DATABASE_READY on the guide path. While it is false, back is forwarded to the visible
	 * view instead of finishing.
	 */
	private boolean exitAllowed;
	/**
	 * Launch record filled by shouldShowGuide; null or a zero timestamp selects the guide.
	 */
	private BookRecord dbInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MobclickAgent.updateOnlineConfig(this);
		
		// Created on the main thread, so messages posted from the worker thread run there. It must
		// exist before the storage checks and the thread below post to it.
		mHandler = new StatusHandler();
		// Exactly one of guildView and splashView is set here, and StatusHandler picks the target
		// view by testing splashView == null.
		if(shouldShowGuide()) {
			guildView = new SplashGuildView(this);
			setContentView(guildView);
			guildView.setOnGuideListener(this);
		}
		else {
			splashView = new SplashView(this);
			setContentView(splashView);
			// dbInfo was filled by the shouldShowGuide call above; on this branch it is non-null
			// with a non-zero timestamp.
			splashView.setBookRecord(dbInfo);
		}
		
		// 判断sdcard是否挂载
		if(!AppUtils.isSdcardMounted()) {
			// The failure is posted and not applied directly, so the view shows it after onCreate
			// returns; the return skips the database thread entirely.
			mHandler.sendEmptyMessage(MSG_NO_SDCARD);
			
			Analytics.onEventValue(this, StatKeys.SPLASH_UPDATE_DATABASE, StatKeys.SPLASH_KEY_RESULT, StatKeys.SPLASH_VALUE_WITHOUT_SDCARD);
			return;
		}
		else if(AppUtils.getSdcardAvailableSize(this) < Constants.MIN_STORAGE_SPACE) {
			mHandler.sendEmptyMessage(MSG_SDCARD_FULL);
			
			Analytics.onEventValue(this, StatKeys.SPLASH_UPDATE_DATABASE, StatKeys.SPLASH_KEY_RESULT, StatKeys.SPLASH_VALUE_SDCARD_FULL);
			return;
		}
		new DatabaseInitThread().start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		Analytics.onResume(this);
		Analytics.onEvent(this, StatKeys.SPLASH_RESUME);
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		Analytics.onPause(this);
	}

	@Override
	public void onBackPressed() {
		// Before a fatal message has arrived, back is handed to the visible view, so the user
		// cannot leave in the middle of the setup.
		if(exitAllowed) {
			super.onBackPressed();
		}
		else {
			if(guildView != null) {
				guildView.handleBack();
			}
			if(splashView != null) {
				splashView.handleBack();
			}
		}
	}
	
	/**
	 * Has a side effect: it re-reads the launch record into dbInfo on every call.
	 */
	private boolean shouldShowGuide() {
		dbInfo = LaunchProvider.getRecord(this);
        return dbInfo == null || dbInfo.timestamp == 0;
	}

	@Override
	public void onGuideFinished() {
		// Clears the first-launch flag so that the next start takes the splash path, then closes
		// this activity.
		LaunchProvider.setFirstLaunch(this, false);
		finish();
	}
	
	private class DatabaseInitThread extends Thread {
		@Override
		public void run() {
			super.run();

			// Re-reads the launch record on the worker thread; on the guide path the copy starts
			// one second later.
			if(shouldShowGuide()) {
				AppUtils.sleep(1000);
			}
			
			// Must run before the updates, because deleting afterwards would remove freshly copied
			// files.
			deleteOldDatabases();
			
			// Vocabulary goes first and its failure is the only one that sets exitAllowed; its
			// success is reported as MSG_DATABASE_READY before the other three copies start.
			if(!updateVocabularyDatabase()) {
				// 提示复制失败，需要重启手机
				mHandler.sendEmptyMessage(MSG_COPY_FAILED_REBOOT);
				
				Analytics.onEventValue(SplashActivity.this, StatKeys.SPLASH_UPDATE_DATABASE, StatKeys.SPLASH_KEY_RESULT, StatKeys.SPLASH_VALUE_UPDATE_FAILED);
				return;
			}
			mHandler.sendEmptyMessage(MSG_DATABASE_READY);
			Analytics.onEventValue(SplashActivity.this, StatKeys.SPLASH_UPDATE_DATABASE, StatKeys.SPLASH_KEY_RESULT, StatKeys.SPLASH_VALUE_SUCC);
			
			// The remaining steps stop at the first failure: if ciku fails, zidian is not
			// attempted and MSG_COMPLETE is never sent.
			if(!updateXiangjieDatabase()) {
				mHandler.sendEmptyMessage(MSG_UPDATE_FAILED);
				
				Analytics.onEventValue(SplashActivity.this, StatKeys.SPLASH_UPDATE_DATABASE, StatKeys.SPLASH_KEY_RESULT, StatKeys.SPLASH_VALUE_UPDATE_FAILED);
				return;
			}
			if(!updateCikuDatabase()) {
				mHandler.sendEmptyMessage(MSG_UPDATE_FAILED);
				
				Analytics.onEventValue(SplashActivity.this, StatKeys.SPLASH_UPDATE_DATABASE, StatKeys.SPLASH_KEY_RESULT, StatKeys.SPLASH_VALUE_UPDATE_FAILED);
				return;
			}
			if(!updateZidianDatabase()) {
				mHandler.sendEmptyMessage(MSG_UPDATE_FAILED);
				
				Analytics.onEventValue(SplashActivity.this, StatKeys.SPLASH_UPDATE_DATABASE, StatKeys.SPLASH_KEY_RESULT, StatKeys.SPLASH_VALUE_UPDATE_FAILED);
				return;
			}
			mHandler.sendEmptyMessage(MSG_COMPLETE);
			Analytics.onEventValue(SplashActivity.this, StatKeys.SPLASH_UPDATE_DATABASE, StatKeys.SPLASH_KEY_RESULT, StatKeys.SPLASH_VALUE_SUCC);
		}

		
		/**
		 * Used by every update step: an installed file is replaced only when its version is lower
		 * than the asset's, and a missing one is always copied. For example, installed 3 with
		 * asset 4 copies, while 4 and 4 returns true with no copy. Because an unreadable .info
		 * gives 0, an installed database with a non-negative version then stays untouched.
		 */
		private boolean updateZidianDatabase() {
			boolean copyAnswer;
			ZidianDatabase zidian = ZidianDatabase.getInstance();
			if(zidian.isInstalled()) {
				int installed = zidian.getVersion();
				int upgrade = readVersionFromAssets(ZIDIAN_INFO_FILE);
				if(installed < upgrade) {
					// The database is closed before its file is deleted and rewritten by
					// copyAssetToFile.
					zidian.close();
					copyAnswer = copyAssetToFile(ZIDIAN_DB_FILE, zidian.getDirectory() + zidian.getFileName());
				}
				else {
					copyAnswer = true;
				}
			}
			else {
				copyAnswer = copyAssetToFile(ZIDIAN_DB_FILE, zidian.getDirectory() + zidian.getFileName());
			}
			return copyAnswer;
		}

		/**
		 * Same version scheme as updateZidianDatabase, applied to the vocabulary file.
		 */
		private boolean updateVocabularyDatabase() {
			boolean copyAnswer;
			WordDataManager wordManager = WordDataManager.getInstance();
			if(wordManager.isInstalled()) {
				int installed = wordManager.getVersion();
				int upgrade = readVersionFromAssets(VOCABULARY_INFO_FILE);
				if(installed < upgrade) {
					wordManager.close();
					copyAnswer = copyAssetToFile(VOCABULARY_DB_FILE, wordManager.getDirectory() + wordManager.getFileName());
				}
				else {
					copyAnswer = true;
				}
			}
			else {
				copyAnswer = copyAssetToFile(VOCABULARY_DB_FILE, wordManager.getDirectory() + wordManager.getFileName());
			}

			return copyAnswer;
		}

		/**
		 * Same version scheme, applied to the xiangjie study database.
		 */
		private boolean updateXiangjieDatabase() {
			boolean copyAnswer;
			StudyDatabase xiangjieManager = StudyDatabase.getInstance();
			if(xiangjieManager.isInstalled()){
				int installed = xiangjieManager.getVersion();
				int upgrade = readVersionFromAssets(XIANGJIE_INFO_FILE);
				
				if(installed < upgrade) {
					xiangjieManager.close();
					copyAnswer = copyAssetToFile(XIANGJIE_DB_FILE, xiangjieManager.getDirectory() + xiangjieManager.getFileName());
				}
				else {
					copyAnswer = true;
				}
			}
			else {
				copyAnswer = copyAssetToFile(XIANGJIE_DB_FILE, xiangjieManager.getDirectory() + xiangjieManager.getFileName());
			}

			return copyAnswer;
		}
		
		/**
		 * Same version scheme, applied to the ciku database.
		 */
		private boolean updateCikuDatabase() {
			boolean copyAnswer;
			CikuDatabase wordManager = CikuDatabase.getInstance();
			if(wordManager.isInstalled()) {
				int installed = wordManager.getVersion();
				int upgrade = readVersionFromAssets(CIKU_INFO_FILE);
				if(installed < upgrade) {
					wordManager.close();
					copyAnswer = copyAssetToFile(CIKU_DB_FILE, wordManager.getDirectory() + wordManager.getFileName());
				}
				else {
					copyAnswer = true;
				}
			}
			else {
				copyAnswer = copyAssetToFile(CIKU_DB_FILE, wordManager.getDirectory() + wordManager.getFileName());
			}

			return copyAnswer;
	}

		/**
		 * Runs only when ErrorHandler.shouldClearDatabases() says so. Each of the four paths is
		 * built as directory plus file name; missing files are skipped and the result of delete is
		 * ignored.
		 */
		private void deleteOldDatabases() {
			if(ErrorHandler.shouldClearDatabases()) {
				ZidianDatabase zidian = ZidianDatabase.getInstance();
				String oldZidian = zidian.getDirectory() + zidian.getFileName();
				File file = new File(oldZidian);
				if(file.exists()) {
					file.delete();
				}
				
				StudyDatabase xiangjieDb = StudyDatabase.getInstance();
				String oldXiangjie = xiangjieDb.getDirectory() + xiangjieDb.getFileName();
				file = new File(oldXiangjie);
				if(file.exists()) {
					file.delete();
				}
				
				CikuDatabase cikuDb = CikuDatabase.getInstance();
				String oldCiku = cikuDb.getDirectory() + cikuDb.getFileName();
				file = new File(oldCiku);
				if(file.exists()) {
					file.delete();
				}
				
				WordDataManager vocabulary = WordDataManager.getInstance();
				String oldVocabulary = vocabulary.getDirectory() + vocabulary.getFileName();
				file = new File(oldVocabulary);
				if(file.exists()) {
					file.delete();
				}
			}
		}
		
		/**
		 * Reads the whole asset into a buffer sized by available() and parses it as a decimal int,
		 * so "5" gives 5. Any IO error or unparsable text, including surrounding whitespace such
		 * as a trailing newline, yields 0.
		 */
		private int readVersionFromAssets(String fileName) {
			byte[] buffer = null;
			try {
				InputStream is = SplashActivity.this.getAssets().open(fileName);
				int length = is.available();
				buffer = new byte[length];
				is.read(buffer);
				is.close();
			} catch (IOException e) {
				// Frame 0 of a new Throwable is this method, so the report carries its file and
				// line.
				StackTraceElement element = new Throwable().getStackTrace()[0];
				Analytics.reportError(element.getFileName() + ":" + element.getLineNumber(), e.toString());
				return 0;
			}
			
			int version = 0;
			try {
				version = Integer.valueOf(new String(buffer));
			} catch (NumberFormatException e) {
				StackTraceElement element = new Throwable().getStackTrace()[0];
				Analytics.reportError(element.getFileName() + ":" + element.getLineNumber(), e.toString());
			}
			return version;
		}
		
		/**
		 * Deletes an existing target first and returns false if that fails. It then streams the
		 * asset in 4096-byte chunks, and on IOException removes the partial file and returns
		 * false.
		 */
		private boolean copyAssetToFile(String assetName, String path) {
			File new_db = new File(path);
			if (new_db.exists() && !new_db.delete()) {
				return false;
			}
			
			InputStream is = null;
			OutputStream os = null;
			try {
				is = SplashActivity.this.getAssets().open(assetName);
				os = new FileOutputStream(new_db);
				byte[] buffer = new byte[4096];
				int read;
				// read returns -1 at end of stream, which ends the loop.
				while ((read = is.read(buffer)) > 0) {
					os.write(buffer, 0, read);
				}
				is.close();
				os.close();
				return true;
			} catch (IOException e) {
				StackTraceElement element = new Throwable().getStackTrace()[0];
				Analytics.reportError(element.getFileName() + ":" + element.getLineNumber(), e.toString());
				new_db.delete(); // no partial database stays behind
				return false;
			} finally {
				try {
					if (is != null) is.close();
				} catch (IOException e) {
				}
				try {
					if (os != null) os.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Runs on the main thread and applies each worker result to whichever of the two views exists.
	 */
	private class StatusHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
			case MSG_NO_SDCARD:
				exitAllowed = true;
				if(splashView == null) {
					guildView.setDatabaseReady(false);
					guildView.setUpdateComplete(false);
					guildView.setErrorTitle(R.string.splash_open_failed);
					guildView.setErrorMessage(R.string.splash_sdcard_notfound);
				}
				else {
					splashView.setUpdateComplete(false);
					splashView.setErrorTitle(R.string.splash_open_failed);
					splashView.setErrorMessage(R.string.splash_sdcard_notfound);
				}
				break;
			case MSG_SDCARD_FULL:
				exitAllowed = true;
				if(splashView == null) {
					guildView.setDatabaseReady(false);
					guildView.setUpdateComplete(false);
					guildView.setErrorTitle(R.string.splash_update_failed);
					guildView.setErrorMessage(R.string.splash_sdcard_full);
				}
				else {
					splashView.setUpdateComplete(false);
					splashView.setErrorTitle(R.string.splash_update_failed);
					splashView.setErrorMessage(R.string.splash_sdcard_full);
				}
				break;
			// The guide view is marked not ready so that it cannot go on without the vocabulary
			// database.
			case MSG_COPY_FAILED_REBOOT:
				exitAllowed = true;
				if(splashView == null) {
					guildView.setDatabaseReady(false);
					guildView.setErrorTitle(R.string.splash_update_failed);
					guildView.setErrorMessage(R.string.splash_sdcard_reboot);
				}
				else {
					splashView.setUpdateComplete(false);
					splashView.setErrorTitle(R.string.splash_update_failed);
					splashView.setErrorMessage(R.string.splash_sdcard_reboot);
				}
				break;
			// A failure after the vocabulary step shows the error but leaves exitAllowed
			// unchanged.
			case MSG_UPDATE_FAILED:
				if(splashView == null) {
					guildView.setUpdateComplete(false);
					guildView.setErrorTitle(R.string.splash_update_failed);
					guildView.setErrorMessage(R.string.splash_sdcard_reboot);
				}
				else {
					splashView.setUpdateComplete(false);
					splashView.setErrorTitle(R.string.splash_update_failed);
					splashView.setErrorMessage(R.string.splash_sdcard_reboot);
				}
				break;
			// Only the guide view tracks readiness, and this case makes back go to the view again.
			case MSG_DATABASE_READY:
				if(splashView == null) {
					exitAllowed = false;
					guildView.setDatabaseReady(true);
				}
				break;
			case MSG_COMPLETE:
				if(splashView == null) {
					// If an earlier message allowed exit, completion shows the update-failed error
					// instead of success.
					if(!exitAllowed) {
						guildView.setUpdateComplete(true);
					}
					else {
						guildView.setUpdateComplete(false);
						guildView.setErrorTitle(R.string.splash_update_failed);
						guildView.setErrorMessage(R.string.splash_sdcard_reboot);
					}
				}
				else {
					if(!exitAllowed) {
						splashView.setUpdateComplete(true);
					}
					else {
						splashView.setUpdateComplete(false);
						splashView.setErrorTitle(R.string.splash_update_failed);
						splashView.setErrorMessage(R.string.splash_sdcard_reboot);
					}
				}
				break;
			// Codes outside the six above are reported as unknown.
			default:
				ErrorHandler.reportUnknownType(msg.what);
				break;
			}
		}
	}
}
