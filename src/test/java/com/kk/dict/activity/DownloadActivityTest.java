package com.kk.dict.activity;

import static com.kk.dict.activity.StartTestSupport.texts;
import static com.kk.dict.activity.StartTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.view.View;
import android.widget.ListView;

import com.kk.dict.studym.R;
import com.kk.dict.studym.provider.PreferenceHelper;
import com.kk.dict.utils.AppConfig;
import com.kk.dict.utils.Constants;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;

/** The voice package page. */
@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest {
    static final int[] PARTS = { R.id.image_download_voice, R.id.progress_download_voice, R.id.progress_delete_voice,
            R.id.image_continue_voice, R.id.image_upgrade_voice };

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    Context app = RuntimeEnvironment.getApplication();
    File storage;
    DownloadActivity activity;

    @Before
    public void setUp() throws Exception {
        AppConfig.application = RuntimeEnvironment.getApplication();
        storage = folder.newFolder("a");
        PreferenceHelper.setStoragePath(app, storage.getPath());
        StartTestSupport.resetData(new File(storage, "kkdict_studym"));
        ShadowStatFs.registerStats(storage, 1 << 20, 1 << 18, 1 << 18);
    }

    void open() {
        activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
    }

    /** The row's texts and the names of its visible buttons and bars. */
    String row() {
        View row = activity.findViewById(R.id.package_voice);
        String shown = texts(row).toString();
        for (int id : PARTS) {
            if (row.findViewById(id).getVisibility() == View.VISIBLE) {
                shown += " " + activity.getResources().getResourceEntryName(id);
            }
        }
        return shown;
    }

    void send(String action, String typeKey, String key, Object value) {
        Intent intent = new Intent(action).putExtra(typeKey, 2);
        if (value instanceof Integer) {
            intent.putExtra(key, (Integer) value);
        } else if (value != null) {
            intent.putExtra(key, (Boolean) value);
        }
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    void addStorage(String id, File path) {
        shadowOf((StorageManager) app.getSystemService(Context.STORAGE_SERVICE)).addStorageVolume(
                new StorageVolumeBuilder(id, path, id, UserHandle.getUserHandleForUid(0), Environment.MEDIA_MOUNTED).build());
    }

    void tap(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    @Test
    public void rowFollowsTheBroadcasts() {
        open();
        assertEquals("[语音包, 未下载] image_download_voice", row());
        send(Constants.ACTION_DOWNLOAD_STEP, Constants.PARAM_DOWNLOAD_TYPE, Constants.PARAM_DOWNLOAD_STEP, 50);
        assertEquals("[语音包, 正在下载, 40%] progress_download_voice", row());
        send(Constants.ACTION_DOWNLOAD_PAUSE, Constants.PARAM_DOWNLOAD_TYPE, null, null);
        assertEquals("[语音包, 已暂停] image_continue_voice", row());
        send(Constants.ACTION_UNZIP_STEP, Constants.PARAM_UNZIP_TYPE, Constants.PARAM_UNZIP_STEP, 50);
        assertEquals("[语音包, 正在下载, 90%] progress_download_voice", row());
        send(Constants.ACTION_UNZIP_FINISHED, Constants.PARAM_UNZIP_TYPE, Constants.PARAM_UNZIP_RESULT, true);
        assertEquals("[语音包, 已下载]", row());
        send(Constants.ACTION_DELETE_START, Constants.PARAM_DELETE_TYPE, null, null);
        assertEquals("[语音包, 正在删除] progress_delete_voice", row());
        send(Constants.ACTION_DELETE_FINISHED, Constants.PARAM_DELETE_TYPE, Constants.PARAM_DELETE_RESULT, false);
        assertEquals("[语音包, 正在删除] progress_delete_voice", row());
        send(Constants.ACTION_DELETE_FINISHED, Constants.PARAM_DELETE_TYPE, Constants.PARAM_DELETE_RESULT, true);
        assertEquals("[语音包, 未下载] image_download_voice", row());
    }

    @Test
    public void autoDownloadSwitchIsSaved() {
        open();
        activity.findViewById(R.id.toggle_download_auto).performClick();
        assertTrue(PreferenceHelper.isAutoDownload(app));
        open();
        activity.findViewById(R.id.toggle_download_auto).performClick();
        assertEquals(false, PreferenceHelper.isAutoDownload(app));
    }

    @Test
    public void storageChooserMovesThePackageFolder() throws Exception {
        open();
        assertEquals("当前路径：" + storage + "/kkdict_studym/", ((android.widget.TextView) activity
                .findViewById(R.id.text_sdcard_usage)).getText().toString());
        addStorage("a", storage);
        activity.findViewById(R.id.relative_download_path).performClick();
        assertEquals("只找到一个存储位置，无法切换", ShadowToast.getTextOfLatestToast());

        final File other = folder.newFolder("b");
        addStorage("b", other);
        new File(storage, "kkdict_studym/voice").mkdirs();
        assertTrue(new File(storage, "kkdict_studym/voice/tian1.mp3").createNewFile());
        activity.findViewById(R.id.relative_download_path).performClick();
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.package_chooser_list);
        assertEquals(storage.getPath(), list.getItemAtPosition(list.getCheckedItemPosition()));
        // the target has too little room (64 MB beyond the package)
        ShadowStatFs.registerStats(other, 1 << 20, 1 << 14, 1 << 14);
        shadowOf(list).performItemClick(1);
        tap(R.id.confirm_dialog_positive);
        waitFor(() -> "目标位置空间不足，无法移动".equals(ShadowToast.getTextOfLatestToast()));
        ShadowStatFs.registerStats(other, 1 << 20, 1 << 18, 1 << 18);
        activity.findViewById(R.id.relative_download_path).performClick();
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.package_chooser_list)).performItemClick(1);
        tap(R.id.confirm_dialog_positive);
        waitFor(() -> other.getPath().equals(PreferenceHelper.getStoragePath(app)));
        assertTrue(new File(other, "kkdict_studym/voice/tian1.mp3").exists());
        assertEquals(false, new File(storage, "kkdict_studym").exists());
        assertEquals(Constants.ACTION_SELF_RESTART, shadowOf(activity.getApplication()).getBroadcastIntents()
                .get(shadowOf(activity.getApplication()).getBroadcastIntents().size() - 1).getAction());
        assertEquals("当前路径：" + other + "/kkdict_studym/", ((android.widget.TextView) activity
                .findViewById(R.id.text_sdcard_usage)).getText().toString());
    }
}
