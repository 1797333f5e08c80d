package com.kk.dict.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Base of the detail pages that DetailSlidingActivity pools. A plain instance is the pool's
 * placeholder: it shows nothing and its line id is 0, so the first page put into its slot replaces
 * it with the page type the word needs.
 */
public class DetailBaseView extends LinearLayout {

    protected Context mContext;
    protected Resources mResources;

    public DetailBaseView(Context context) {
        super(context);
        init(context);
    }

    public DetailBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        mResources = context.getResources();
        setOrientation(VERTICAL);
    }

    /** Shows the word; the pages start their lookups here. */
    public void setWord(String word) {
    }

    /** Empties the page before its slot is reused. */
    public void clear() {
    }

    /** Tells the page types apart: R.id.detail_line_id, R.id.cizu_line_id, or 0 here. */
    public int getLineId() {
        return 0;
    }

    /** Reloads the page's HTML, whose head follows the saved font size. */
    public void refreshViews(int token) {
    }

    /** The new size is already saved; the page reloads its HTML to pick up that size's head. */
    public void setFontSize(int size) {
        refreshViews(size);
    }
}
