package com.kk.dict.data;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.kk.dict.data.book.WordDataManager;
import com.kk.dict.data.ciku.CikuDatabase;
import com.kk.dict.data.study.StudyDatabase;
import com.kk.dict.data.zidian.ZidianDatabase;
import com.kk.dict.utils.AppConfig;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/** Test help: the asset databases in a fresh data folder, and a callback that waits for its results. */
public class TestData {

    public static final String[] FILES = { "zidian_studym.db", "ciku_studym.db", "xiangjie_studym.db", "vocabulary.db" };

    /** Points AppConfig.dataDir at a new folder holding the asset databases (or none when copy is false). */
    public static void install(Context context, boolean copy) throws Exception {
        File dir = File.createTempFile("data", "");
        dir.delete();
        AppConfig.dataDir = dir.getPath() + "/";
        closeAll();
        File dict = new File(dir, "dict");
        dict.mkdirs();
        if (copy) {
            copyDatabases(context, dict);
        }
    }

    /** Copies the four asset databases into dict, as a finished first start leaves them. */
    public static void copyDatabases(Context context, File dict) throws Exception {
        for (String name : FILES) {
            InputStream in = context.getAssets().open(name);
            Files.copy(in, new File(dict, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
            in.close();
        }
    }

    public static void closeAll() {
        ZidianDatabase.getInstance().close();
        CikuDatabase.getInstance().close();
        StudyDatabase.getInstance().close();
        WordDataManager.getInstance().close();
        DatabaseHelper.close();
    }

    /** Records each result with its id and whether it came on the main thread. */
    public static class Recorder implements RequestCallbacks.Callback {
        public final List<Integer> ids = new ArrayList<Integer>();
        public final List<Object> results = new ArrayList<Object>();
        public boolean onMainThread = true;

        @Override
        public void onResult(int id, Object result) {
            ids.add(id);
            results.add(result);
            onMainThread &= Looper.myLooper() == Looper.getMainLooper();
        }

        /** Runs the main looper until the count-th result came, and returns it. */
        public Object await(int count) throws InterruptedException {
            for (int i = 0; i < 500 && results.size() < count; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            if (results.size() < count) {
                fail("no result " + count);
            }
            return results.get(count - 1);
        }
    }
}
