/*
 * Shows a title-less dialog with one radio button per font size, pairing each button id with the
 * size at the same index in SIZES. The constructor checks the button whose size equals the stored
 * preference and tags every button with its size. A click reads that tag back, stores it, closes
 * the dialog and then notifies the listener, if one is set.
 */
package com.kk.dict.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;

import com.kk.dict.studym.R;
import com.kk.dict.studym.provider.PreferenceHelper;

/**
 * Offers the three font sizes with the saved one checked. A choice is saved first, then handed to
 * the listener, so the pages it reloads read the new size.
 */
public class FontSizeDialog extends Dialog implements View.OnClickListener {

    public interface FontSizeListener {
        void onFontSizeSelected(int size);
    }

    /**
     * Parallel to SIZES: entry i here belongs with entry i there, so both arrays must keep the
     * same length and order.
     */
    private static final int[] BUTTON_IDS = { R.id.font_size_small, R.id.font_size_middle, R.id.font_size_large };
    private static final int[] SIZES = { PreferenceHelper.FONT_SIZE_SMALL, PreferenceHelper.FONT_SIZE_MIDDLE,
            PreferenceHelper.FONT_SIZE_LARGE };

    private FontSizeListener listener;

    public FontSizeDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.font_size_dialog);
        int current = PreferenceHelper.getFontSize(context);
        for (int i = 0; i < BUTTON_IDS.length; i++) {
            RadioButton button = (RadioButton) findViewById(BUTTON_IDS[i]);
            // If the stored size matches none of SIZES, the dialog opens with no button checked.
            button.setChecked(SIZES[i] == current);
            button.setTag(Integer.valueOf(SIZES[i]));
            button.setOnClickListener(this);
        }
    }

    public void setListener(FontSizeListener listener) {
        this.listener = listener;
    }

    public void showDialog() {
        show();
    }

    @Override
    public void onClick(View v) {
        // The tag set in the constructor carries the size, so one handler serves all three
        // buttons.
        int size = ((Integer) v.getTag()).intValue();
        PreferenceHelper.setFontSize(getContext(), size);
        dismiss();
        if (listener != null) {
            listener.onFontSizeSelected(size);
        }
    }
}
