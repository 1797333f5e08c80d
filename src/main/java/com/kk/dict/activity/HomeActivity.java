/*
 * Shows the words of one book. onCreate puts the book's name in the title and passes its id to
 * AsyncDataLoader. The answer comes back through onResult under REQUEST_CODE_4009 and replaces the
 * list the adapter reads. Tapping a word opens the detail screen with the whole list and the
 * tapped position. When the detail screen returns RESULT_CODE_UPDATED, the row at the returned
 * index is checked and scrolled to. The two title buttons open the press chooser and the settings.
 */
package com.kk.dict.activity;

import static com.kk.dict.utils.Constants.REQUEST_CODE_4009;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.dict.data.AsyncDataLoader;
import com.kk.dict.data.RequestCallbacks.Callback;
import com.kk.dict.stat.Analytics;
import com.kk.dict.studym.R;
import com.kk.dict.utils.Entity.BookListItemInfo;
import com.kk.dict.utils.ErrorHandler;

import java.util.ArrayList;

/**
 * The words of the chosen book (extras book_id, book_name, press_id, press_name). A word opens
 * its detail, and the index the detail comes back with is selected.
 */
public class HomeActivity extends Activity implements OnClickListener, OnItemClickListener, Callback {
    /**
     * Links onActivityResult to the detail screen that onItemClick starts; results under any other
     * code are ignored.
     */
    private static final int REQUEST_DETAIL = 1;

    private Button changeBookButton;
    private Button settingButton;
    private ListView wordList;
    /**
     * Starts empty, so the adapter has a list to count before the load answers; onResult swaps in
     * a new list rather than filling this one.
     */
    private ArrayList<BookListItemInfo> words = new ArrayList<BookListItemInfo>();
    private WordAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);

        changeBookButton = (Button) findViewById(R.id.home_change_book_button);
        settingButton = (Button) findViewById(R.id.home_setting_button);
        wordList = (ListView) findViewById(R.id.home_word_list);
        TextView title = (TextView) findViewById(R.id.home_title_text);
        title.setText(getIntent().getStringExtra("book_name"));

        changeBookButton.setOnClickListener(this);
        settingButton.setOnClickListener(this);
        adapter = new WordAdapter();
        wordList.setAdapter(adapter);
        wordList.setOnItemClickListener(this);

        // A missing book_id reads as 0. The answer arrives later, on the main thread, through
        // onResult; until then the list stays empty.
        int bookId = getIntent().getIntExtra("book_id", 0);
        AsyncDataLoader.getInstance(this).loadBookList(REQUEST_CODE_4009, 3L, bookId, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.onPause(this);
    }

    @Override
    public void onResult(int id, Object result) {
        switch (id) {
        case REQUEST_CODE_4009:
            // The adapter reads the words field on every call, so replacing the reference and then
            // notifying is enough to redraw. The cast assumes this id always answers with a list
            // of BookListItemInfo.
            words = (ArrayList<BookListItemInfo>) result;
            adapter.notifyDataSetChanged();
            break;
        default:
            // Any other id is reported, and the list is left as it was.
            ErrorHandler.reportUnknownType(id);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.equals(changeBookButton)) {
            startActivity(new Intent(this, ChoosePressActivity.class));
        } else if (v.equals(settingButton)) {
            startActivity(new Intent(this, SettingActivity.class));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, DetailSlidingActivity.class);
        // The whole list goes along so the detail screen can page through neighbouring words;
        // position indexes into that same list.
        intent.putParcelableArrayListExtra(DetailSlidingActivity.EXTRA_LIST, words);
        intent.putExtra(DetailSlidingActivity.EXTRA_INDEX, position);
        intent.putExtra(DetailSlidingActivity.EXTRA_ADD_HISTORY, true);
        startActivityForResult(intent, REQUEST_DETAIL);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an updated result from the detail screen, with data, moves the list; a missing
        // index extra reads as 0.
        if (requestCode == REQUEST_DETAIL && resultCode == DetailSlidingActivity.RESULT_CODE_UPDATED && data != null) {
            int index = data.getIntExtra(DetailSlidingActivity.RESULT_INDEX, 0);
            // Checking marks the row and setSelection scrolls it into view. For example, a
            // returned index of 12 highlights the thirteenth word and brings it on screen.
            wordList.setItemChecked(index, true);
            wordList.setSelection(index);
        }
    }

    /**
     * Reads the activity's words field directly, so it always shows the latest list after
     * onResult; each item id is its position.
     */
    private class WordAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return words.size();
        }

        @Override
        public Object getItem(int position) {
            return words.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused; a row is inflated only when none is passed in.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.home_word_item, parent, false);
            }
            BookListItemInfo info = words.get(position);
            ((TextView) convertView.findViewById(R.id.home_word_text)).setText(info.title);
            ((TextView) convertView.findViewById(R.id.home_pinyin_text)).setText(info.subtitle);
            return convertView;
        }
    }
}
