/*
 * Shows the books of one textbook press and opens the home screen for the book the user taps.
 * onCreate reads the press id and name from the launching intent and finishes at once if either is
 * missing, then requests data under id 4015. onResult picks this press's book list out of the
 * returned tree, and only then attaches the adapter. Each row's button carries its BookInfo as a
 * tag. Tapping it starts HomeActivity, adds the book to the recent-books records in the database
 * and saves its id in preferences.
 */
package com.kk.dict.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.dict.data.AsyncDataLoader;
import com.kk.dict.data.RequestCallbacks.Callback;
import com.kk.dict.data.Catalog.BookList.BookInfo;
import com.kk.dict.stat.Analytics;
import com.kk.dict.stat.StatKeys;
import com.kk.dict.studym.R;
import com.kk.dict.studym.provider.PreferenceHelper;
import com.kk.dict.studym.provider.DatabaseManager;
import com.kk.dict.studym.provider.BookTable.BookRecord;
import com.kk.dict.utils.Entity.BookTree;
import com.kk.dict.utils.ErrorHandler;

import java.util.LinkedList;
import java.util.List;

public class ChooseBookActivity extends Activity implements OnClickListener, Callback {
    /** 教材ID */
    public static final String EXTRA_PRESS_ID = "press_id";
    /** 教材名称 */
    public static final String EXTRA_PRESS_NAME = "press_name";

    private Button titleButton;
    private TextView titleText;
    private ListView contentListView;

    private LayoutInflater inflater;
    /**
     * Whole tree returned for request 4015; only the entry whose grade id equals pressId is used.
     */
    private BookTree bookGroups;
    private List<BookInfo> bookList; // 对应某本教材，包含的所有书目
    /**
     * Read once in onCreate; it selects the book list in onResult and must be positive or the
     * screen closes.
     */
    private int pressId;
    private String pressName;
    private ListAdapter adapter;
    private Resources resources;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 根据教材名称选择书目
        setContentView(R.layout.choose_book);
        resources = getResources();
        // 取得需要的信息
        pressId = getIntent().getIntExtra(EXTRA_PRESS_ID, 0);
        pressName = getIntent().getStringExtra(EXTRA_PRESS_NAME);
        // getIntExtra falls back to 0 when the extra is absent, so a missing id, any id of zero or
        // below, or a null or empty name closes the screen before any view is wired.
        if (pressId <= 0 || TextUtils.isEmpty(pressName)) {
            finish();
            return;
        }
        // 初始化控件
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        titleButton = (Button) findViewById(R.id.button_title);
        titleText = (TextView) findViewById(R.id.choose_book_title_text_id);
        contentListView = (ListView) findViewById(R.id.choose_book_content_listview_id);

        titleButton.setOnClickListener(this);
        // The loaded tree comes back through onResult under the same id 4015.
        AsyncDataLoader.getInstance(this).loadEntity(4015, 111L, this);
        // Starts as an empty list; onResult replaces it with the matching press's books before the
        // adapter is attached.
        bookList = new LinkedList<BookInfo>();
        adapter = new BookListAdapter();
        titleText.setText(pressName);
    }

    @Override
    public void onResult(int id, Object result) {
        switch (id) {
        case 4015:
            bookGroups = (BookTree) result;
            // grades and bookLists are parallel lists: the index of the matching press picks its book
            // list. The adapter is attached only on a match, so with no match the list stays
            // without an adapter.
            for (int i = 0; i < bookGroups.grades.size(); i++) {
                if (bookGroups.grades.get(i).id == pressId) { // 取得这个教材下的书目
                    bookList = bookGroups.bookLists.get(i);
                    contentListView.setAdapter(adapter);
                    break;
                }
            }
            break;
        default:
            // Any other id is only reported to ErrorHandler; the screen keeps its current state.
            ErrorHandler.reportUnknownType(id);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onResume(this);
        Analytics.onEvent(this, StatKeys.CHOOSE_BOOK_RESUME);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.onPause(this);
    }

    @Override
    public void onClick(View v) {
        // The title button is the only view routed here and acts as a back button; row buttons use
        // the adapter's own listener.
        if (v.equals(titleButton)) {
            Analytics.onEvent(this, StatKeys.CHOOSE_BOOK_BACK_CLICK);
            finish();
        }
    }

    /**
     * Reads the outer bookList on every call, so the rows always follow whatever list onResult
     * last assigned.
     */
    private class BookListAdapter extends BaseAdapter implements OnClickListener {

        @Override
        public int getCount() {
            return bookList.size();
        }

        @Override
        public Object getItem(int position) {
            return bookList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id because the rows have no stable key of their own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Recycled rows are reused as they are; a new row is inflated only when the ListView
            // offers none.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.choose_book_listview_item_view, null);
            }
            TextView textView = (TextView) convertView.findViewById(R.id.choose_graded_content_item_text_id);
            Button button = (Button) convertView.findViewById(R.id.choose_graded_content_item_button_id);
            textView.setText(insertSemester(bookList.get(position).name));
            // One adapter instance listens to every row button, and the tag set next tells it
            // which book was tapped; the tag is reset on each getView, so a recycled row never
            // keeps the previous book.
            button.setOnClickListener(this);
            button.setTag(bookList.get(position));
            return convertView;
        }

        /**
         * Looks for shang_text first and xia_text only if that is absent, then inserts xueqi_text
         * right after the character at the match index; for a match at index 3, the result is
         * characters 0 to 3, then xueqi_text, then the rest of the name.
         */
        private String insertSemester(String bookText) {
            int pos = bookText.indexOf(resources.getString(R.string.shang_text));
            if (pos == -1) {
                pos = bookText.indexOf(resources.getString(R.string.xia_text));
            }
            // A match at index 0 is left unchanged, as is no match at all (-1).
            if (pos > 0) {
                bookText = bookText.substring(0, pos + 1) + resources.getString(R.string.xueqi_text)
                        + bookText.substring(pos + 1, bookText.length());
            }
            return bookText;
        }

        @Override
        public void onClick(View v) {
            // 保存用户选择的书的ID 和名称
            BookInfo info = (BookInfo) v.getTag();
            Intent intent = new Intent(ChooseBookActivity.this, HomeActivity.class); // 启动主页
            // If HomeActivity is already in the task, the activities above it are cleared and it
            // receives this intent, so this screen does not stay on the back stack behind it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("book_id", info.id);
            intent.putExtra("book_name", info.name);
            intent.putExtra("press_id", info.pressId);
            // The press name comes from this screen's extra because BookInfo supplies only the
            // press id.
            intent.putExtra("press_name", pressName);
            startActivity(intent);

            // 插入用户选择的书目到最近选过书记录中
            BookRecord record = new BookRecord(info.id);
            record.name = info.name;
            record.pressId = info.pressId;
            record.term = info.term;
            record.grade = info.grade;
            record.pressName = pressName;

            // The record mirrors the extras sent to HomeActivity, with term and grade added.
            DatabaseManager.getInstance(ChooseBookActivity.this).saveBook(0, ChooseBookActivity.this, record, null);

            // 在Setting表中插入用户选择过的书的ID
            PreferenceHelper.saveSelectedBook(ChooseBookActivity.this, info.id, "@");
            // Logged only after the navigation and both saves have been issued.
            Analytics.onEvent(ChooseBookActivity.this, StatKeys.CHOOSE_BOOK_CHOOSE_BOOK_ITEM_CLICK);
        }
    }
}
