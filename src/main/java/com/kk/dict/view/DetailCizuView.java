/*
 * Shows the detail page for one multi-character word. setWord draws the header at once and asks
 * RequestManager for the word's record; when QueryCallback receives it, the pinyin, tongyici and
 * fanyici rows and an HTML content view are filled in. The content view is taken out of the layout
 * on construction and its index is remembered, so setWord and refreshViews can insert a fresh
 * CizuDetailContentView at the same slot; clear detaches it and drops wordInfo. This view is also
 * the content view's checker, and a delayed test after each load reveals the search button when
 * the content view has ended up GONE.
 */
package com.kk.dict.view;

import static com.kk.dict.utils.Constants.REQUEST_CODE_3004;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kk.dict.data.ciku.WordQueries.WordInfo;
import com.kk.dict.data.DictTableNames;
import com.kk.dict.data.RequestCallbacks;
import com.kk.dict.data.RequestManager;
import com.kk.dict.stat.Analytics;
import com.kk.dict.stat.StatKeys;
import com.kk.dict.studym.R;
import com.kk.dict.utils.AppUtils;
import com.kk.dict.utils.Constants;
import com.kk.dict.utils.ErrorHandler;

public class DetailCizuView extends DetailBaseView implements View.OnClickListener, CizuDetailContentView.ContentChecker {

    private Context context;
    private Resources resources;
    private CizuHeaderView header;
    
    private LinearLayout pinyinLayout;
    private LinearLayout tongyiciLayout;
    private LinearLayout fanyiciLayout;
    private TextView pinyinText;
    private LinearLayout tongyiciContainer;
    private LinearLayout fanyiciContainer;

    private LinearLayout contentLayout;
    private CizuDetailContentView contentView;
    /**
     * Child position the inflated content view held in contentLayout; every new content view is
     * inserted back at this index so the sections keep their layout order.
     */
    private int contentIndex;

    private String word;
    /**
     * Starts as an empty WordInfo, is set to null by clear and is replaced by onResult;
     * showWordInfo reads it without a null check and is only called right after a result is
     * stored.
     */
    private WordInfo wordInfo;
    
    Button baiduSearchButton;
    
    public DetailCizuView(Context context) {
        super(context);
        initViews(context);
    }

    public DetailCizuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        resources = getResources();

        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.cizu, this, true);

        wordInfo = new WordInfo();
        contentLayout = (LinearLayout) findViewById(R.id.cizu_linear_content);
        header = (CizuHeaderView) findViewById(R.id.header_view);
        pinyinLayout = (LinearLayout) findViewById(R.id.linear_pinyin);
        tongyiciLayout = (LinearLayout) findViewById(R.id.linear_tongyici);
        fanyiciLayout = (LinearLayout) findViewById(R.id.linear_fanyici);
        pinyinText = (TextView) findViewById(R.id.text_pinyin);
        tongyiciContainer = (LinearLayout) findViewById(R.id.linearLayout_tongyici_id);
        fanyiciContainer = (LinearLayout) findViewById(R.id.linearLayout_fanyici_id);
        baiduSearchButton = (Button)findViewById(R.id.cizu_detail_baidu_search_button_id);
        contentView = (CizuDetailContentView) findViewById(R.id.detail_content);
        baiduSearchButton.setOnClickListener(this);

        // remove content layer at very begin period
        contentIndex = contentLayout.indexOfChild(contentView);
        // No content section shows before a word is set; setWord adds a new one at the saved
        // index.
        contentLayout.removeView(contentView);
    }

    @Override
    public void setWord(String word) {
        super.setWord(word);
        this.word = word;

        // A new content view is made for each word, with this view registered as its checker
        // before it is attached.
        contentView = new CizuDetailContentView(context);
        contentView.setChecker(this);
        contentLayout.addView(contentView, contentIndex);
        
        // send request to get word info, which will update content
        RequestManager.getInstance(context).query(REQUEST_CODE_3004, word, 487L, new QueryCallback());
        // The header is set right away, before the query result arrives.
        header.setText(word);
    }

    @Override
    public void clear() {
        header.clearViews();
        
        pinyinLayout.setVisibility(View.GONE);
        pinyinText.setText("");
        
        tongyiciLayout.setVisibility(View.GONE);
        tongyiciContainer.removeAllViews();
        
        fanyiciLayout.setVisibility(View.GONE);
        fanyiciContainer.removeAllViews();
        
        // This only detaches the content view; the field still refers to it until setWord or
        // refreshViews replaces it.
        contentLayout.removeView(contentView);
        baiduSearchButton.setVisibility(View.GONE);
        wordInfo = null;
    }
    
    /**
     * The content view uses this as its ready test: empty content is ready at once, and other
     * content counts as ready only once it has been laid out with a nonzero height.
     */
    @Override
    public boolean check(CizuDetailContentView contentView) {
        if (contentView.isEmptyContent()) {
            // no content at all
            return true;
        } else {
            return contentView.getHeight() != 0;
        }
    }
    
    /**
     * Each section is shown only when its field is non-empty. Pinyin syllables are '#'-separated,
     * so "ni#hao" is shown as "[ ni hao ]".
     */
    private void showWordInfo() {
        if (TextUtils.isEmpty(wordInfo.pinyin)) {
            pinyinLayout.setVisibility(View.GONE);
        } else {
            String pinyin = wordInfo.pinyin.replace("#", " ");
            pinyinText.setText("[ " + pinyin + " ]");
            pinyinLayout.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(wordInfo.tongyici)) {
            tongyiciLayout.setVisibility(View.GONE);
        } else {
            // Each '#'-separated part becomes one TextView, laid out in rows by fillButtons.
            String[] words = wordInfo.tongyici.split("#");
            fillButtons(words, tongyiciContainer);
            tongyiciLayout.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(wordInfo.fanyici)) {
            fanyiciLayout.setVisibility(View.GONE);
        } else {
            String[] words = wordInfo.fanyici.split("#");
            fillButtons(words, fanyiciContainer);
            fanyiciLayout.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(wordInfo.contentFile)) {
            contentView.setVisibility(View.GONE);
        } else {
            // The content URL is getCikuName followed by contentFile; with no content file the
            // view is hidden instead, and the delayed check in onResult then shows the search
            // button.
            String url = DictTableNames.getCikuName(context) + wordInfo.contentFile;
            contentView.loadContent(url);
        }
        
    }
    
    /**
     * Packs the strings into horizontal rows of TextViews. Each item's width is estimated as one
     * textSize per character plus left and right padding, followed by a spacer of spacing pixels,
     * and a new row starts when the next item would pass maxWidth.
     */
    private void fillButtons(String[] buttonStrs, LinearLayout container) {
        container.removeAllViews();
        // getDimension returns pixels, which is why the text size is applied with COMPLEX_UNIT_PX
        // below.
        float textSize = resources.getDimension(R.dimen.text_size_16sp) ;
        int buttonHeight = resources.getDimensionPixelSize(R.dimen.dimens_cizu_detail_header_button_height);
        int paddingRight = resources.getDimensionPixelSize(R.dimen.dimens_cizu_detail_cizu_button_padding);
        int  paddingLeft = resources.getDimensionPixelSize(R.dimen.dimens_cizu_detail_cizu_button_padding);
        int spacing = resources.getDimensionPixelSize(R.dimen.margin);
        int textColor = resources.getColor(R.color.text_gray_333333);
        
        // The cast requires the context to be an Activity. With a 1080 px screen, spacing 32 and
        // textSize 48, maxWidth = 1080 - (64 + 192) = 824.
        float maxWidth = AppUtils.getScreenWidth((Activity) context)- (spacing * 2 + 4 * textSize);
        float fixedWidth = 0;
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayoutParams.setMargins(0, spacing / 2, 0, spacing / 2);

        LinearLayout innerLinearLayout = new LinearLayout(context);
        for (String buttonStr : buttonStrs) {
            float buttonWidth = paddingLeft + buttonStr.length() * textSize + paddingRight;
            // With those numbers and padding 20 on each side, a two-character item costs 136 plus
            // 32 spacing. The fifth item still fits (672 + 136 = 808), but after it fixedWidth is
            // 840, so the sixth (840 + 136 > 824) starts a new row.
            if (fixedWidth + buttonWidth > maxWidth) {
                // remove tailing spacing TextView
                innerLinearLayout.removeViewAt(innerLinearLayout.getChildCount() - 1);
                container.addView(innerLinearLayout);

                fixedWidth = 0;
                innerLinearLayout = new LinearLayout(context);
                buttonWidth = paddingLeft + buttonStr.length() * textSize + paddingRight;
            }
            fixedWidth += buttonWidth;
            // All rows share one LayoutParams object, which puts half the spacing above and below
            // each row.
            innerLinearLayout.setLayoutParams(linearLayoutParams);
            innerLinearLayout.setOrientation(LinearLayout.HORIZONTAL);

            TextView button = new TextView(context);
            button.setText(buttonStr);
            button.setTextColor(textColor);
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            button.setPadding(paddingLeft, 0, paddingRight, 0);
            button.setHeight(buttonHeight);
            innerLinearLayout.addView(button);

            // adjust the spacing between buttons
            TextView space = new TextView(context);
            // The spacer is spacing pixels wide and fills the row's height.
            space.setLayoutParams(new LinearLayout.LayoutParams(spacing, LinearLayout.LayoutParams.FILL_PARENT));
            innerLinearLayout.addView(space);

            fixedWidth += spacing;
        }
        container.addView(innerLinearLayout);
    }

   
    
    @Override
    public void refreshViews(int status) {
        if (wordInfo != null && !TextUtils.isEmpty(wordInfo.contentFile)) {
            contentLayout.removeView(contentView);
            baiduSearchButton.setVisibility(View.GONE);
            
            String url = DictTableNames.getCikuName(context) + wordInfo.contentFile;
            contentView = new CizuDetailContentView(context);
            contentView.setChecker(this);
            contentLayout.addView(contentView, contentIndex);
            contentView.loadContent(url);

            // post a message waiting for it ready check
            contentView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(contentView.getVisibility() == View.GONE){
                        baiduSearchButton.setVisibility(View.VISIBLE);
                    }
                }
            }, 500);
        }
    }
    
   

    /**
     * Only REQUEST_CODE_3004 is handled; any other code is reported as unknown.
     */
    public class QueryCallback implements RequestCallbacks.Callback {
        @Override
        public void onResult(int resultCode, Object resultObj) {
            switch (resultCode) {
            case REQUEST_CODE_3004:
                wordInfo = (WordInfo) resultObj;
                // An id of 0 counts as no record: the requested word goes to analytics and the
                // error log, and the sections keep their current state.
                if (wordInfo.id == 0) {
                    Analytics.onEventValue(context, StatKeys.DETAIL_QUERY_WORD_INFO_IS_NULL, 
                            StatKeys.DETAIL_QUERY_WORD_INFO_IS_NULL_WORDID_KEY, word);
                    ErrorHandler.log(word);
                } else {
                    showWordInfo();
                    // The 250 ms delay gives the content view time to hide itself when it has
                    // nothing to show; only then does the search button appear.
                    contentView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(contentView.getVisibility() == View.GONE){
                                baiduSearchButton.setVisibility(View.VISIBLE);
                            }
                        }
                    }, 250);
                }
                break;
            default:
                ErrorHandler.reportUnknownType(resultCode);
                break;
            }
        }

    }
    
    @Override
    public void onClick(View v) {
        if(v.equals(baiduSearchButton) && wordInfo != null){ // null between clear and the next result
            // The query uses the word returned by the lookup, not the string passed to setWord.
            String url = Constants.BAIDU_MOBILE_SEARCH_URL + wordInfo.word ;
            AppUtils.openUrl(context, url);
        }
    }
    
    @Override
    public int getLineId() {
        return R.id.cizu_line_id;
    }
    
    
}
