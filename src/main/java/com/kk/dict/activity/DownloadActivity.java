/*
 * Shows a download-management screen for one package type (2, wired to the voice-package row)
 * where the user can download, pause, continue, upgrade, delete and move the data to another
 * storage root. User taps go through onClick to the start* methods or straight to
 * DownloadManager2. Progress arrives as broadcasts, which DownloadReceiver turns into state codes
 * that pass through updateState to applyStateToViews. The shared progressState field carries the
 * latest percentage from the receiver to the redraw, so a progress setter must run before
 * updateState. initData draws the first state from getPackageState, and MovePackageTask copies the
 * data directory on a background thread, then asks the app to restart.
 */
package com.kk.dict.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.kk.dict.download.DownloadManager2;
import com.kk.dict.stat.Analytics;
import com.kk.dict.stat.StatKeys;
import com.kk.dict.studym.R;
import com.kk.dict.studym.provider.PreferenceHelper;
import com.kk.dict.utils.AppConfig;
import com.kk.dict.utils.AppUtils;
import com.kk.dict.utils.Constants;
import com.kk.dict.utils.ErrorHandler;
import com.kk.dict.utils.NetworkUtils;
import com.kk.dict.utils.StorageUtils;
import com.kk.dict.view.ConfirmDialog;
import com.kk.dict.view.PackageChooserDialog;
import com.kk.dict.view.ProgressDialog;

import java.io.File;
import java.util.List;

/**
 * Acts as its own click, toggle and path-chooser listener, so one instance receives every row
 * event and tells the sources apart by comparing them with the stored view fields.
 */
public class DownloadActivity extends Activity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, PackageChooserDialog.OnPathChangeListener {

    /**
     * State codes understood by applyStateToViews; any other value, including STATE_INIT, is
     * passed to ErrorHandler.reportUnknownType and changes no view.
     */
    private static final int STATE_INIT = 0;

    private static final int STATE_NO_DOWNLOAD = 1;
    private static final int STATE_DOWNLOADING = 2;
    private static final int STATE_PAUSED = 3;
    private static final int STATE_DELETE_FAILED = 4;

    private static final int STATE_UNZIPPING = 6;

    /**
     * Only STATE_OK and STATE_UPGRADE make the package row long-clickable, so the delete prompt
     * can only be reached for an installed package.
     */
    private static final int STATE_OK = 7;

    private static final int STATE_DELETING = 9;
    private static final int STATE_UPGRADE = 10;

    private Button backButton;

    private ToggleButton autoDownloadToggle;

    /**
     * Tapping pathLayout opens the storage chooser, and sdcardUsageText shows the current data
     * path.
     */
    private RelativeLayout pathLayout;
    private TextView sdcardUsageText;
    private ImageView sdcardBottomLine;

    // 语音包的元素对象
    private View voicePackageView;
    private TextView voiceStatusText;
    private ImageView voiceDownloadImage;
    private ProgressBar voiceDownloadProgress;
    private TextView voiceStepText;
    private ProgressBar voiceDeleteProgress;
    private ImageView voiceContinueImage;
    private ImageView voiceUpgradeImage;

    private DownloadReceiver receiver;
    /**
     * Latest percentage for the voice row. The set and reset progress helpers write it, and
     * refreshVoiceState reads it. -1 means no percentage text is shown.
     */
    private int progressState = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download);

        // Views must be looked up first, because bindListeners and initData dereference these
        // fields.
        initViews();

        bindListeners();

        registerDownloadReceiver();

        // initData runs after bindListeners. setOnClickListener turns a view clickable, and the
        // clickable flags that applyStateToViews then chooses for the current state override that.
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onResume(this);
        Analytics.onEvent(this, StatKeys.DOWNLOAD_PAGE_RESUME);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy so no broadcast reaches the receiver of a finished
        // activity; receiver is null only if onCreate never reached registration.
        unregisterDownloadReceiver();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Views are compared by identity; a view that matches none of these fields is ignored.
        if (v.equals(backButton)) {
            finish();
        } else if (v.equals(pathLayout)) {// 点击切换路径
            // Below API level 14 the chooser is not offered and only a toast is shown.
            if (Build.VERSION.SDK_INT < 14) {
                Toast.makeText(DownloadActivity.this, R.string.sdcard_system_too_old, Toast.LENGTH_SHORT)
                        .show();
            } else {
                List<StorageUtils.StorageInfo> sdList = StorageUtils.getStorageList(DownloadActivity.this);
                // With zero or one storage root there is nothing to switch to, so the chooser
                // opens only for two or more entries.
                if (sdList.size() <= 1) {
                    Toast.makeText(DownloadActivity.this, R.string.sdcard_only_one_prompt, Toast.LENGTH_SHORT)
                            .show();
                } else {
                    PackageChooserDialog dialog = new PackageChooserDialog(this, sdList);
                    // The chooser reports the picked root back through onPathChanged.
                    dialog.setOnPathChangeListener(this);
                    dialog.show();
                }
            }
        } else if (v.equals(voiceDownloadImage)) {// 点击下载
            // The package type is always 2 here, the only value the type switches in this class
            // handle.
            startDownload(2);
            Analytics.onEvent(this, StatKeys.DOWNLOAD_PAGE_VOICE);
        } else if (v.equals(voiceContinueImage)) {// 点击继续下载
            startContinue(2);
            Analytics.onEvent(this, StatKeys.DOWNLOAD_PAGE_VOICE_CONTINUE);
        } else if (v.equals(voiceDownloadProgress) || v.equals(voiceStepText)) {// 点击暂停
            // Pausing goes straight to DownloadManager2, and the row switches to STATE_PAUSED only
            // when the pause broadcast arrives. The progress bar and step text are clickable only
            // in STATE_DOWNLOADING.
            DownloadManager2.pauseDownload(this, 2);
            Analytics.onEvent(this, StatKeys.DOWNLOAD_PAGE_VOICE_PAUSE);
        } else if (v.equals(voiceUpgradeImage)) {// 点击更新
            startUpgrade(2);
            Analytics.onEvent(this, StatKeys.DOWNLOAD_PAGE_VOICE_UPGRADE);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the toggle is bound to this listener, but the analytics event below is logged
        // outside the check, for any button passed in.
        if (buttonView.equals(autoDownloadToggle)) {
            autoDownloadToggle.setChecked(isChecked);
            // The choice is written to preferences at once, so it outlives the activity.
            PreferenceHelper.setAutoDownload(this, isChecked);
        }
        Analytics.onEvent(this, StatKeys.DOWNLOAD_PAGE_WIFI_AUTO);
    }

    // ==============================================================================
    // ================ Init
    // ==============================================================================

    private void initViews() {
        backButton = (Button) findViewById(R.id.button_title);

        autoDownloadToggle = (ToggleButton) findViewById(R.id.toggle_download_auto);

        pathLayout = (RelativeLayout) findViewById(R.id.relative_download_path);
        sdcardUsageText = (TextView) findViewById(R.id.text_sdcard_usage);
        sdcardBottomLine = (ImageView) findViewById(R.id.image_sdcard_bottom_line);

        voicePackageView = findViewById(R.id.package_voice);
        voiceStatusText = (TextView) findViewById(R.id.text_download_status_voice);
        voiceDownloadImage = (ImageView) findViewById(R.id.image_download_voice);
        voiceDownloadProgress = (ProgressBar) findViewById(R.id.progress_download_voice);
        voiceStepText = (TextView) findViewById(R.id.text_download_step_voice);
        voiceDeleteProgress = (ProgressBar) findViewById(R.id.progress_delete_voice);
        voiceContinueImage = (ImageView) findViewById(R.id.image_continue_voice);
        voiceUpgradeImage = (ImageView) findViewById(R.id.image_upgrade_voice);
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
        autoDownloadToggle.setOnCheckedChangeListener(this);

        pathLayout.setOnClickListener(this);

        voicePackageView.setOnLongClickListener(new DeleteLongClickListener());
        voiceDownloadImage.setOnClickListener(this);
        voiceContinueImage.setOnClickListener(this);
        voiceUpgradeImage.setOnClickListener(this);
        voiceDownloadProgress.setOnClickListener(this);
        voiceStepText.setOnClickListener(this);
    }

    /**
     * 生产一个广播接收器注册下载
     */
    private void registerDownloadReceiver() {
        // Covers the start, step and finish of download and unzip, the start and finish of delete,
        // and pause; DownloadReceiver.onReceive handles each of these actions.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.ACTION_DOWNLOAD_START);
        filter.addAction(Constants.ACTION_DOWNLOAD_STEP);
        filter.addAction(Constants.ACTION_DOWNLOAD_FINISHED);

        filter.addAction(Constants.ACTION_UNZIP_START);
        filter.addAction(Constants.ACTION_UNZIP_STEP);
        filter.addAction(Constants.ACTION_UNZIP_FINISHED);

        filter.addAction(Constants.ACTION_DELETE_START);
        filter.addAction(Constants.ACTION_DELETE_FINISHED);

        filter.addAction(Constants.ACTION_DOWNLOAD_PAUSE);

        receiver = new DownloadReceiver();
        // With Constants.PERMISSION_BROADCAST, only senders holding that permission can reach the
        // receiver. The null handler delivers onReceive on the main thread, where the views may be
        // touched.
        registerReceiver(receiver, filter, Constants.PERMISSION_BROADCAST, null);
    }

    private void unregisterDownloadReceiver() {
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    private void initData() {
        // The listener is already bound. If the stored value differs from the layout default, this
        // fires onCheckedChanged, which writes back the same preference and logs the analytics
        // event.
        autoDownloadToggle.setChecked(PreferenceHelper.isAutoDownload(this));
        refreshPathText();

        // The first draw comes from querying DownloadManager2, not from broadcasts. progressState
        // is still -1 here, so a download already running shows no percentage until its next step
        // broadcast.
        int voiceState = this.getPackageState(2);
        refreshVoiceState(voiceState);
    }

    // ==============================================================================
    // ================ Move Package
    // ==============================================================================

    @Override
    public void onPathChanged(String currentPath, String newPath) {
        // Picking the root already in use does nothing.
        if (currentPath.equals(newPath)) {
            return;
        }

        // Moving is refused while the package is downloading or being deleted. Otherwise the user
        // must confirm, and ConfirmMoveListener takes over with both paths.
        if (isDownloading() || isDeleting()) {
            Toast.makeText(this, R.string.move_in_downloading_deleting_prompt, Toast.LENGTH_SHORT)
                    .show();
        } else {
            ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setMessage(R.string.move_package_prompt);
            dialog.setNegativeText(R.string.no);
            dialog.setPositiveText(R.string.yes);
            dialog.setNegativeListener(new CancelDownloadListener(this, dialog));
            dialog.setPositiveListener(new ConfirmMoveListener(this, dialog, currentPath, newPath));
            dialog.show();
        }
    }

    /**
     * Returns true if any type in the list is downloading; the list holds only type 2.
     */
    public boolean isDownloading() {
        int[] types = new int[] { 2 };
        for (int type : types) {
            if (DownloadManager2.isDownloading(type)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same scan as isDownloading, but asks DownloadManager2 whether each type is being deleted.
     */
    public boolean isDeleting() {
        int[] types = new int[] { 2 };
        for (int type : types) {
            if (DownloadManager2.isDeleting(type)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Copies the data directory from one storage root to another off the main thread and returns a
     * result code, which onPostExecute turns into a toast. As an inner class, it calls the
     * activity's refreshPathText on success.
     */
    class MovePackageTask extends AsyncTask {

        /**
         * Result codes returned boxed from doInBackground; any other value reaches
         * ErrorHandler.unexpected.
         */
        private static final int RESULT_NOT_ENOUGH_SPACE = 1;
        private static final int RESULT_FAILED = 2;
        private static final int RESULT_OK = 3;

        private Context context;
        private String sourcePath;
        private String targetPath;
        private ProgressDialog progressDialog;

        public MovePackageTask(Context context, String sourcePath, String targetPath) {
            this.context = context;
            this.sourcePath = sourcePath;
            this.targetPath = targetPath;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The dialog is not cancelable, so it stays up for the whole copy; onPostExecute
            // dismisses it before anything else.
            progressDialog = new ProgressDialog(context);
            progressDialog.setTitle(R.string.package_move_prompt);
            progressDialog.setMessage(R.string.package_moving);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object... params) {
            // Both paths are a root plus Constants.ROOT_DIR_PATH, so only the app's data directory
            // moves, not the whole root.
            String sourceDictDir = sourcePath + Constants.ROOT_DIR_PATH;

            File sourceDictFile = new File(sourceDictDir);

            long needsSpace = AppUtils.getFolderSize(sourceDictFile);

            // The check is strict: for a 100 MB data folder the target must report more than 100
            // MB plus MIN_FREE_SPACE free, and exactly that amount is rejected.
            long targetSpace = AppUtils.getAvailableSpace(targetPath);

            // 目标的空闲空间必须比备份大64M
            if (targetSpace <= needsSpace + Constants.MIN_FREE_SPACE) {
                return Integer.valueOf(RESULT_NOT_ENOUGH_SPACE);
            }

            String targetDictDir = targetPath + Constants.ROOT_DIR_PATH;

            // Any existing data directory on the target is removed first so the copy does not
            // merge with older files.
            AppUtils.deleteFile(new File(targetDictDir));

            boolean success = AppUtils.copyDirectory(sourceDictDir, targetDictDir);

            if (success) {
                // The source is deleted only after a successful copy; on failure it stays in place
                // and the stored path is not changed.
                AppUtils.deleteFile(new File(sourceDictDir));
                return Integer.valueOf(RESULT_OK);
            } else {
                return Integer.valueOf(RESULT_FAILED);
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);

            progressDialog.dismiss();

            // result is always one of the three boxed codes produced by doInBackground.
            int resultCode = ((Integer) result).intValue();
            switch (resultCode) {
            case RESULT_NOT_ENOUGH_SPACE:
                Toast.makeText(context, R.string.move_target_storage_not_enough, Toast.LENGTH_SHORT).show();
                break;
            case RESULT_FAILED:
                Toast.makeText(context, R.string.move_package_failed, Toast.LENGTH_SHORT).show();
                break;
            case RESULT_OK:
                // 移动成功后将储存路径设置为新的路径，并且让组件进行重启刷新成员变量
                Toast.makeText(context, R.string.move_package_successful, Toast.LENGTH_SHORT).show();
                // The preference is written before refreshPathText, which reads the path back from
                // PreferenceHelper. AppConfig.storagePath is set as well, so code reading that
                // static field sees the new root.
                PreferenceHelper.setStoragePath(context, targetPath);
                AppConfig.storagePath = targetPath;
                refreshPathText();

                Intent intent = new Intent(Constants.ACTION_SELF_RESTART);
                context.sendBroadcast(intent);
                break;
            default:
                ErrorHandler.unexpected();
                break;
            }
        }

    }

    // ==============================================================================
    // ================ Download All File
    // ==============================================================================

    public void startDownload(int type) {
        // Mobile data is checked first: on a metered connection the download starts only after the
        // user confirms through DownloadClickListener. On any other network it starts at once,
        // unless the type is already downloading or AppUtils.canDownload refuses. With no network
        // only a toast is shown.
        if (NetworkUtils.isMobileNetwork(DownloadActivity.this)) {
            ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setMessage(getDownloadPromptRes(type));
            dialog.setNegativeText(R.string.no);
            dialog.setPositiveText(R.string.yes);
            dialog.setNegativeListener(new CancelDownloadListener(this, dialog));
            dialog.setPositiveListener(new DownloadClickListener(this, type, dialog));
            dialog.show();
        } else if (NetworkUtils.isNetworkAvailable(DownloadActivity.this)) {
            // The isDownloading guard stops a second tap from starting a duplicate download.
            if (!DownloadManager2.isDownloading(type) && AppUtils.canDownload(this, type)) {
                DownloadManager2.download(this, type, false);
            }
        } else {
            Toast.makeText(DownloadActivity.this, R.string.without_network_to_download, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Takes the same path as startDownload and differs only in the mobile-data prompt text; it
     * also calls DownloadManager2.download with false.
     */
    public void startUpgrade(int type) {
        if (NetworkUtils.isMobileNetwork(DownloadActivity.this)) {
            ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setMessage(getUpgradePromptRes(type));
            dialog.setNegativeText(R.string.no);
            dialog.setPositiveText(R.string.yes);
            dialog.setNegativeListener(new CancelDownloadListener(this, dialog));
            dialog.setPositiveListener(new DownloadClickListener(this, type, dialog));
            dialog.show();
        } else if (NetworkUtils.isNetworkAvailable(DownloadActivity.this)) {
            if (!DownloadManager2.isDownloading(type) && AppUtils.canDownload(this, type)) {
                DownloadManager2.download(this, type, false);
            }
        } else {
            Toast.makeText(DownloadActivity.this, R.string.without_network_to_download, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Works like startDownload, but on the immediate path it switches the row to STATE_DOWNLOADING
     * without waiting for the start broadcast. progressState still holds whatever percentage was
     * last set, so that value reappears. On mobile data, ConfirmContinueListener handles the
     * confirmation.
     */
    public void startContinue(int type) {
        if (NetworkUtils.isMobileNetwork(DownloadActivity.this)) {
            ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setMessage(getContinuePromptRes(type));
            dialog.setNegativeText(R.string.no);
            dialog.setPositiveText(R.string.yes);
            dialog.setNegativeListener(new CancelDownloadListener(this, dialog));
            dialog.setPositiveListener(new ConfirmContinueListener(this, type, dialog));
            dialog.show();
        } else if (NetworkUtils.isNetworkAvailable(DownloadActivity.this)) {
            if (!DownloadManager2.isDownloading(type) && AppUtils.canDownload(this, type)) {
                DownloadManager2.download(this, type, false);
                updateState(type, STATE_DOWNLOADING);
            }
        } else {
            Toast.makeText(DownloadActivity.this, R.string.without_network_to_download, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Each prompt lookup knows only type 2; any other type is reported and 0 is returned instead
     * of a string resource id.
     */
    private int getDownloadPromptRes(int type) {
        switch (type) {
        case 2:
            return R.string.mobiledata_download_voice_package;
        }
        ErrorHandler.reportUnknownType(type);
        return 0;
    }

    private int getUpgradePromptRes(int type) {
        switch (type) {
        case 2:
            return R.string.mobiledata_upgrade_voice_package;
        }
        ErrorHandler.reportUnknownType(type);
        return 0;
    }

    private int getContinuePromptRes(int type) {
        switch (type) {
        case 2:
            return R.string.mobiledata_download_voice_package_continue;
        }
        ErrorHandler.reportUnknownType(type);
        return 0;
    }

    /**
     * Converts the raw step from a broadcast into the shown percentage with
     * AppUtils.calculateDownloadProgress. The result goes into the shared progressState, so it
     * must be set before updateState redraws.
     */
    private void setDownloadProgress(int type, int progress) {
        switch (type) {
        case 2:
            this.progressState = AppUtils.calculateDownloadProgress(type, progress);
            break;
        default:
            ErrorHandler.reportUnknownType(type);
            break;
        }
    }

    /**
     * Resetting to -1 makes applyStateToViews show an empty step text instead of a percentage.
     */
    private void resetDownloadProgress(int type) {
        switch (type) {
        case 2:
            this.progressState = -1;
            break;
        default:
            ErrorHandler.reportUnknownType(type);
            break;
        }
    }

    /**
     * Unzip progress is computed by AppUtils.calculateUnzipProgress and shares progressState with
     * download progress, so the shown percentage switches to unzip progress once unzipping starts.
     */
    private void setUnzipProgress(int type, int progress) {
        switch (type) {
        case 2:
            this.progressState = AppUtils.calculateUnzipProgress(type, progress);
            break;
        default:
            ErrorHandler.reportUnknownType(type);
            break;
        }
    }

    private void resetUnzipProgress(int type) {
        switch (type) {
        case 2:
            this.progressState = -1;
            break;
        default:
            ErrorHandler.reportUnknownType(type);
            break;
        }
    }

    // ==============================================================================
    // ================ State Helper
    // ==============================================================================

    final void updateState(int type, int state) {
        switch (type) {
        case 2:
            refreshVoiceState(state);
            break;
        default:
            ErrorHandler.reportUnknownType(type);
            break;
        }
    }

    /**
     * Sets up one package row for a state. Each case sets the visibility of every widget, so no
     * state keeps leftovers from the one before. Click targets are enabled only where onClick
     * expects them, for example the progress bar and step text only while downloading.
     */
    private void applyStateToViews(int state, View packageView, TextView statusText,
            ImageView downloadImage, ImageView upgradeImage, ImageView continueImage,
            ProgressBar downloadProgress, ProgressBar deleteProgress, TextView stepText,
            int progress) {
        switch (state) {
        case STATE_NO_DOWNLOAD:
            packageView.setLongClickable(false);
            statusText.setText(R.string.setting_download_no_text);
            downloadImage.setVisibility(View.VISIBLE);
            continueImage.setVisibility(View.GONE);
            downloadProgress.setVisibility(View.GONE);
            downloadProgress.setClickable(false);
            deleteProgress.setVisibility(View.GONE);
            stepText.setVisibility(View.GONE);
            stepText.setClickable(false);
            stepText.setText("");
            upgradeImage.setVisibility(View.GONE);
            upgradeImage.setClickable(false);
            break;
        case STATE_DOWNLOADING:
            packageView.setLongClickable(false);
            statusText.setText(R.string.setting_download_downloading_text);
            downloadImage.setVisibility(View.GONE);
            continueImage.setVisibility(View.GONE);
            downloadProgress.setVisibility(View.VISIBLE);
            downloadProgress.setClickable(true);
            deleteProgress.setVisibility(View.GONE);
            stepText.setVisibility(View.VISIBLE);
            stepText.setClickable(true);
            // With progressState 42 the step text reads "42%"; at -1 it is empty.
            stepText.setText(progress >= 0 ? progress + "%" : "");
            upgradeImage.setVisibility(View.GONE);
            upgradeImage.setClickable(false);
            break;
        case STATE_PAUSED:
            packageView.setLongClickable(false);
            // The step text is hidden but keeps its last text.
            statusText.setText(R.string.setting_download_pause_text);
            downloadImage.setVisibility(View.GONE);
            continueImage.setVisibility(View.VISIBLE);
            downloadProgress.setVisibility(View.GONE);
            downloadProgress.setClickable(false);
            deleteProgress.setVisibility(View.GONE);
            stepText.setVisibility(View.GONE);
            stepText.setClickable(false);
            upgradeImage.setVisibility(View.GONE);
            upgradeImage.setClickable(false);
            break;
        case STATE_UNZIPPING:
            packageView.setLongClickable(false);
            // Unzipping reuses the downloading status text and progress bar but leaves them
            // non-clickable, so it cannot be paused from this row.
            statusText.setText(R.string.setting_download_downloading_text);
            downloadImage.setVisibility(View.GONE);
            continueImage.setVisibility(View.GONE);
            downloadProgress.setVisibility(View.VISIBLE);
            downloadProgress.setClickable(false);
            deleteProgress.setVisibility(View.GONE);
            stepText.setVisibility(View.VISIBLE);
            stepText.setClickable(false);
            stepText.setText(progress >= 0 ? progress + "%" : "");
            upgradeImage.setVisibility(View.GONE);
            upgradeImage.setClickable(false);
            break;
        case STATE_DELETING:
            packageView.setLongClickable(false);
            statusText.setText(R.string.setting_download_deleteing_text);
            downloadImage.setVisibility(View.GONE);
            continueImage.setVisibility(View.GONE);
            downloadProgress.setVisibility(View.GONE);
            downloadProgress.setClickable(false);
            // Deleting shows a separate progress bar and no percentage.
            deleteProgress.setVisibility(View.VISIBLE);
            stepText.setVisibility(View.GONE);
            stepText.setClickable(false);
            stepText.setText("");
            upgradeImage.setVisibility(View.GONE);
            upgradeImage.setClickable(false);
            break;
        case STATE_OK:
            packageView.setLongClickable(true);
            statusText.setText(R.string.setting_download_ok_text);
            downloadImage.setVisibility(View.GONE);
            continueImage.setVisibility(View.GONE);
            downloadProgress.setVisibility(View.GONE);
            downloadProgress.setClickable(false);
            deleteProgress.setVisibility(View.GONE);
            stepText.setVisibility(View.GONE);
            stepText.setClickable(false);
            stepText.setText("");
            upgradeImage.setVisibility(View.GONE);
            upgradeImage.setClickable(false);
            break;
        case STATE_UPGRADE:
            packageView.setLongClickable(true);
            statusText.setText(R.string.setting_download_upgrade_text);
            downloadImage.setVisibility(View.GONE);
            continueImage.setVisibility(View.GONE);
            downloadProgress.setVisibility(View.GONE);
            downloadProgress.setClickable(false);
            deleteProgress.setVisibility(View.GONE);
            stepText.setVisibility(View.GONE);
            stepText.setClickable(false);
            stepText.setText("");
            upgradeImage.setVisibility(View.VISIBLE);
            upgradeImage.setClickable(true);
            break;
        case STATE_DELETE_FAILED:
            // Leaves every view exactly as it was, and is not reported as unknown.
            break;
        default:
            // Unknown states go to the same reporter used for unknown types and leave every view
            // unchanged.
            ErrorHandler.reportUnknownType(state);
            return;
        }
    }

    private void refreshPathText() {
        // Reads the root from PreferenceHelper rather than AppConfig, so it reflects the last
        // setStoragePath call.
        String pathText = PreferenceHelper.getStoragePath(this);

        // The displayed path is the stored root with ROOT_DIR_PATH appended.
        pathText = String.format(this.getResources().getString(R.string.sdcard_current_path), pathText
                + Constants.ROOT_DIR_PATH);
        sdcardUsageText.setText(pathText);
    }

    private void refreshVoiceState(int state) {
        // Always passes the shared progressState; callers that need a fresh percentage update it
        // first.
        this.applyStateToViews(state, voicePackageView, voiceStatusText, voiceDownloadImage,
                voiceUpgradeImage, voiceContinueImage, voiceDownloadProgress, voiceDeleteProgress,
                voiceStepText, progressState);
    }

    /**
     * Checks in priority order. An active download wins over a delete. A package not installed
     * shows as paused if DownloadManager2 reports a paused download, otherwise as not downloaded.
     * An installed one can be upgraded if a newer version exists or an upgrade is needed. For
     * example, installed with neither condition gives STATE_OK.
     */
    private int getPackageState(int type) {
        if (DownloadManager2.isDownloading(type)) {
            return STATE_DOWNLOADING;
        }

        if (DownloadManager2.isDeleting(type)) {
            return STATE_DELETING;
        }

        if (!DownloadManager2.isInstalled(type)) {
            return DownloadManager2.isPaused(this, type) ? STATE_PAUSED : STATE_NO_DOWNLOAD;
        }

        if (DownloadManager2.hasNewerVersion(this, type) || DownloadManager2.needsUpgrade(this, type)) {
            return STATE_UPGRADE;
        }

        return STATE_OK;
    }

    // ==============================================================================
    // ================ Delete
    // ==============================================================================

    /**
     * 长按时操作的监听器
     */
    private class DeleteLongClickListener implements View.OnLongClickListener {

        @Override
        public boolean onLongClick(View v) {
            // Returns true even for other views, consuming the long press so no normal click
            // follows it.
            if (v.equals(voicePackageView)) {
                showDeleteConfirm(R.string.delete_voice_prompt, 2);
            }
            return true;
        }
    }

    /**
     * Deletion starts only through ConfirmDeleteListener after the user says yes;
     * CancelDownloadListener handles the no button.
     */
    private void showDeleteConfirm(int msgId, int type) {
        ConfirmDialog confirmDialog = new ConfirmDialog(this);
        confirmDialog.setMessage(msgId);
        confirmDialog.setNegativeText(R.string.no);
        confirmDialog.setPositiveText(R.string.yes);
        confirmDialog.setNegativeListener(new CancelDownloadListener(this, confirmDialog));
        confirmDialog.setPositiveListener(new ConfirmDeleteListener(this, type, confirmDialog));
        confirmDialog.show();
    }

    // ==============================================================================
    // ================ Broadcast
    // ==============================================================================

    private class DownloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each branch reads the type extra with a default of 0, which updateState reports as
            // unknown. Branches that carry progress update progressState before calling
            // updateState, so the redraw shows the new value.
            String action = intent.getAction();
            if (action.equals(Constants.ACTION_DOWNLOAD_START)) {
                int downloadType = intent.getIntExtra(Constants.PARAM_DOWNLOAD_TYPE, 0);
                DownloadActivity.this.setDownloadProgress(downloadType, 0);
                DownloadActivity.this.updateState(downloadType, STATE_DOWNLOADING);
            } else if (action.equals(Constants.ACTION_DOWNLOAD_STEP)) {
                int downloadType = intent.getIntExtra(Constants.PARAM_DOWNLOAD_TYPE, 0);
                int step = intent.getIntExtra(Constants.PARAM_DOWNLOAD_STEP, 0);
                DownloadActivity.this.setDownloadProgress(downloadType, step);
                DownloadActivity.this.updateState(downloadType, STATE_DOWNLOADING);
            } else if (action.equals(Constants.ACTION_DOWNLOAD_FINISHED)) {
                int downloadType = intent.getIntExtra(Constants.PARAM_DOWNLOAD_TYPE, 0);

                boolean result = intent.getBooleanExtra(Constants.PARAM_DOWNLOAD_RESULT, false);
                int progress;
                int uiState;
                // A finished download keeps the row in the downloading state at full progress;
                // STATE_OK comes only from a successful unzip finish. A failed download clears the
                // percentage and shows the row as paused, so the user can continue it.
                if (result) {
                    progress = Constants.MAX_PROGRESS;
                    uiState = STATE_DOWNLOADING;
                    DownloadActivity.this.setDownloadProgress(downloadType, progress);
                } else {
                    progress = 0;
                    uiState = STATE_PAUSED;
                    DownloadActivity.this.resetDownloadProgress(downloadType);
                }
                DownloadActivity.this.updateState(downloadType, uiState);
            } else if (action.equals(Constants.ACTION_UNZIP_START)) {
                int unzipType = intent.getIntExtra(Constants.PARAM_UNZIP_TYPE, 0);
                DownloadActivity.this.setUnzipProgress(unzipType, 0);
                DownloadActivity.this.updateState(unzipType, STATE_UNZIPPING);
            } else if (action.equals(Constants.ACTION_UNZIP_STEP)) {
                int unzipType = intent.getIntExtra(Constants.PARAM_UNZIP_TYPE, 0);
                int step = intent.getIntExtra(Constants.PARAM_UNZIP_STEP, 0);
                DownloadActivity.this.setUnzipProgress(unzipType, step);
                DownloadActivity.this.updateState(unzipType, STATE_UNZIPPING);
            } else if (action.equals(Constants.ACTION_UNZIP_FINISHED)) {
                int unzipType = intent.getIntExtra(Constants.PARAM_UNZIP_TYPE, 0);

                boolean result = intent.getBooleanExtra(Constants.PARAM_UNZIP_RESULT, false);
                int progress = 0;
                int state = STATE_PAUSED;
                // On success the unzip percentage is set to the maximum and the row becomes OK. On
                // failure the percentage is cleared and the row falls back to paused, which offers
                // continue.
                if (result) {
                    progress = Constants.MAX_PROGRESS;
                    state = STATE_OK;
                    DownloadActivity.this.setUnzipProgress(unzipType, progress);
                } else {
                    progress = 0;
                    state = STATE_PAUSED;
                    DownloadActivity.this.resetUnzipProgress(unzipType);
                }
                DownloadActivity.this.updateState(unzipType, state);
            } else if (action.equals(Constants.ACTION_DELETE_START)) {
                int deleteType = intent.getIntExtra(Constants.PARAM_DELETE_TYPE, 0);
                // Delete broadcasts carry no progress; the row just switches to the deleting bar.
                DownloadActivity.this.updateState(deleteType, STATE_DELETING);
            } else if (action.equals(Constants.ACTION_DELETE_FINISHED)) {
                int deleteType = intent.getIntExtra(Constants.PARAM_DELETE_TYPE, 0);

                boolean result = intent.getBooleanExtra(Constants.PARAM_DELETE_RESULT, false);
                if (result) {
                    // A successful delete sets the row to not downloaded directly, without asking
                    // DownloadManager2.
                    DownloadActivity.this.updateState(deleteType, STATE_NO_DOWNLOAD);
                } else {
                    // After a failed delete the row shows the package's state as it now is.
                    DownloadActivity.this.updateState(deleteType, DownloadActivity.this.getPackageState(deleteType));
                }
            } else if (action.equals(Constants.ACTION_DOWNLOAD_PAUSE)) {
                int downloadType = intent.getIntExtra(Constants.PARAM_DOWNLOAD_TYPE, 0);
                // progressState is not reset on pause, so a continued download first shows the
                // last percentage.
                DownloadActivity.this.updateState(downloadType, STATE_PAUSED);
            }
        }

    }

}
