/*
 * Robolectric tests walk the start screens: SplashActivity with its first-start guide and database
 * copy, the storage errors, the press and book choosers, HomeActivity and the link from settings
 * to downloads. setUp points the data directory at a fresh temporary folder through resetData and
 * keeps the returned dict folder, where each database file lives. Robolectric only records which
 * activity a screen starts, so each test reads that intent with started() and builds the next
 * screen itself when it needs one. Several steps run on background threads, so tests wait with
 * waitFor and copied() before reading results.
 */
package com.kk.dict.activity;

import static com.kk.dict.activity.StartTestSupport.copying;
import static com.kk.dict.activity.StartTestSupport.resetData;
import static com.kk.dict.activity.StartTestSupport.texts;
import static com.kk.dict.activity.StartTestSupport.waitFor;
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

import com.kk.dict.data.TestData;
import com.kk.dict.studym.R;
import com.kk.dict.studym.provider.BookTable.BookRecord;
import com.kk.dict.studym.provider.DatabaseManager;
import com.kk.dict.studym.provider.LaunchProvider;
import com.kk.dict.utils.Entity.BookListItemInfo;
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
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {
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
        return start(SplashActivity.class, null);
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private Intent started(Activity from, Class<?> type) {
        // getNextStartedActivity removes the intent it returns, so successive calls check the
        // screens started in order.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private void assertOpensHome(Activity from, int bookId, String bookName, int pressId, String pressName) {
        Intent intent = started(from, HomeActivity.class);
        // Joining the four values reports them all in one failure: 101, 一年级上, 1 and 人教版 give
        // 101一年级上1人教版. A null pressName prints null on both sides, so it matches only a missing
        // press_name extra.
        assertEquals(bookId + bookName + pressId + pressName, intent.getIntExtra("book_id", 0) + intent.getStringExtra("book_name")
                + intent.getIntExtra("press_id", 0) + intent.getStringExtra("press_name"));
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private byte[] asset(String name) throws Exception {
        return context.getAssets().open(name).readAllBytes();
    }

    private SQLiteDatabase open(String name, int version) {
        // Creates the file in dict if needed and stamps its user version, which the splash copy
        // weighs against the number in the matching .info asset.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(dict, name), null);
        db.setVersion(version);
        return db;
    }

    private void assertShown(Activity activity, int... ids) {
        for (int id : ids) {
            // Only visible texts count, because texts() skips hidden subtrees.
            assertTrue(texts(activity.getWindow().getDecorView()).contains(context.getString(id)));
        }
    }

    private ListView openFirstPress(Activity activity) throws Exception {
        ViewGroup presses = (ViewGroup) activity.findViewById(R.id.guide_press_container);
        // Presses load asynchronously; clicking the first opens its book list, whose adapter is
        // set later.
        waitFor(() -> presses.getChildCount() > 0);
        presses.getChildAt(0).performClick();
        ListView books = (ListView) activity.findViewById(R.id.choose_book_content_listview_id);
        waitFor(() -> books.getAdapter() != null);
        return books;
    }

    private void copied() throws Exception {
        // copying() watches the copy thread; the final idle runs whatever that thread posted to
        // the main thread before it ended.
        waitFor(() -> !copying());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tapBook(ListView books, int toast) {
        // The row is built straight from the adapter. A toast of 0 expects no toast at all, which
        // ShadowToast reports as null.
        books.getAdapter().getView(0, null, books).findViewById(R.id.choose_graded_content_item_button_id).performClick();
        assertEquals(toast == 0 ? null : context.getString(toast), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void firstStartShowsGuideAndCopiesDatabases() throws Exception {
        // The .info asset holds the version number as plain text.
        open("ciku_studym.db", Integer.parseInt(new String(asset("ciku_studym.info")))).close(); // current: kept
        open("vocabulary.db", Integer.parseInt(new String(asset("vocabulary.info"))) - 1).close(); // older: replaced
        assertTrue(start().findViewById(R.id.guide_press_container) != null);
        copied();
        for (String name : new String[] { "vocabulary.db", "xiangjie_studym.db", "ciku_studym.db", "zidian_studym.db" }) {
            // Copied databases match their assets byte for byte, while ciku keeps the empty file
            // made above and so must differ.
            assertEquals(name, !name.startsWith("ciku"), Arrays.equals(asset(name), Files.readAllBytes(new File(dict, name).toPath())));
        }
    }

    @Test
    public void noStorageOrTooLittleShowsErrorAndBackCloses() {
        // First pass: removed storage gives the open-failed and not-found texts. The pass then
        // mounts storage with 10 of 100 blocks free, 40 KB at 4096 bytes each, so the second pass
        // shows update-failed and sdcard-full.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        int[][] errors = { { R.string.splash_open_failed, R.string.splash_sdcard_notfound },
                { R.string.splash_update_failed, R.string.splash_sdcard_full } };
        for (int[] error : errors) {
            SplashActivity activity = start();
            shadowOf(Looper.getMainLooper()).idle();
            assertShown(activity, error);
            // Back on an error screen finishes the splash.
            activity.onBackPressed();
            assertTrue(activity.isFinishing());
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 10, 10);
        }
    }

    @Test
    public void guideBookOpensHomeIsSavedAndEndsGuide() throws Exception {
        SplashActivity activity = start();
        ListView books = openFirstPress(activity);
        assertEquals(Arrays.asList("人教版", "苏教版", "鄂教版", "北师大版"), texts(activity.findViewById(R.id.guide_press_container)));
        assertEquals("一年级上学期", text(books.getAdapter().getView(0, null, books), R.id.choose_graded_content_item_text_id));
        copied();
        tapBook(books, 0);
        // After the copy, tapping the first book shows no toast and opens home with book 101 of
        // press 1.
        assertOpensHome(activity, 101, "一年级上", 1, "人教版");
        assertTrue(activity.isFinishing());
        // The launch record is saved asynchronously, so it is polled until it names book 101.
        waitFor(() -> LaunchProvider.getRecord(context) != null && LaunchProvider.getRecord(context).id == 101);
    }

    @Test
    public void guideBookWhileUpdatingOrAfterFailedUpdateToasts() throws Exception {
        TestData.copyDatabases(context, dict);
        Activity host = Robolectric.setupActivity(Activity.class);
        SplashGuildView guide = new SplashGuildView(host);
        host.setContentView(guide);
        guide.setDatabaseReady(true);
        // A guide hosted in a plain Activity, even with databases copied and databaseReady set,
        // answers a book tap with the updating toast.
        tapBook(openFirstPress(host), R.string.choose_book_view_updating_toast_text);

        // A folder where the study database goes makes its copy fail.
        new File(dict, "xiangjie_studym.db").delete();
        // The file is deleted first so mkdirs can put a folder at that name.
        new File(dict, "xiangjie_studym.db/x").mkdirs();
        SplashActivity activity = start();
        ListView books = openFirstPress(activity);
        copied();
        // The failed copy shows the update-failed text, and a later book tap toasts the failed
        // message.
        assertShown(activity, R.string.splash_update_failed);
        tapBook(books, R.string.choose_book_view_update_failed_toast_text);
    }

    @Test
    public void laterStartOpensSavedBook() throws Exception {
        TestData.copyDatabases(context, dict);
        BookRecord record = new BookRecord(102);
        record.name = "一年级下";
        record.pressId = 1;
        // Saves book 102 of press 1 with no press name; the launch record appears asynchronously.
        DatabaseManager.getInstance(context).saveBook(0, context, record, null);
        waitFor(() -> LaunchProvider.getRecord(context) != null);

        SplashActivity activity = start();
        // The splash forwards only after background work, so the test waits for a start request
        // before checking it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertOpensHome(activity, 102, "一年级下", 1, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pressScreen() throws Exception {
        TestData.copyDatabases(context, dict);
        ChoosePressActivity activity = start(ChoosePressActivity.class, null);
        waitFor(() -> activity.findViewById(R.id.choose_press_line_4).getVisibility() == View.VISIBLE);
        assertShown(activity, R.string.sujiaoban_text, R.string.sujiaoban_area_text, R.string.beishiban_area_text);
        activity.findViewById(R.id.choose_press_line_2).performClick();
        Intent intent = started(activity, ChooseBookActivity.class);
        assertEquals(2, intent.getIntExtra(ChooseBookActivity.EXTRA_PRESS_ID, 0));
        assertEquals("苏教版", intent.getStringExtra(ChooseBookActivity.EXTRA_PRESS_NAME));

        activity.findViewById(R.id.choose_press_prompt_close_button).performClick();
        // Closing the prompt is remembered: a fresh press screen starts with the prompt line gone.
        assertEquals(View.GONE, start(ChoosePressActivity.class, null).findViewById(R.id.choose_press_prompt_line).getVisibility());
        activity.findViewById(R.id.choose_press_trade_id).performClick();
        started(activity, TradeActivity.class);
    }

    @Test
    public void bookScreen() throws Exception {
        TestData.copyDatabases(context, dict);
        Intent intent = new Intent(context, ChooseBookActivity.class).putExtra(ChooseBookActivity.EXTRA_PRESS_ID, 1);
        // A press id without a press name makes the book screen finish at once.
        assertTrue(start(ChooseBookActivity.class, intent).isFinishing());

        ChooseBookActivity activity = start(ChooseBookActivity.class, intent.putExtra(ChooseBookActivity.EXTRA_PRESS_NAME, "人教版"));
        ListView books = (ListView) activity.findViewById(R.id.choose_book_content_listview_id);
        waitFor(() -> books.getAdapter() != null);
        // Press 1 lists three books, and row 1 is the second term.
        assertEquals(3, books.getAdapter().getCount());
        View row = books.getAdapter().getView(1, null, books);
        assertEquals("一年级下学期", text(row, R.id.choose_graded_content_item_text_id));
        row.findViewById(R.id.choose_graded_content_item_button_id).performClick();
        assertOpensHome(activity, 102, "一年级下", 1, "人教版");
        waitFor(() -> LaunchProvider.getRecord(context) != null && LaunchProvider.getRecord(context).id == 102);
        // The choice is saved twice, in the launch record and as selected_book_id in the settings
        // preferences.
        assertEquals(102, context.getSharedPreferences("settings", Context.MODE_PRIVATE).getInt("selected_book_id", 0));
    }

    @Test
    public void homeAndSettingScreens() throws Exception {
        TestData.copyDatabases(context, dict);
        HomeActivity activity = start(HomeActivity.class, new Intent(context, HomeActivity.class).putExtra("book_id", 101));
        ListView words = (ListView) activity.findViewById(R.id.home_word_list);
        waitFor(() -> words.getAdapter().getCount() > 0);
        // Book 101 holds seven words; row 3 shows 天地 with its pinyin.
        assertEquals(7, words.getAdapter().getCount());
        View row = words.getAdapter().getView(3, null, words);
        assertEquals("天地 tiān dì", text(row, R.id.home_word_text) + " " + text(row, R.id.home_pinyin_text));

        words.performItemClick(row, 3, 3);
        Intent detail = started(activity, DetailSlidingActivity.class);
        assertEquals("天地", ((BookListItemInfo) detail.getParcelableArrayListExtra(DetailSlidingActivity.EXTRA_LIST).get(3)).title);
        assertEquals(3, detail.getIntExtra(DetailSlidingActivity.EXTRA_INDEX, 0));
        assertTrue(detail.getBooleanExtra(DetailSlidingActivity.EXTRA_ADD_HISTORY, false));
        // The detail screen gets the whole list, the tapped index 3 and the add-history flag; its
        // updated result with index 5 moves the list's checked row to 5.
        shadowOf(activity).receiveResult(detail, DetailSlidingActivity.RESULT_CODE_UPDATED,
                new Intent().putExtra(DetailSlidingActivity.RESULT_INDEX, 5));
        assertEquals(5, words.getCheckedItemPosition());

        activity.findViewById(R.id.home_change_book_button).performClick();
        started(activity, ChoosePressActivity.class);
        activity.findViewById(R.id.home_setting_button).performClick();
        started(activity, SettingActivity.class);
        // Built separately, since starting it from home was only recorded.
        SettingActivity setting = start(SettingActivity.class, null);
        setting.findViewById(R.id.setting_voice_row).performClick();
        started(setting, DownloadActivity.class);
    }
}
