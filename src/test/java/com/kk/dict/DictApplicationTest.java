/*
 * Robolectric tests of application start-up. Each test points the storage path at a temporary
 * folder, turns off connectivity, closes the shared database and then calls onCreate on the
 * running application. One test checks the data folder, the version values, the started
 * WorkService and the broadcast actions that service registers once it is created. The other
 * checks that the default uncaught-exception handler installed by onCreate writes one crash file
 * and forwards the exception to the handler that was default before it. tearDown restores the
 * handler saved in setUp.
 */
package com.kk.dict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.kk.dict.data.DatabaseHelper;
import com.kk.dict.service.WorkService;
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
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class DictApplicationTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final DictApplication app = (DictApplication) RuntimeEnvironment.getApplication();
    private Thread.UncaughtExceptionHandler saved;

    @Before
    public void setUp() {
        // onCreate replaces the default handler, so it is saved here and put back in tearDown,
        // keeping the next test unaffected.
        saved = Thread.getDefaultUncaughtExceptionHandler();
        // Ensures onCreate does not find a database left open by an earlier test under another
        // folder.
        DatabaseHelper.close();
        // No network: the service's daily report stays off the network.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Must come before onCreate, which derives AppConfig.dataDir from this path, as the first
        // test asserts.
        PreferenceHelper.setStoragePath(app, tmp.getRoot().getPath());
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(saved);
        DatabaseHelper.close();
    }

    @Test
    public void startFollowsStoragePathAndManifestAndStartsWorkService() {
        app.onCreate();
        // The data folder is the storage path plus the kkdict_studym folder with a trailing slash,
        // so names can be appended directly, as "crash" is below.
        assertEquals(tmp.getRoot().getPath() + "/kkdict_studym/", AppConfig.dataDir);
        assertEquals("1.0", AppConfig.versionName);
        assertEquals(1, AppConfig.versionCode);

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(WorkService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records the start request, so the service is created here to make it
        // register its receivers.
        Robolectric.buildService(WorkService.class, started).create();
        Set<String> actions = new HashSet<String>();
        // Collects every action of every registered receiver; containsAll lets other actions be
        // present as well.
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            for (int i = 0; i < wrapper.intentFilter.countActions(); i++) {
                actions.add(wrapper.intentFilter.getAction(i));
            }
        }
        assertTrue(actions.containsAll(Arrays.asList(Constants.ACTION_UNZIP_FINISHED, Constants.ACTION_DELETE_FINISHED,
                Constants.ACTION_SELF_RESTART, Constants.ACTION_DOWNLOAD_FILE, "android.intent.action.DOWNLOAD_COMPLETE")));
    }

    @Test
    public void crashIsWrittenToTheCrashFolderAndHandedOn() throws Exception {
        final List<Throwable> handed = new ArrayList<Throwable>();
        // Installed before onCreate, so the application's handler has this one as its previous
        // handler and forwarding can be observed.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                handed.add(ex);
            }
        });
        app.onCreate();
        Throwable crash = new IllegalStateException("boom");
        // Calls the installed handler directly on the test thread; no thread really terminates.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

        assertEquals(Arrays.asList(crash), handed);
        File[] files = new File(AppConfig.dataDir + "crash").listFiles();
        // Exactly one file, since the crash folder lies inside this test's fresh temporary folder.
        assertEquals(1, files.length);
        assertTrue(new String(Files.readAllBytes(files[0].toPath()), "UTF-8").contains("IllegalStateException: boom"));
    }
}
