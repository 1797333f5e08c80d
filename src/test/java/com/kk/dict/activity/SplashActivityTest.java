package com.kk.dict.activity;

import static com.kk.dict.activity.StartTestSupport.copying;
import static com.kk.dict.activity.StartTestSupport.installDatabases;
import static com.kk.dict.activity.StartTestSupport.resetData;
import static com.kk.dict.activity.StartTestSupport.texts;
import static com.kk.dict.activity.StartTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.dict.studym.R;
import com.kk.dict.studym.provider.BookTable.BookRecord;
import com.kk.dict.studym.provider.DatabaseManager;
import com.kk.dict.studym.provider.LaunchProvider;
import com.kk.dict.view.SplashGuildView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Context context;
    private File dict;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        dict = resetData(tmp.getRoot());
    }

    private SplashActivity start() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    private byte[] asset(String name) throws Exception {
        InputStream in = context.getAssets().open(name);
        byte[] bytes = in.readAllBytes();
        in.close();
        return bytes;
    }

    private List<String> shown(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** Waits for the guide's presses, taps the first and returns its book list. */
    private ListView openFirstPress(Activity activity) throws Exception {
        ViewGroup presses = (ViewGroup) activity.findViewById(R.id.guide_press_container);
        waitFor(() -> presses.getChildCount() > 0);
        presses.getChildAt(0).performClick();
        ListView books = (ListView) activity.findViewById(R.id.choose_book_content_listview_id);
        waitFor(() -> books.getAdapter() != null);
        return books;
    }

    private void tapBook(ListView books, int position) {
        books.getAdapter().getView(position, null, books).findViewById(R.id.choose_graded_content_item_button_id).performClick();
    }

    @Test
    public void firstStartShowsGuideCopiesDatabasesReplacesOlderAndKeepsCurrent() throws Exception {
        int current = Integer.parseInt(new String(asset("ciku_studym.info")));
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(dict, "ciku_studym.db"), null);
        db.execSQL("CREATE TABLE kept(x)");
        db.setVersion(current);
        db.close();
        db = SQLiteDatabase.openOrCreateDatabase(new File(dict, "vocabulary.db"), null);
        db.setVersion(Integer.parseInt(new String(asset("vocabulary.info"))) - 1);
        db.close();

        SplashActivity activity = start();
        assertTrue(activity.findViewById(R.id.guide_press_container) != null);
        waitFor(() -> !copying());
        for (String name : new String[] { "vocabulary.db", "xiangjie_studym.db", "zidian_studym.db" }) {
            assertArrayEquals(name, asset(name), Files.readAllBytes(new File(dict, name).toPath()));
        }
        db = SQLiteDatabase.openDatabase(new File(dict, "ciku_studym.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        db.rawQuery("SELECT * FROM kept", null).close();
        db.close();
    }

    @Test
    public void withoutStorageOrWithTooLittleTheErrorShowsAndBackCloses() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        SplashActivity activity = start();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity).containsAll(Arrays.asList(context.getString(R.string.splash_open_failed),
                context.getString(R.string.splash_sdcard_notfound))));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 10, 10);
        activity = start();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity).containsAll(Arrays.asList(context.getString(R.string.splash_update_failed),
                context.getString(R.string.splash_sdcard_full))));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void guideListsPressesAndBooksAndAChosenBookOpensHomeIsSavedAndEndsGuide() throws Exception {
        SplashActivity activity = start();
        ListView books = openFirstPress(activity);
        assertEquals(Arrays.asList(context.getString(R.string.renjiaoban_text), context.getString(R.string.sujiaoban_text),
                context.getString(R.string.ejiaoban_text), context.getString(R.string.beishiban_text)),
                texts(activity.findViewById(R.id.guide_press_container)));
        View row = books.getAdapter().getView(0, null, books);
        assertEquals("一年级上学期", ((TextView) row.findViewById(R.id.choose_graded_content_item_text_id)).getText().toString());
        waitFor(() -> !copying());
        shadowOf(Looper.getMainLooper()).idle();
        tapBook(books, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(101, intent.getIntExtra("book_id", 0));
        assertEquals("一年级上", intent.getStringExtra("book_name"));
        assertEquals(1, intent.getIntExtra("press_id", 0));
        assertEquals(context.getString(R.string.renjiaoban_text), intent.getStringExtra("press_name"));
        assertTrue(activity.isFinishing());
        waitFor(() -> LaunchProvider.getRecord(context) != null);
        assertEquals(101, LaunchProvider.getRecord(context).id);
    }

    @Test
    public void aBookTappedWhileUpdatingOrAfterAFailedUpdateToasts() throws Exception {
        installDatabases(context, dict);
        Activity host = Robolectric.setupActivity(Activity.class);
        SplashGuildView guide = new SplashGuildView(host);
        host.setContentView(guide);
        guide.setDatabaseReady(true);
        tapBook(openFirstPress(host), 0);
        assertEquals(context.getString(R.string.choose_book_view_updating_toast_text), ShadowToast.getTextOfLatestToast());

        // A folder where the study database goes makes its copy fail.
        new File(dict, "xiangjie_studym.db").delete();
        new File(dict, "xiangjie_studym.db/x").mkdirs();
        SplashActivity activity = start();
        ListView books = openFirstPress(activity);
        waitFor(() -> !copying());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity).contains(context.getString(R.string.splash_update_failed)));
        tapBook(books, 0);
        assertEquals(context.getString(R.string.choose_book_view_update_failed_toast_text), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void laterStartOpensHomeForTheSavedBook() throws Exception {
        installDatabases(context, dict);
        BookRecord record = new BookRecord(102);
        record.name = "一年级下";
        record.pressId = 1;
        record.pressName = "人教版";
        DatabaseManager.getInstance(context).saveBook(0, context, record, null);
        waitFor(() -> LaunchProvider.getRecord(context) != null);

        SplashActivity activity = start();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(102, intent.getIntExtra("book_id", 0));
        assertEquals("一年级下", intent.getStringExtra("book_name"));
        assertEquals(1, intent.getIntExtra("press_id", 0));
        assertEquals("人教版", intent.getStringExtra("press_name"));
        assertTrue(activity.isFinishing());
    }
}
