package com.kk.dict.activity;

import static com.kk.dict.activity.StartTestSupport.installDatabases;
import static com.kk.dict.activity.StartTestSupport.resetData;
import static com.kk.dict.activity.StartTestSupport.texts;
import static com.kk.dict.activity.StartTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.dict.studym.R;
import com.kk.dict.studym.provider.LaunchProvider;
import com.kk.dict.utils.Entity.BookListItemInfo;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** The press, book, home and settings screens. */
@RunWith(RobolectricTestRunner.class)
public class ChooseScreensTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        installDatabases(context, resetData(tmp.getRoot()));
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private void assertStarted(Activity from, Class<?> type) {
        assertEquals(type.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void pressesShowWithAreasAndOpenTheirBooksThePromptStaysClosedAndTradeOpens() throws Exception {
        ChoosePressActivity activity = start(ChoosePressActivity.class, null);
        waitFor(() -> activity.findViewById(R.id.choose_press_line_4).getVisibility() == View.VISIBLE);
        List<String> shown = texts(activity.getWindow().getDecorView());
        assertTrue(shown.containsAll(Arrays.asList(context.getString(R.string.sujiaoban_text),
                context.getString(R.string.sujiaoban_area_text), context.getString(R.string.beishiban_area_text))));
        activity.findViewById(R.id.choose_press_line_2).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChooseBookActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra(ChooseBookActivity.EXTRA_PRESS_ID, 0));
        assertEquals(context.getString(R.string.sujiaoban_text), intent.getStringExtra(ChooseBookActivity.EXTRA_PRESS_NAME));

        activity.findViewById(R.id.choose_press_prompt_close_button).performClick();
        assertEquals(View.GONE, start(ChoosePressActivity.class, null).findViewById(R.id.choose_press_prompt_line).getVisibility());
        activity.findViewById(R.id.choose_press_trade_id).performClick();
        assertStarted(activity, TradeActivity.class);
    }

    @Test
    public void bookScreenNeedsBothExtrasListsThePressBooksAndATapOpensHomeAndSaves() throws Exception {
        Intent intent = new Intent(context, ChooseBookActivity.class).putExtra(ChooseBookActivity.EXTRA_PRESS_ID, 1);
        assertTrue(start(ChooseBookActivity.class, intent).isFinishing());

        ChooseBookActivity activity = start(ChooseBookActivity.class, intent.putExtra(ChooseBookActivity.EXTRA_PRESS_NAME, "人教版"));
        ListView books = (ListView) activity.findViewById(R.id.choose_book_content_listview_id);
        waitFor(() -> books.getAdapter() != null);
        assertEquals(3, books.getAdapter().getCount());
        View row = books.getAdapter().getView(1, null, books);
        assertEquals("一年级下学期", text(row, R.id.choose_graded_content_item_text_id));
        row.findViewById(R.id.choose_graded_content_item_button_id).performClick();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(102, home.getIntExtra("book_id", 0));
        assertEquals("人教版", home.getStringExtra("press_name"));
        waitFor(() -> LaunchProvider.getRecord(context) != null);
        assertEquals("一年级下", LaunchProvider.getRecord(context).name);
    }

    @Test
    public void homeListsTheBookWordsOpensDetailSelectsReturnedIndexAndOpensItsScreens() throws Exception {
        HomeActivity activity = start(HomeActivity.class, new Intent(context, HomeActivity.class).putExtra("book_id", 101)
                .putExtra("book_name", "一年级上"));
        ListView words = (ListView) activity.findViewById(R.id.home_word_list);
        waitFor(() -> words.getAdapter().getCount() > 0);
        assertEquals(7, words.getAdapter().getCount());
        View row = words.getAdapter().getView(3, null, words);
        assertEquals("天地", text(row, R.id.home_word_text));
        assertEquals("tiān dì", text(row, R.id.home_pinyin_text));

        words.performItemClick(row, 3, 3);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailSlidingActivity.class.getName(), detail.getComponent().getClassName());
        List<BookListItemInfo> list = detail.getParcelableArrayListExtra(DetailSlidingActivity.EXTRA_LIST);
        assertEquals("天地", list.get(3).title);
        assertEquals(3, detail.getIntExtra(DetailSlidingActivity.EXTRA_INDEX, 0));
        assertTrue(detail.getBooleanExtra(DetailSlidingActivity.EXTRA_ADD_HISTORY, false));
        shadowOf(activity).receiveResult(detail, DetailSlidingActivity.RESULT_CODE_UPDATED,
                new Intent().putExtra(DetailSlidingActivity.RESULT_INDEX, 5));
        assertEquals(5, words.getCheckedItemPosition());

        activity.findViewById(R.id.home_change_book_button).performClick();
        assertStarted(activity, ChoosePressActivity.class);
        activity.findViewById(R.id.home_setting_button).performClick();
        assertStarted(activity, SettingActivity.class);
    }

    @Test
    public void settingsOpenTheVoicePackagePageAndBackCloses() {
        SettingActivity activity = start(SettingActivity.class, null);
        activity.findViewById(R.id.setting_voice_row).performClick();
        assertStarted(activity, DownloadActivity.class);
        activity.findViewById(R.id.button_title).performClick();
        assertTrue(activity.isFinishing());
    }
}
