/*
 * Tests WorkService in Robolectric, with a temporary data folder and the stub server as the HTTP
 * proxy. Creating the service runs a daily report whose events are logged, and events counts them
 * by name. send delivers each broadcast at once by idling the main looper. The broadcasts drive
 * toasts, the foreground notification on self-restart, queueing with the system DownloadManager,
 * and opening finished files. The last test advances looper time an hour at a time to fire the
 * service's timer, and switches the network type between runs, using the server's request count to
 * tell a list read from a download.
 */
package com.kk.dict.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;

import com.kk.dict.data.DatabaseHelper;
import com.kk.dict.download.BroadcastLog;
import com.kk.dict.download.DownloadManager2;
import com.kk.dict.studym.R;
import com.kk.dict.studym.provider.PackageProvider;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WorkServiceTest {

    /**
     * Installing and enabling this package, then disabling it, switches the file download between
     * DownloadManager queueing and opening the URL.
     */
    private static final String PROVIDER = "com.android.providers.downloads";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        DatabaseHelper.close();
        // Each test gets its own empty data folder at the temporary root.
        AppConfig.dataDir = tmp.getRoot().getPath() + "/";
        server = new StubServer(new File("stubs/server"));
        server.start();
        server.useAsProxy();
    }

    @After
    public void tearDown() {
        server.stop();
        DatabaseHelper.close();
    }

    @Test
    public void missingPackageIsReportedAndDailyReportRunsOncePerDay() {
        // The saved record says voice is fully downloaded and ready, while no voice files exist in
        // the new data folder.
        PackageProvider.PackageRecord record = new PackageProvider.PackageRecord();
        record.name = "voice";
        record.downloaded = 5;
        record.total = 5;
        record.ready = true;
        PackageProvider.save(app, record);

        // create then destroy is enough to report the missing package once and to run the daily
        // report.
        Robolectric.buildService(WorkService.class).create().destroy();
        assertEquals(1, events("local_package_missing3"));
        assertEquals(1, events("package_channel"));

        // A second create on the same day leaves the daily report count at 1.
        Robolectric.buildService(WorkService.class).create().destroy();
        assertEquals(1, events("package_channel"));

        // Moving the stored report time two days back makes the next create count as a new day, so
        // the report runs again.
        app.getSharedPreferences("daily_things", Context.MODE_PRIVATE).edit()
                .putLong("time", System.currentTimeMillis() - 2 * 24 * 3600 * 1000L).commit();
        Robolectric.buildService(WorkService.class).create().destroy();
        assertEquals(2, events("package_channel"));
    }

    @Test
    public void unzipRegistryToastsAndRestartRegistryGoesForeground() {
        ServiceController<WorkService> service = Robolectric.buildService(WorkService.class).create();
        // A successful foreground unzip of package type 2 shows the voice finished toast.
        send(new Intent(Constants.ACTION_UNZIP_FINISHED).putExtra(Constants.PARAM_UNZIP_RESULT, true)
                .putExtra(Constants.PARAM_UNZIP_BACKGROUND, false).putExtra(Constants.PARAM_UNZIP_TYPE, 2));
        assertEquals(app.getString(R.string.voice_download_finish), ShadowToast.getTextOfLatestToast());
        // The same broadcast with the upgrade extra switches to the upgrade toast.
        send(new Intent(Constants.ACTION_UNZIP_FINISHED).putExtra(Constants.PARAM_UNZIP_RESULT, true)
                .putExtra(Constants.PARAM_UNZIP_BACKGROUND, false).putExtra(Constants.PARAM_UNZIP_TYPE, 2)
                .putExtra(Constants.PARAM_UNZIP_UPGRADE, true));
        assertEquals(app.getString(R.string.voice_upgrade_finish), ShadowToast.getTextOfLatestToast());
        // A delete finished broadcast without any extras still shows the success toast.
        send(new Intent(Constants.ACTION_DELETE_FINISHED));
        assertEquals(app.getString(R.string.package_delete_succ), ShadowToast.getTextOfLatestToast());

        // Only the due work runs: the exit queued one second later never does.
        send(new Intent(Constants.ACTION_SELF_RESTART));
        // After the restart broadcast, the service has gone foreground with this notification.
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        // Android 8.0 and later reject a foreground notification with no icon or channel.
        assertNotNull(notification.getSmallIcon());
        assertNotNull(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotificationChannel(notification.getChannelId()));
    }

    @Test
    public void downloadRegistryQueuesAndOpensOrOpensTheUrl() {
        PackageInfo provider = new PackageInfo();
        provider.packageName = PROVIDER;
        shadowOf(app.getPackageManager()).installPackage(provider);
        // With the download provider present and enabled, file URLs are queued with
        // DownloadManager.
        app.getPackageManager().setApplicationEnabledSetting(PROVIDER, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0);
        Robolectric.buildService(WorkService.class).create();

        send(new Intent(Constants.ACTION_DOWNLOAD_FILE).putExtra(Constants.PARAM_DOWNLOAD_URL, "http://apps.example/a.apk"));
        send(new Intent(Constants.ACTION_DOWNLOAD_FILE).putExtra(Constants.PARAM_DOWNLOAD_URL, "http://apps.example/c.apk"));
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // Both queued requests are listed, and the first row belongs to a.apk.
        Cursor cursor = manager.query(new DownloadManager.Query());
        assertEquals(2, cursor.getCount());
        cursor.moveToFirst();
        DownloadManager.Request request = shadowOf(manager).getRequest(cursor.getLong(
                cursor.getColumnIndex(DownloadManager.COLUMN_ID)));
        cursor.moveToNext();
        DownloadManager.Request running = shadowOf(manager).getRequest(cursor.getLong(
                cursor.getColumnIndex(DownloadManager.COLUMN_ID)));
        assertEquals(Uri.parse("http://apps.example/a.apk"), shadowOf(request).getUri());
        // One download is finished and the other is still running when the completion broadcast
        // arrives.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        shadowOf(running).setStatus(DownloadManager.STATUS_RUNNING);
        send(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The finished file is opened with ACTION_VIEW on a file URI.
        assertEquals("file", opened.getData().getScheme());
        // The download still running when the first one finished is opened once it finishes too.
        assertNull(shadowOf(app).getNextStartedActivity());
        // Once the second download is marked finished, a second completion broadcast opens it.
        shadowOf(running).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        send(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        assertNotNull(shadowOf(app).getNextStartedActivity());

        // With the provider disabled, the URL itself is opened for viewing and nothing new is
        // queued, so the request count stays at 2.
        app.getPackageManager().setApplicationEnabledSetting(PROVIDER, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        send(new Intent(Constants.ACTION_DOWNLOAD_FILE).putExtra(Constants.PARAM_DOWNLOAD_URL, "http://apps.example/b.apk"));
        assertEquals(Uri.parse("http://apps.example/b.apk"), shadowOf(app).getNextStartedActivity().getData());
        assertEquals(2, shadowOf(manager).getRequestCount());
    }

    @Test
    public void autoDownloadRunsInTheBackgroundOnlyWhenOnAndNotMobile() throws Exception {
        // Only download start and unzip finished are recorded, so any download start shows the
        // package was fetched.
        BroadcastLog log = BroadcastLog.listen(app, Constants.ACTION_DOWNLOAD_START, Constants.ACTION_UNZIP_FINISHED);
        // Setting off, wifi: the daily report's bootstrap reads the package list only.
        network(ConnectivityManager.TYPE_WIFI);
        Robolectric.buildService(WorkService.class).create();
        // One request, and no download start, means the list was read but nothing was fetched.
        awaitRequests(1);
        assertEquals(0, log.intents.size());

        // Setting on, mobile network: the timer's next bootstrap reads the list only.
        PreferenceHelper.setAutoDownload(app, true);
        network(ConnectivityManager.TYPE_MOBILE);
        // An hour of looper time is enough to reach the timer's next run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        awaitRequests(2);
        assertEquals(0, log.intents.size());

        // Setting on, wifi: the next one downloads the package.
        network(ConnectivityManager.TYPE_WIFI);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        Intent finished = log.await(Constants.ACTION_UNZIP_FINISHED);
        // Both the download start and the unzip finished broadcast carry the background flag.
        assertTrue(log.intents.get(0).getBooleanExtra(Constants.PARAM_DOWNLOAD_BACKGROUND, false));
        assertTrue(finished.getBooleanExtra(Constants.PARAM_UNZIP_BACKGROUND, false));
        assertTrue(DownloadManager2.isInstalled(2));
    }

    private void network(int type) {
        // Sets the active network to connected with the given type, such as Wi-Fi or mobile.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                        NetworkInfo.State.CONNECTED));
    }

    /** Waits until the server has answered n requests, then a little longer for any that follow. */
    private void awaitRequests(int n) throws InterruptedException {
        // Polls for up to about five seconds. The extra 300 ms and the idle afterwards give a late
        // request the chance to push the count past n and fail the equality check.
        for (int i = 0; i < 500 && server.requestCount() < n; i++) {
            Thread.sleep(10);
        }
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(n, server.requestCount());
    }

    private void send(Intent intent) {
        app.sendBroadcast(intent);
        // Idling runs the registered receivers, so their effects are visible as soon as send
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int events(String event) {
        int count = 0;
        // The trailing space in the prefix stops a name from also counting longer event names that
        // begin with it.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobclickAgent")) {
            if (item.msg.startsWith("event " + event + " ")) {
                count++;
            }
        }
        return count;
    }
}
