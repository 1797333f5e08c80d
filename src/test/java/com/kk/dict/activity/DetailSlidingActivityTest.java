/*
 * Robolectric tests of DetailSlidingActivity, each run against test databases copied into a fresh
 * data folder. open builds the intent from a word list, a start index and a history flag, and
 * drives the activity to resumed. The pages are filled by background lookups, so page and waitFor
 * poll until the expected texts appear. html, section, rows and opened then read back web view
 * content, database rows and started intents. The tests cover character and word pages, reuse of
 * pooled pages, favorites and history, the font menu, voice package prompts and playback, and
 * pinyin file names.
 */
package com.kk.dict.activity;

import static com.kk.dict.activity.StartTestSupport.texts;
import static com.kk.dict.activity.StartTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.kk.dict.data.DatabaseHelper;
import com.kk.dict.download.DownloadManager2;
import com.kk.dict.data.TestData;
import com.kk.dict.studym.R;
import com.kk.dict.studym.provider.PackageProvider;
import com.kk.dict.studym.provider.PackageProvider.PackageRecord;
import com.kk.dict.studym.provider.PreferenceHelper;
import com.kk.dict.utils.AppConfig;
import com.kk.dict.utils.Constants;
import com.kk.dict.utils.Entity.BookListItemInfo;
import com.kk.dict.utils.PinyinUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** The word detail screen over the asset databases. */
@RunWith(RobolectricTestRunner.class)
public class DetailSlidingActivityTest {
    /**
     * The tail of the style block that every web section's HTML ends with at the default size; the
     * font menu test expects 22px once the large size is chosen.
     */
    static final String HEAD = "font-size:18px}</style></head><body>";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    ActivityController<DetailSlidingActivity> controller;
    DetailSlidingActivity activity;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own reset data folder with freshly copied databases, so favorites and
        // history start empty, as the favorite and history tests rely on.
        TestData.copyDatabases(RuntimeEnvironment.getApplication(),
                StartTestSupport.resetData(folder.newFolder()));
    }

    void open(int index, boolean history, String... words) throws Exception {
        ArrayList<BookListItemInfo> list = new ArrayList<BookListItemInfo>();
        for (String word : words) {
            // Every entry's line is "lesson " plus the word, which the history test reads back
            // after the activity stops.
            list.add(new BookListItemInfo(0, 0, word, "py", "lesson " + word));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailSlidingActivity.class)
                .putParcelableArrayListExtra(DetailSlidingActivity.EXTRA_LIST, list)
                .putExtra(DetailSlidingActivity.EXTRA_INDEX, index)
                .putExtra(DetailSlidingActivity.EXTRA_ADD_HISTORY, history);
        // setup() runs create, start and resume, so the pager exists when open returns.
        controller = Robolectric.buildActivity(DetailSlidingActivity.class, intent).setup();
        activity = controller.get();
    }

    /** The live page that shows word (its texts begin with it). */
    View page(String word) throws Exception {
        final ViewGroup pager = (ViewGroup) activity.findViewById(R.id.detail_sliding_viewpager_id);
        final View[] found = new View[1];
        // A page matches once it shows more than two texts and their joined text starts with the
        // word, which skips empty or half-bound pages; if several match, the last child wins.
        waitFor(() -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                List<String> shown = texts(pager.getChildAt(i));
                if (shown.size() > 2 && String.join("", shown).startsWith(word)) {
                    found[0] = pager.getChildAt(i);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The HTML last loaded into the web view under view. */
    static String html(View section) {
        // Only the latest loadDataWithBaseURL call is seen, so after a reload this returns the new
        // HTML.
        return shadowOf((WebView) section.findViewById(R.id.web_content)).getLastLoadDataWithBaseURL().data;
    }

    static View section(View page, int index) {
        return ((ViewGroup) page.findViewById(R.id.detail_linear_content)).getChildAt(index);
    }

    String opened() {
        // Takes the next recorded started activity off the queue, so each call consumes one
        // intent.
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    void idle(long ms) {
        // Advances the main looper's clock, running the posted and delayed tasks that fall due
        // within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void characterShowsItsEntryAndSections() throws Exception {
        open(0, false, "马", "地");
        View page = page("马");
        // The word, its reading, then label and value pairs, ending with the encyclopedia link.
        assertEquals("[马, [mǎ], 部首, 马, 结构, 独体字, 笔画, 3画, 部外, 0画, 五笔, cnng, 繁体, 馬, 百度百科]",
                texts(page).subList(0, 15).toString());
        // usage, annotation and detail sit at 2, 5 and 8 of the content column
        assertTrue(html(section(page, 2)).endsWith(HEAD + "<p>马上，小马。</p>"));
        assertTrue(html(section(page, 5)).endsWith(HEAD + "<p>象形字：像一匹马。</p>"));
        // The detail section is filled later than the others, so this waits for it and finds the
        // page again on each poll.
        waitFor(() -> html(section(page("马"), 8)).endsWith(HEAD + "<h3>马</h3><p>笔顺：横折、竖折折钩、横。</p>"));
        page.findViewById(R.id.detail_text_header_baidubaike_id).performClick();
        // The links carry the word unencoded in their query string.
        assertEquals("http://wapbaike.baidu.com/search/word?word=马", opened());
        page.findViewById(R.id.detail_text_header_baidusearch_id).performClick();
        assertEquals("http://m.baidu.com/s?word=马", opened());

        View other = page("地");
        assertEquals("[地, [dì], [de], 部首, 土, 结构, 左右结构]", texts(other).subList(0, 7).toString());
        // no annotation: its toggle hidden and checked, the section collapsed
        assertEquals(View.GONE, other.findViewById(R.id.detail_togglebutton_header_zhujie_id).getVisibility());
        assertEquals(View.GONE, section(other, 5).getVisibility());
        assertEquals(View.VISIBLE, section(other, 2).getVisibility());
    }

    @Test
    public void wordShowsCellsRowsAndContentOrTheSearchButton() throws Exception {
        open(0, false, "大人", "火山");
        View page = page("大人");
        // A word page shows one cell per character, then its pinyin and its synonym and antonym
        // rows.
        assertEquals("[大, 人, 拼音, [ dà rén ], 同义词, 成人, 反义词, 小孩]", texts(page).toString());
        assertTrue(html(page).endsWith(HEAD + "<p>成年人。</p>"));
        View other = page("火山");
        // Lets delayed work run first: the search button stays hidden for a word with content and
        // shows for one without, and a tap on it opens a search for the word.
        idle(300);
        assertEquals(View.GONE, page.findViewById(R.id.cizu_detail_baidu_search_button_id).getVisibility());
        other.findViewById(R.id.cizu_detail_baidu_search_button_id).performClick();
        assertEquals("http://m.baidu.com/s?word=火山", opened());
    }

    @Test
    public void aReusedPageStartsAsAFreshOne() throws Exception {
        // 马 and 大人 (pages 5 and 6) get the pool slots that 月 (no annotation, no detail) and
        // 火山 (no content) leave
        open(0, false, "月", "火山", "天", "人", "口", "马", "大人");
        View moon = page("月");
        // Waits until 月 has hidden both toggles and 火山 shows its search button, so the pages that
        // get reused start from those states.
        waitFor(() -> moon.findViewById(R.id.detail_togglebutton_header_zhujie_id).getVisibility() == View.GONE
                && moon.findViewById(R.id.detail_togglebutton_header_xiangjie_id).getVisibility() == View.GONE);
        View volcano = page("火山");
        waitFor(() -> {
            idle(300);
            return volcano.findViewById(R.id.cizu_detail_baidu_search_button_id).getVisibility() == View.VISIBLE;
        });
        // Moves the pager step by step to item 5, which brings 马 and 大人 (items 5 and 6) into view.
        for (int item = 1; item <= 5; item++) {
            ((ViewPager) activity.findViewById(R.id.detail_sliding_viewpager_id)).setCurrentItem(item);
        }
        activity.onFontSizeChanged(PreferenceHelper.FONT_SIZE_LARGE); // before 马's and 大人's lookups answer
        // Identity, not equality: the same view objects that showed 月 and 火山 now show the new
        // words.
        assertTrue(page("马") == moon && page("大人") == volcano);
        // Waits until the reused pages have loaded detail, annotation and word content.
        waitFor(() -> html(section(moon, 8)) != null && html(section(moon, 5)) != null && html(volcano) != null);
        // 月 had both toggles hidden; 马 has both sections, so the reused page must show them again.
        for (int id : new int[] { R.id.detail_togglebutton_header_zhujie_id, R.id.detail_togglebutton_header_xiangjie_id }) {
            assertEquals(View.VISIBLE, moon.findViewById(id).getVisibility());
        }
        assertEquals(View.VISIBLE, section(moon, 5).getVisibility());
        assertEquals(View.VISIBLE, section(moon, 8).getVisibility());
        idle(300);
        // The search button that 火山 showed must be hidden again for 大人, which has content.
        assertEquals(View.GONE, volcano.findViewById(R.id.cizu_detail_baidu_search_button_id).getVisibility());
    }

    List<String> rows(String sql) {
        Cursor cursor = DatabaseHelper.getDatabase(activity).rawQuery(sql, null);
        List<String> rows = new ArrayList<String>();
        while (cursor.moveToNext()) {
            rows.add(cursor.getString(0));
        }
        cursor.close();
        return rows;
    }

    Callable<Boolean> shown(int id) {
        return () -> activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    Callable<Boolean> rowsAre(String expected, String sql) {
        return () -> rows(sql).toString().equals(expected);
    }

    @Test
    public void pagingBindsFavoritesAddsHistoryAndReturnsThePlace() throws Exception {
        // Written through the application's database before the activity opens, so 地 starts as a
        // favorite.
        DatabaseHelper.getDatabase(RuntimeEnvironment.getApplication()).execSQL("INSERT INTO favorite (word) VALUES ('地')");
        open(0, true, "天", "地", "人");
        // With history on, each page shown is added: 天 at open, then 地 once the pager moves to it.
        waitFor(rowsAre("[天]", "SELECT word FROM history"));
        ((ViewPager) activity.findViewById(R.id.detail_sliding_viewpager_id)).setCurrentItem(1);
        // A favorite shows the cancel button; 人, which is not one, shows the add button.
        waitFor(shown(R.id.header_cancel_collection_button_id));
        waitFor(rowsAre("[天, 地]", "SELECT word FROM history ORDER BY _id"));
        ((ViewPager) activity.findViewById(R.id.detail_sliding_viewpager_id)).setCurrentItem(2);
        waitFor(shown(R.id.header_collection_button_id));
        activity.onBackPressed();
        // Back reports the current index and word to the caller.
        assertEquals(DetailSlidingActivity.RESULT_CODE_UPDATED, shadowOf(activity).getResultCode());
        assertEquals(2, shadowOf(activity).getResultIntent().getIntExtra(DetailSlidingActivity.EXTRA_INDEX, -1));
        assertEquals("人", shadowOf(activity).getResultIntent().getStringExtra(DetailSlidingActivity.EXTRA_WORDS));
        controller.pause().stop();
        // Stopping stores the last place; only the shown item's row gets a non-empty line,
        // together with its list index.
        waitFor(rowsAre("[人 2 lesson 人]", "SELECT word || ' ' || list_index || ' ' || line FROM history WHERE line > ''"));
    }

    @Test
    public void favoriteAddThenCancel() throws Exception {
        open(0, false, "天");
        waitFor(shown(R.id.header_collection_button_id));
        activity.findViewById(R.id.header_collection_button_id).performClick();
        waitFor(shown(R.id.header_cancel_collection_button_id));
        assertEquals(View.GONE, activity.findViewById(R.id.header_collection_button_id).getVisibility());
        // Adding toasts a confirmation and hides the add button; cancelling reverses both and
        // empties the table.
        assertEquals("已加入收藏", ShadowToast.getTextOfLatestToast());
        assertEquals("[天]", rows("SELECT word FROM favorite").toString());
        activity.findViewById(R.id.header_cancel_collection_button_id).performClick();
        waitFor(shown(R.id.header_collection_button_id));
        assertEquals(View.GONE, activity.findViewById(R.id.header_cancel_collection_button_id).getVisibility());
        assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
        assertEquals("[]", rows("SELECT word FROM favorite").toString());
    }

    @Test
    public void menuFontSizeReloadsThePagesAndOpensSettingsAndTrade() throws Exception {
        open(0, false, "马");
        waitFor(() -> html(section(page("马"), 8)).contains("<h3>马</h3>"));
        View page = page("马");
        activity.findViewById(R.id.header_more_button_id).performClick();
        // The more button opens a popup window; its content view holds the menu buttons, which the
        // later clicks also use.
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.findViewById(R.id.header_fontsize_button_id).performClick();
        // Picking the large size in the dialog saves it before the pages reload, as the next
        // assertion checks.
        ShadowDialog.getLatestDialog().findViewById(R.id.font_size_large).performClick();
        assertEquals(PreferenceHelper.FONT_SIZE_LARGE, PreferenceHelper.getFontSize(activity));
        idle(300);
        for (int index : new int[] { 2, 5, 8 }) {
            // The large size gives 22px where HEAD has 18px, and each web view keeps a
            // wrap-content height after the reload.
            assertTrue(html(section(page, index)).contains("font-size:22px}</style></head><body><"));
            assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT,
                    section(page, index).findViewById(R.id.web_content).getLayoutParams().height);
        }
        menu.findViewById(R.id.header_setting_button_id).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        menu.findViewById(R.id.header_trade_button_id).performClick();
        assertEquals(TradeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    void tapPinyin(View page) {
        View button = page.findViewById(R.id.detail_button_pinyin_0);
        // The tap is sent as a raw down and up touch event pair rather than as a click.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    @Test
    public void voicePromptsForThePackageThenPlaysTheReading() throws Exception {
        // The stub server supplies the package download and is stopped at the end of the test.
        StubServer server = DownloadActivityTest.serve();
        List<DataSource> played = new ArrayList<DataSource>();
        // Records each data source the media player prepares; the info gives a duration of 100 ms
        // and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(100, 0);
        });
        open(0, false, "天");
        View page = page("天");
        // With no connection a tap only toasts; mobile data asks for confirmation before
        // downloading.
        DownloadActivityTest.network(-1);
        tapPinyin(page);
        assertEquals("网络未连接，无法下载语音包", ShadowToast.getTextOfLatestToast());
        DownloadActivityTest.network(ConnectivityManager.TYPE_MOBILE);
        tapPinyin(page);
        assertEquals(activity.getString(R.string.mobiledata_download_voice_package), DownloadActivityTest.prompt());
        DownloadActivityTest.tap(R.id.confirm_dialog_positive);
        tapPinyin(page);
        // While the download runs, a further tap only toasts.
        assertEquals("语音包正在下载，请稍候", ShadowToast.getTextOfLatestToast());
        waitFor(() -> DownloadManager2.isInstalled(2) && !DownloadManager2.isDownloading(2));
        tapPinyin(page);
        // Once installed, the reading plays from the voice folder of the data folder, named from
        // the toned pinyin.
        assertEquals(Arrays.asList(DataSource.toDataSource(AppConfig.dataDir + "voice/tian1.mp3")), played);
        PackageRecord record = PackageProvider.getRecord(activity, Constants.VOICE_KEY);
        // Setting the stored version to 0 makes the installed package count as outdated, so on
        // wifi the tap offers an upgrade instead of playing.
        record.version = 0;
        PackageProvider.save(activity, record);
        DownloadActivityTest.network(ConnectivityManager.TYPE_WIFI);
        tapPinyin(page);
        assertEquals(activity.getString(R.string.wifi_upgrade_voice), DownloadActivityTest.prompt());
        server.stop();
    }

    @Test
    public void voiceFileNamesCarryTheToneAsADigit() {
        // A tone mark becomes its digit after the syllable (ō gives 1, ǜ gives 4 with ü written as
        // v), and a toneless syllable gets no digit.
        assertEquals("[zhong1, lv4, de]", Arrays.asList(PinyinUtils.toSpeechPinyin("zhōng"),
                PinyinUtils.toSpeechPinyin("lǜ"), PinyinUtils.toSpeechPinyin("de")).toString());
    }
}
