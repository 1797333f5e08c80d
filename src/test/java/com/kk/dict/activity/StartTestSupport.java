/*
 * Shared helpers for the start tests: resetData prepares mounted storage and an empty data folder,
 * waitFor polls a condition while running the main looper, copying detects the splash database
 * copy thread, and texts collects visible screen texts depth first.
 */
package com.kk.dict.activity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kk.dict.data.TestData;
import com.kk.dict.utils.AppConfig;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Device, data folder, waiting and screen texts for the start tests. */
public class StartTestSupport {
    /** Mounted storage with room, an empty data folder in dir, closed databases. */
    public static File resetData(File dir) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 1<<18 available 4096-byte blocks give 1 GiB, enough for the room checks these tests
        // pass.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 18, 1 << 18);
        AppConfig.dataDir = dir.getAbsolutePath() + "/";
        TestData.closeAll();
        File dict = new File(dir, "dict");
        dict.mkdirs();
        return dict;
    }

    /** Runs the main looper until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 1000 rounds of 10 ms, about 10 s, before failing; the looper is idled before each
        // check so posted callbacks have run.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /** True while SplashActivity's database copy runs. */
    public static boolean copying() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Matched by class name since the thread type is nested in SplashActivity; a finished
            // thread no longer counts.
            if (thread.getClass().getName().endsWith("SplashActivity$DatabaseInitThread") && thread.isAlive()) {
                return true;
            }
        }
        return false;
    }

    /** Texts of the visible TextViews under view. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        // Empty texts are left out, and a hidden view hides its whole subtree.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                out.addAll(texts(group.getChildAt(i)));
            }
        }
        return out;
    }
}
