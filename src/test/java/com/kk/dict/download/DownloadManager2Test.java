/*
 * Runs DownloadManager2's download, unzip, version check, pause and delete against a StubServer
 * acting as the HTTP proxy, with the data folder in a per-test temporary folder. Progress is seen
 * through BroadcastLog, which records each download, unzip and delete broadcast as the main looper
 * delivers it. serve swaps the running server for one rooted at another folder, so a test can
 * change the package list or the zip between steps. root builds such a folder, holding one list
 * line and optionally the zip bytes. Package type 2 is the voice package in every test.
 */
package com.kk.dict.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.kk.dict.data.DatabaseHelper;
import com.kk.dict.studym.provider.PackageProvider;
import com.kk.dict.utils.AppConfig;
import com.kk.dict.utils.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadManager2Test {

    /**
     * The server serves files laid out by host and path, so root stores this zip under
     * zidian.dict.example/client/packages/voice.zip.
     */
    private static final String ZIP_URL = "http://zidian.dict.example/client/packages/voice.zip";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;
    private BroadcastLog log;

    @Before
    public void setUp() throws Exception {
        // Closes the shared DatabaseHelper so that no database from an earlier data folder stays
        // open once dataDir changes.
        DatabaseHelper.close();
        AppConfig.dataDir = tmp.newFolder("data").getPath() + "/";
        // Each test starts from the stub root that holds the real package and list.
        serve(new File("stubs/server"));
        // All nine progress actions are recorded, so the order checks can see every stage.
        log = BroadcastLog.listen(context, Constants.ACTION_DOWNLOAD_START, Constants.ACTION_DOWNLOAD_STEP,
                Constants.ACTION_DOWNLOAD_FINISHED, Constants.ACTION_DOWNLOAD_PAUSE, Constants.ACTION_UNZIP_START,
                Constants.ACTION_UNZIP_STEP, Constants.ACTION_UNZIP_FINISHED, Constants.ACTION_DELETE_START,
                Constants.ACTION_DELETE_FINISHED);
    }

    @After
    public void tearDown() {
        server.stop();
        DatabaseHelper.close();
    }

    @Test
    public void downloadsUnzipsFindsNewerVersionAndDeletes() throws Exception {
        DownloadManager2.download(context, 2, false);
        Intent finished = log.await(Constants.ACTION_UNZIP_FINISHED);
        assertTrue(finished.getBooleanExtra(Constants.PARAM_UNZIP_RESULT, false));
        assertFalse(finished.getBooleanExtra(Constants.PARAM_UNZIP_BACKGROUND, true));
        // Collapses runs of the same action into one. For example, start, step, step, finished
        // becomes start, step, finished, so the sequence can be compared without counting step
        // broadcasts.
        List<String> order = new ArrayList<String>();
        for (String action : log.actions()) {
            if (order.isEmpty() || !order.get(order.size() - 1).equals(action)) {
                order.add(action);
            }
        }
        assertEquals(Arrays.asList("download_start", "download_step", "download_finished", "unzip_start",
                "unzip_step", "unzip_finished"), order);
        // Unzip progress always comes in tens up to 100. Download steps depend on how the bytes
        // arrive, so only the first value below 100 and the last value of 100 are checked.
        assertEquals("[10, 20, 30, 40, 50, 60, 70, 80, 90, 100]", steps(Constants.PARAM_UNZIP_STEP).toString());
        List<Integer> downloadSteps = steps(Constants.PARAM_DOWNLOAD_STEP);
        assertEquals(100, (int) downloadSteps.get(downloadSteps.size() - 1));
        assertTrue(downloadSteps.get(0) < 100);
        assertTrue(new File(AppConfig.dataDir + "voice/zhong1.mp3").isFile());
        assertTrue(DownloadManager2.isInstalled(2));
        assertTrue(PackageProvider.getRecord(context, "voice").ready);
        // Just after installing from the current list, no newer version is known.
        assertFalse(DownloadManager2.hasNewerVersion(context, 2));

        // A list line naming voice with 2 where the original list has 1 makes hasNewerVersion true
        // once refreshPackageList rereads the list.
        serve(root("voice 2 " + ZIP_URL, null));
        DownloadManager2.refreshPackageList();
        assertTrue(DownloadManager2.hasNewerVersion(context, 2));

        // Clearing the log makes the delete's actions the only ones recorded.
        log.intents.clear();
        DownloadManager2.delete(context, 2);
        assertTrue(log.await(Constants.ACTION_DELETE_FINISHED).getBooleanExtra(Constants.PARAM_DELETE_RESULT, false));
        assertEquals(Arrays.asList("delete_start", "delete_finished"), log.actions());
        assertFalse(new File(AppConfig.dataDir + "voice").exists());
        assertFalse(DownloadManager2.isInstalled(2));
        assertNull(PackageProvider.getRecord(context, "voice"));
    }

    @Test
    public void pausedDownloadResumesFromThePartialFile() throws Exception {
        DownloadManager2.download(context, 2, false);
        // Pausing right after the start leaves the bytes fetched so far in download/voice.zip.
        DownloadManager2.pauseDownload(context, 2);
        log.await(Constants.ACTION_DOWNLOAD_PAUSE);
        assertTrue(DownloadManager2.isPaused(context, 2));
        File partial = new File(AppConfig.dataDir + "download/voice.zip");
        int kept = (int) partial.length();

        // The server's copy now has a broken head: only a download that keeps the partial file's
        // head and asks for the rest gives a good zip.
        byte[] zip = fetch(ZIP_URL);
        // fetch reads the full zip through the proxy. The pause has to land partway through the
        // file for the broken head to prove anything.
        assertTrue(kept > 0 && kept < zip.length);
        // If kept were 4096, bytes 0 to 4095 of the served copy would be zeros, so a good zip
        // needs those bytes taken from the partial file.
        Arrays.fill(zip, 0, kept, (byte) 0);
        serve(root("voice 1 " + ZIP_URL, zip));
        log.intents.clear();
        DownloadManager2.download(context, 2, false);
        assertTrue(log.await(Constants.ACTION_UNZIP_FINISHED).getBooleanExtra(Constants.PARAM_UNZIP_RESULT, false));
        assertTrue(DownloadManager2.isInstalled(2));
        // The partial file is removed once the package is installed.
        assertFalse(partial.exists());
    }

    @Test
    public void badZipIsDroppedAndMissingListFailsTheDownload() throws Exception {
        // The list points to a body that is not a zip. The download completes, unzip reports
        // false, and afterwards no zip file, installed package or paused state remains.
        serve(root("voice 1 " + ZIP_URL, "not a zip".getBytes(StandardCharsets.UTF_8)));
        DownloadManager2.download(context, 2, false);
        assertFalse(log.await(Constants.ACTION_UNZIP_FINISHED).getBooleanExtra(Constants.PARAM_UNZIP_RESULT, true));
        assertFalse(DownloadManager2.isInstalled(2));
        assertFalse(DownloadManager2.isPaused(context, 2));
        assertFalse(new File(AppConfig.dataDir + "download/voice.zip").exists());

        // An empty root has no package list, so the download ends with a false result right after
        // it starts and no unzip begins.
        serve(tmp.newFolder());
        log.intents.clear();
        DownloadManager2.download(context, 2, false);
        assertFalse(log.await(Constants.ACTION_DOWNLOAD_FINISHED).getBooleanExtra(Constants.PARAM_DOWNLOAD_RESULT, true));
        assertEquals(Arrays.asList("download_start", "download_finished"), log.actions());
    }

    /**
     * Collects the int extra under key from every recorded intent that has it, in delivery order.
     * The -1 default never appears because hasExtra is checked first.
     */
    private List<Integer> steps(String key) {
        List<Integer> steps = new ArrayList<Integer>();
        for (Intent intent : log.intents) {
            if (intent.hasExtra(key)) {
                steps.add(intent.getIntExtra(key, -1));
            }
        }
        return steps;
    }

    /**
     * Stops the previous server before starting the new one and routing HTTP through it as the
     * proxy.
     */
    private void serve(File root) throws Exception {
        if (server != null) {
            server.stop();
        }
        server = new StubServer(root);
        server.start();
        server.useAsProxy();
    }

    /** A server root whose package list is the line, and whose voice.zip is the bytes if given. */
    private File root(String list, byte[] zip) throws Exception {
        // Every call gets a new temporary folder, so roots built earlier stay unchanged.
        File root = tmp.newFolder();
        File client = new File(root, "zidian.dict.example/client");
        new File(client, "packages").mkdirs();
        Files.write(new File(client, "autodownload").toPath(), list.getBytes(StandardCharsets.UTF_8));
        if (zip != null) {
            Files.write(new File(client, "packages/voice.zip").toPath(), zip);
        }
        return root;
    }

    private static byte[] fetch(String url) throws Exception {
        // Goes through the proxy set by serve, so this reads the stub server's copy of the zip.
        InputStream in = new URL(url).openStream();
        try {
            return in.readAllBytes();
        } finally {
            in.close();
        }
    }
}
