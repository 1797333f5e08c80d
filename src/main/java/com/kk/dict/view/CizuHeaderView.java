/*
 * Builds rows of one-character tiles from a word. setText posts a layout task so that it runs
 * after the view has a width. The task adds one horizontal row after another, each holding as many
 * TextViews as fit the width. Rows are only ever appended, so clearViews must run before a new
 * word to drop the old tiles.
 */
package com.kk.dict.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kk.dict.studym.R;

public class CizuHeaderView extends LinearLayout {

	private String text;
	private HeaderLayoutTask layoutTask;
	private Context context;
	
	private class HeaderLayoutTask implements Runnable {

		@Override
		public void run() {
			Resources res = getResources();
			float textSize = res.getDimensionPixelSize(R.dimen.text_size_37sp);
			int textColor = res.getColor(R.color.text_gray_333333);
			ViewGroup.LayoutParams viewParams = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, 
					ViewGroup.LayoutParams.WRAP_CONTENT);
			int padding = res.getDimensionPixelSize(R.dimen.margin);
			// A width of 0 means the view is not measured yet, and then nothing is added. For
			// example, width 700 and padding 20 leave 660; with a drawable 100 wide that gives 6
			// tiles per row, so an 8-character word makes rows of 6 and 2.
			int width = getWidth();
			if (width != 0) {
				width -= 2 * padding;
				Drawable bg = res.getDrawable(R.drawable.detail_word_small_bg);
				int maxItemCountPerLine = width / bg.getMinimumWidth();
				int cizuLen = text.length();
				for (int i = 0; i < cizuLen;) {
					LinearLayout layout = new LinearLayout(context);
					layout.setLayoutParams(viewParams);
					layout.setOrientation(LinearLayout.HORIZONTAL);
					for (int j = 0; j < maxItemCountPerLine; j++) {
						String ch = String.valueOf(text.charAt(i));
						TextView textView = new TextView(context);
						textView.setLayoutParams(viewParams);
						textView.setGravity(Gravity.CENTER);
						// The size came from getDimensionPixelSize, so it is set in pixels to
						// avoid scaling it a second time.
						textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
						textView.setText(ch);
						textView.setTextColor(textColor);
						// i equals j only in the first row, where i starts at 0 together with j.
						// The first row therefore uses detail_word_small_bg for its first tile and
						// bg_2 for the rest, and later rows use bg_1 and then bg_3.
						if (j == 0) {
							if (i == j) {
								textView.setBackgroundResource(R.drawable.detail_word_small_bg);
							} else {
								textView.setBackgroundResource(R.drawable.detail_word_small_bg_1);
							}
						} else {
							if (i == j) {
								textView.setBackgroundResource(R.drawable.detail_word_small_bg_2);
							} else {
								textView.setBackgroundResource(R.drawable.detail_word_small_bg_3);
							}
						}
						layout.addView(textView);
						i++;
						// Stops mid-row once the last character is placed, so the final row may be
						// short.
						if (i >= text.length()) {
							break;
						}
					}
					addView(layout);
				}
			}
		}
		
	}

	public CizuHeaderView(Context context) {
		super(context);
		this.context = context;
		this.layoutTask = new HeaderLayoutTask();
	}

	public CizuHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.layoutTask = new HeaderLayoutTask();
	}
	
	public void setText(String text) {
		if(!TextUtils.isEmpty(text)) {
			this.text = text;
			post(layoutTask);
		}
	}
	
	public void clearViews() {
		this.removeAllViews();
	}

}
