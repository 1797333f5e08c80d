package com.kk.dict.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.kk.dict.studym.R;

/**
 * A title and a message over a spinning progress bar, for work the user waits on.
 */
public class ProgressDialog extends Dialog {

    private TextView titleView, messageView;

    public ProgressDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.progress_dialog);
        titleView = (TextView) findViewById(R.id.progress_dialog_title);
        messageView = (TextView) findViewById(R.id.progress_dialog_message);
    }

    @Override
    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    public void setMessage(int resId) {
        messageView.setText(resId);
    }
}
