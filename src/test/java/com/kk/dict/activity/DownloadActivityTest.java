/*
 * Robolectric tests drive the voice package row of DownloadActivity through download, pause,
 * upgrade, delete, broadcast-driven state changes, the auto-download switch and moving the data
 * folder between storage volumes. Each test gets a fresh temporary storage folder whose
 * kkdict_studym subfolder is the data directory, and a StubServer started in setUp answers the
 * app's requests. row() renders the row as its visible texts plus the resource names of its
 * visible buttons and bars, so most assertions compare one string. tearDown waits for any download
 * or delete of package type 2 to end before stopping the server.
 */
package com.kk.dict.activity;

import static com.kk.dict.activity.StartTestSupport.texts;
import static com.kk.dict.activity.StartTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.dict.download.DownloadManager2;
import com.kk.dict.studym.R;
import com.kk.dict.studym.provider.PackageProvider;
import com.kk.dict.studym.provider.PackageProvider.PackageRecord;
import com.kk.dict.studym.provider.PreferenceHelper;
import com.kk.dict.utils.AppConfig;
import com.kk.dict.utils.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;

import stubserver.StubServer;

/** The voice package page. */
@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest {
    /**
     * row() checks these in this order, so the names of visible parts are appended in this order
     * after the texts.
     */
    static final int[] PARTS = { R.id.image_download_voice, R.id.progress_download_voice, R.id.progress_delete_voice,
            R.id.image_continue_voice, R.id.image_upgrade_voice };

    /**
     * Each is a full row() result: the texts list's toString, then a space and each visible part's
     * name; READY has no visible part, so nothing follows the list.
     */
    static final String NONE = "[语音包, 未下载] image_download_voice", READY = "[语音包, 已下载]";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    Context app = RuntimeEnvironment.getApplication();
    File storage;
    DownloadActivity activity;
    StubServer server;

    @Before
    public void setUp() throws Exception {
        storage = folder.newFolder("a");
        // The preference points at folder a, and resetData makes a/kkdict_studym the data
        // directory, which is the path the storage test later expects on screen.
        PreferenceHelper.setStoragePath(app, storage.getPath());
        StartTestSupport.resetData(new File(storage, "kkdict_studym"));
        // ShadowStatFs counts 4096-byte blocks, so 1<<18 available blocks give the storage 1 GiB
        // of room.
        ShadowStatFs.registerStats(storage, 1 << 20, 1 << 18, 1 << 18);
        server = serve();
    }

    void open() {
        // Builds a new activity on each call, so a second open() reads saved state afresh.
        activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
    }

    /** The row's texts and the names of its visible buttons and bars. */
    String row() {
        View row = activity.findViewById(R.id.package_voice);
        // texts() skips hidden views, so a label that is not VISIBLE drops out of the list.
        String shown = texts(row).toString();
        for (int id : PARTS) {
            if (row.findViewById(id).getVisibility() == View.VISIBLE) {
                shown += " " + activity.getResources().getResourceEntryName(id);
            }
        }
        return shown;
    }

    void send(String action, String typeKey, String key, Object value) {
        // The type extra is always 2, the same package id tearDown waits on; an Integer value
        // becomes an int extra, a Boolean a boolean one, and null adds no value extra at all.
        Intent intent = new Intent(action).putExtra(typeKey, 2);
        if (value instanceof Integer) {
            intent.putExtra(key, (Integer) value);
        } else if (value != null) {
            intent.putExtra(key, (Boolean) value);
        }
        app.sendBroadcast(intent);
        // Idling the main looper delivers the broadcast to the activity's receiver before the
        // caller reads the row.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void addStorage(String id, File path) {
        // Registers a mounted volume with the shadow StorageManager; the storage test adds folder
        // a first, then b, and the chooser lists what is registered.
        shadowOf((StorageManager) app.getSystemService(Context.STORAGE_SERVICE)).addStorageVolume(
                new StorageVolumeBuilder(id, path, id, UserHandle.getUserHandleForUid(0), Environment.MEDIA_MOUNTED).build());
    }

    static void tap(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    /** The message of the confirm dialog on show, or "". */
    static String prompt() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog stays the last one shown even after it closes, so isShowing tells an
        // open prompt from a dismissed one.
        return dialog.isShowing() ? ((TextView) dialog.findViewById(R.id.confirm_dialog_message)).getText().toString() : "";
    }

    static void network(int type) {
        // A negative type clears the active network; any other builds a connected NetworkInfo of
        // that type. Before the first call the default network makes a download ask for
        // mobile-data consent, as the first test shows.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        type, 0, true, NetworkInfo.State.CONNECTED));
    }

    static StubServer serve() throws Exception {
        // Serves the files under stubs/server and is installed as the proxy, so downloads reach it
        // instead of the real network.
        StubServer server = new StubServer(new File("stubs/server"));
        server.start();
        server.useAsProxy();
        return server;
    }

    @After
    public void tearDown() throws Exception {
        // Download or delete work for type 2 runs in the background, so it must finish before the
        // server goes away.
        waitFor(() -> !DownloadManager2.isDownloading(2) && !DownloadManager2.isDeleting(2));
        server.stop();
    }

    /** Taps the chooser's row (none for -1) and returns its list. */
    ListView choose(int position) {
        // Position -1 only returns the list, letting the caller read the checked row without
        // changing the choice.
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.package_chooser_list);
        if (position >= 0) {
            shadowOf(list).performItemClick(position);
        }
        return list;
    }

    void click(int id) {
        activity.findViewById(id).performClick();
    }

    void waitRow(String expected) throws Exception {
        waitFor(() -> row().equals(expected));
    }

    void install(int version) throws Exception {
        PackageRecord record = new PackageRecord();
        record.name = Constants.VOICE_KEY;
        record.ready = true;
        record.version = version;
        PackageProvider.save(app, record);
        // Besides the ready record, a voice folder with one file is made on disk, so the delete
        // test can see that folder removed.
        new File(AppConfig.dataDir, "voice").mkdirs();
        new File(AppConfig.dataDir, "voice/tian1.mp3").createNewFile();
    }

    @Test
    public void downloadAsksOnMobileToastsWithoutNetworkAndRunsToReadyOnWifi() throws Exception {
        open();
        click(R.id.image_download_voice);
        // With the default network the first tap only asks; the negative button then closes the
        // dialog and leaves the row at NONE.
        assertEquals(app.getString(R.string.mobiledata_download_voice_package), prompt());
        tap(R.id.confirm_dialog_negative);
        assertEquals("", prompt());
        assertEquals(NONE, row());
        network(-1);
        click(R.id.image_download_voice);
        assertEquals("网络未连接，无法下载语音包", ShadowToast.getTextOfLatestToast());
        // No request reached the server, so a missing network stops the download before any fetch.
        assertEquals(0, server.requestCount());
        network(ConnectivityManager.TYPE_WIFI);
        click(R.id.image_download_voice);
        waitRow(READY);
        // The file exists only after the served package was fetched and unpacked into the data
        // directory.
        assertTrue(new File(AppConfig.dataDir, "voice/zhong1.mp3").exists());
    }

    @Test
    public void pauseThenContinue() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        open();
        click(R.id.image_download_voice);
        // Tapping the progress bar while downloading pauses it, leaving only the continue button.
        click(R.id.progress_download_voice);
        waitRow("[语音包, 已暂停] image_continue_voice");
        click(R.id.image_continue_voice);
        waitRow(READY);
    }

    @Test
    public void upgradeIsOfferedAndRuns() throws Exception {
        install(0);
        open();
        // install(0) records version 0, which the page offers to upgrade; after confirming, the
        // saved record holds version 1.
        assertEquals("[语音包, 有新版本] image_upgrade_voice", row());
        click(R.id.image_upgrade_voice);
        tap(R.id.confirm_dialog_positive);
        waitRow(READY);
        assertEquals(1, PackageProvider.getRecord(app, Constants.VOICE_KEY).version);
    }

    @Test
    public void longPressDeletesAReadyPackage() throws Exception {
        install(1);
        open();
        assertEquals(READY, row());
        // A long press on a ready row asks to delete; confirming removes the whole voice folder
        // that install made.
        activity.findViewById(R.id.package_voice).performLongClick();
        tap(R.id.confirm_dialog_positive);
        waitRow(NONE);
        assertFalse(new File(AppConfig.dataDir, "voice").exists());
    }

    @Test
    public void rowFollowsTheBroadcasts() {
        open();
        assertEquals(NONE, row());
        send(Constants.ACTION_DOWNLOAD_STEP, Constants.PARAM_DOWNLOAD_TYPE, Constants.PARAM_DOWNLOAD_STEP, 50);
        // Step 50 shows 40% and unzip step 50 below shows 90%, so the row maps each raw step into
        // its own share of the bar.
        assertEquals("[语音包, 正在下载, 40%] progress_download_voice", row());
        send(Constants.ACTION_DOWNLOAD_PAUSE, Constants.PARAM_DOWNLOAD_TYPE, null, null);
        assertEquals("[语音包, 已暂停] image_continue_voice", row());
        send(Constants.ACTION_UNZIP_STEP, Constants.PARAM_UNZIP_TYPE, Constants.PARAM_UNZIP_STEP, 50);
        assertEquals("[语音包, 正在下载, 90%] progress_download_voice", row());
        send(Constants.ACTION_UNZIP_FINISHED, Constants.PARAM_UNZIP_TYPE, Constants.PARAM_UNZIP_RESULT, true);
        assertEquals(READY, row());
        send(Constants.ACTION_DELETE_START, Constants.PARAM_DELETE_TYPE, null, null);
        assertEquals("[语音包, 正在删除] progress_delete_voice", row());
        send(Constants.ACTION_DELETE_FINISHED, Constants.PARAM_DELETE_TYPE, Constants.PARAM_DELETE_RESULT, false);
        assertEquals(NONE, row()); // the package's state as it now is (not installed here)
        send(Constants.ACTION_DELETE_FINISHED, Constants.PARAM_DELETE_TYPE, Constants.PARAM_DELETE_RESULT, true);
        // A successful delete also leaves the row at NONE.
        assertEquals(NONE, row());
    }

    @Test
    public void autoDownloadSwitchIsSaved() {
        open();
        activity.findViewById(R.id.toggle_download_auto).performClick();
        assertTrue(PreferenceHelper.isAutoDownload(app));
        // The second open() builds a new activity, so its click turning the switch off proves the
        // saved on state was read back.
        open();
        activity.findViewById(R.id.toggle_download_auto).performClick();
        assertFalse(PreferenceHelper.isAutoDownload(app));
    }

    @Test
    public void storageChooserMovesThePackageFolder() throws Exception {
        open();
        // The label is the storage folder plus kkdict_studym, as resetData set up.
        assertEquals("当前路径：" + storage + "/kkdict_studym/", ((TextView) activity
                .findViewById(R.id.text_sdcard_usage)).getText().toString());
        addStorage("a", storage);
        click(R.id.relative_download_path);
        // With only volume a registered, the chooser refuses to open and toasts instead.
        assertEquals("只找到一个存储位置，无法切换", ShadowToast.getTextOfLatestToast());

        File other = folder.newFolder("b");
        addStorage("b", other);
        network(ConnectivityManager.TYPE_WIFI);
        click(R.id.relative_download_path);
        click(R.id.image_download_voice);
        // The download starts while the chooser is open; picking row 1 then is refused because a
        // download runs.
        choose(1);
        assertEquals("正在下载或删除数据，请完成后再移动", ShadowToast.getTextOfLatestToast());
        waitRow(READY);
        click(R.id.relative_download_path);
        ListView list = choose(-1);
        // A freshly opened chooser checks the row of the current storage path.
        assertEquals(storage.getPath(), list.getItemAtPosition(list.getCheckedItemPosition()));
        // the target has too little room (64 MB beyond the package)
        ShadowStatFs.registerStats(other, 1 << 20, 1 << 14, 1 << 14);
        choose(1);
        tap(R.id.confirm_dialog_positive);
        // The move runs in the background, so the low-space toast is awaited rather than asserted
        // at once.
        waitFor(() -> "目标位置空间不足，无法移动".equals(ShadowToast.getTextOfLatestToast()));
        // Back to 1 GiB of room, so the next attempt can succeed.
        ShadowStatFs.registerStats(other, 1 << 20, 1 << 18, 1 << 18);
        click(R.id.relative_download_path);
        choose(1);
        tap(R.id.confirm_dialog_positive);
        // The preference changes only once the move completes; then the file sits under b, a's
        // data folder is gone, the last broadcast asks for a restart and the label shows b.
        waitFor(() -> other.getPath().equals(PreferenceHelper.getStoragePath(app)));
        assertTrue(new File(other, "kkdict_studym/voice/zhong1.mp3").exists());
        assertFalse(new File(storage, "kkdict_studym").exists());
        assertEquals(Constants.ACTION_SELF_RESTART, shadowOf(activity.getApplication()).getBroadcastIntents()
                .get(shadowOf(activity.getApplication()).getBroadcastIntents().size() - 1).getAction());
        assertEquals("当前路径：" + other + "/kkdict_studym/", ((TextView) activity
                .findViewById(R.id.text_sdcard_usage)).getText().toString());
    }
}
