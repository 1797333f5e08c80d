/*
 * Pages through word details in a ViewPager, starting at the index given in the intent, and hands
 * the final index and word back to the caller. A pool of five DetailBaseView instances is reused
 * by position modulo five. instantiateItem swaps in a single-character or multi-character view
 * when the pooled one has the wrong line id. Each page change rebinds the header's favorite and
 * updates currentIndex, and it adds the word to history when the intent asks for that; onStop then
 * updates history with the current item's extra. Font size changes made elsewhere are picked up in
 * onResume, and a first-visit prompt is hidden on a tap or a horizontal drag.
 */
package com.kk.dict.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.kk.dict.stat.Analytics;
import com.kk.dict.stat.StatKeys;
import com.kk.dict.studym.R;
import com.kk.dict.studym.provider.DatabaseManager;
import com.kk.dict.studym.provider.FavoriteTable.FavoriteWord;
import com.kk.dict.studym.provider.HistoryTable.HistoryWord;
import com.kk.dict.studym.provider.PreferenceHelper;
import com.kk.dict.utils.Entity.BookListItemInfo;
import com.kk.dict.view.DetailBaseView;
import com.kk.dict.view.DetailCizuView;
import com.kk.dict.view.DetailHanziView;
import com.kk.dict.view.HeaderView;
import com.kk.dict.view.HeaderView.HeaderListener;

import java.util.LinkedList;
import java.util.List;

public class DetailSlidingActivity extends Activity implements OnClickListener, OnTouchListener, HeaderListener {
    /**
     * Both back paths set this code with the final index and word.
     */
    public static final int RESULT_CODE_UPDATED = 1;
    /**
     * Shares the key "index" with EXTRA_INDEX, which is the constant the result intent actually
     * uses.
     */
    public static final String RESULT_INDEX = "index";
    public static final String EXTRA_WORDS = "words";
    public static final String EXTRA_INDEX = "index";
    public static final String EXTRA_LIST = "list";
    public static final String EXTRA_ADD_HISTORY = "isadd_history";

    /**
     * The ViewPager keeps one page on each side of the current one by default, so positions i-1, i
     * and i+1 always land in different slots of a five-slot pool.
     */
    private static final int VIEW_POOL_SIZE = 5;
    private int initialIndex;
    private int currentIndex;
    private ViewPager viewPager;
    private List<DetailBaseView> viewPool;
    private List<BookListItemInfo> items;
    private HeaderView header;
    /**
     * Font size as last applied; onResume compares the stored preference against it to detect a
     * change made on another screen.
     */
    private int savedFontSize;
    /**
     * When true, each selected page is added to history, and onStop updates the history entry.
     */
    private boolean addHistory;
    private TextView firstPromptText;
    private Button firstPromptButton;
    private View firstPromptView;
    /**
     * X position from ACTION_DOWN on the prompt text, used to measure drag distance.
     */
    private float startMoveX;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_sliding);

        items = getIntent().getParcelableArrayListExtra(EXTRA_LIST);
        initialIndex = getIntent().getIntExtra(EXTRA_INDEX, 0);
        addHistory = getIntent().getBooleanExtra(EXTRA_ADD_HISTORY, false);
        if (items == null || items.size() == 0) {
            finish();
            return;
        }
        viewPager = (ViewPager) findViewById(R.id.detail_sliding_viewpager_id);
        header = (HeaderView) findViewById(R.id.detail_sliding_header_id);

        // 第一次进入详情页时的新功能提示
        firstPromptText = (TextView) findViewById(R.id.detail_sliding_first_prompt_tv_id);
        firstPromptButton = (Button) findViewById(R.id.detail_sliding_header_more_first_prompt_button);
        firstPromptView = findViewById(R.id.detail_sliding_first_prompt_id);

        // 可复用的视图池
        viewPool = new LinkedList<DetailBaseView>();
        // Every slot starts as a plain DetailBaseView; instantiateItem replaces a slot when its
        // line id does not match the word type.
        for (int i = 0; i < VIEW_POOL_SIZE; i++) {
            DetailBaseView view = new DetailBaseView(this);
            viewPool.add(view);
        }
        viewPager.setAdapter(new DetailPagerAdapter());
        viewPager.setOnPageChangeListener(new PageChangeListener());
        // store client font size setting
        savedFontSize = PreferenceHelper.getFontSize(this);
        header.setTitle(R.string.detail);
        header.setListener(this);

        // 第一次进入详情页时的新功能提示
        firstPromptText.setOnClickListener(this);
        firstPromptButton.setOnClickListener(this);
        // The touch listener returns false, so a tap on the prompt text still reaches onClick.
        firstPromptText.setOnTouchListener(this);

        // default set first selected item
        currentIndex = initialIndex;
        BookListItemInfo info = items.get(initialIndex);
        header.bindFavorite(new FavoriteWord(info.title, info.subtitle));
        // Selects the starting page.
        viewPager.setCurrentItem(initialIndex);

        // 首次进入详情页时，添加到历史记录中
        if (addHistory && initialIndex == 0) {
            // setCurrentItem reports onPageSelected only when the item changes, so a nonzero start
            // index is recorded there; index 0 triggers no callback and is recorded here instead.
            DatabaseManager.getInstance(this).addHistory(this, new HistoryWord(info.title, info.subtitle));
        }

        // 第一次进入详情页时的新功能提示
        if (PreferenceHelper.isDetailPromptVisible(this)) {
            firstPromptView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A font change made while this screen was hidden is applied only to the views near the
        // current page.
        int fontSize = PreferenceHelper.getFontSize(this);
        if (savedFontSize != fontSize) {
            onFontSizeChanged(fontSize);
        }
        Analytics.onResume(this);
        Analytics.onEvent(this, StatKeys.DETAIL_RESUME);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.onPause(this);
    }

    private class PageChangeListener implements OnPageChangeListener {

        public void onPageScrollStateChanged(int state) {
        }

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        /**
         * Keeps the header's favorite binding and currentIndex in step with the visible page; back
         * navigation and onStop both read currentIndex.
         */
        public void onPageSelected(int position) {

            BookListItemInfo info = items.get(position);

            FavoriteWord favoriteWord = new FavoriteWord();
            favoriteWord.word = info.title;
            favoriteWord.pinyin = info.subtitle;
            header.bindFavorite(favoriteWord);

            // update current index
            currentIndex = position;

            // 滑动时添加到历史记录中
            if (addHistory) {
                DatabaseManager.getInstance(DetailSlidingActivity.this).addHistory(DetailSlidingActivity.this,
                        new HistoryWord(info.title, info.subtitle));
            }
        }

    }

    @Override
    public void onFontSizeChanged(int fontSize) {
        // update DetailView font size
        savedFontSize = fontSize;
        // Only the current slot and its two neighbours are updated; for currentIndex 7 these are
        // slots 2, 1 and 3, and a neighbour is skipped at either end of the list.
        int pos = currentIndex % VIEW_POOL_SIZE;
        viewPool.get(pos).setFontSize(fontSize);

        if (currentIndex > 0) {
            pos = (currentIndex - 1) % VIEW_POOL_SIZE; // previous index
            viewPool.get(pos).setFontSize(fontSize);
        }

        if (currentIndex < items.size() - 1) {
            pos = (currentIndex + 1) % VIEW_POOL_SIZE; // next index
            viewPool.get(pos).setFontSize(fontSize);
        }
    }

    @Override
    public void onBackClick() {
        // Back from the header does the same as the system back key: it returns the current index
        // and word as the result.
        Intent intent = new Intent();
        intent.putExtra(EXTRA_INDEX, currentIndex);
        intent.putExtra(EXTRA_WORDS, items.get(currentIndex).title);
        setResult(RESULT_CODE_UPDATED, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_INDEX, currentIndex);
        intent.putExtra(EXTRA_WORDS, items.get(currentIndex).title);
        setResult(RESULT_CODE_UPDATED, intent);
        super.onBackPressed();
    }

    private class DetailPagerAdapter extends PagerAdapter {

        /**
         * The slot is cleared before removal so that the next position mapped to it starts empty.
         */
        public void destroyItem(ViewGroup container, int position, Object object) {
            int pos = position % VIEW_POOL_SIZE;
            viewPool.get(pos).clear(); // 清除可复用的view
            container.removeView(viewPool.get(pos));
        }

        public void finishUpdate(View container) {
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object instantiateItem(View view, int position) {

            BookListItemInfo info = items.get(position);
            // Positions five apart share a slot; position 12 uses slot 2, as do positions 2, 7 and
            // 17.
            int pos = position % VIEW_POOL_SIZE;
            DetailBaseView contentView = viewPool.get(pos);
            // 复用的view类型不符时重新创建
            if (info.title.length() == 1) { // 单字
                if (contentView.getLineId() != R.id.detail_line_id) {
                    contentView = new DetailHanziView(DetailSlidingActivity.this);
                    viewPool.set(pos, contentView);
                }
            } else if (info.title.length() > 1) { // 多字
                if (contentView.getLineId() != R.id.cizu_line_id) {
                    contentView = new DetailCizuView(DetailSlidingActivity.this);
                    viewPool.set(pos, contentView);
                }
            }

            contentView.setWord(info.title);
            ((ViewPager) view).addView(contentView);
            // Returns the same object that was added to the pager, so the identity check in
            // isViewFromObject matches.
            return viewPool.get(pos);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // No adapter state is saved; pages are rebuilt from items.
            return null;
        }

        public void startUpdate(View container) {
        }
    }

    @Override
    protected void onStop() {
        // Passes the current index and that item's extra to the history update; 0 and null are
        // passed as given.
        if (addHistory) {
            String line = items.get(currentIndex).extra;
            DatabaseManager.getInstance(this).updateHistory(0, this, currentIndex, line, null);
        }
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        // 关闭第一次进入详情页时的新功能提示
        if (v.equals(firstPromptText) || v.equals(firstPromptButton)) {
            PreferenceHelper.setDetailPromptVisible(this, false);
            firstPromptView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            startMoveX = event.getX(); // 按下时的X位置
            break;
        case MotionEvent.ACTION_MOVE:
            // Positive when the finger moves left, negative when it moves right; only the absolute
            // value is tested.
            int distance = (int) (startMoveX - event.getX());
            // Movement within the system touch slop counts as a tap; only a larger drag dismisses
            // the prompt permanently.
            if (Math.abs(distance) > ViewConfiguration.get(this).getScaledTouchSlop()) {
                PreferenceHelper.setDetailPromptVisible(this, false);
                firstPromptView.setVisibility(View.GONE);
            }
        default:
            break;
        }
        // Returning false leaves the event for the view's own handling, so clicks on the prompt
        // text still fire.
        return false;
    }
}
