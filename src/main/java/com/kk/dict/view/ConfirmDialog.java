/*
 * Shows a message with two buttons. The constructor inflates the layout and finds the three views
 * once. The setters then fill in the texts and click listeners by resource id, before or after
 * show.
 */
package com.kk.dict.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.kk.dict.studym.R;

/**
 * A message with a no and a yes button; each button runs the listener it was given, which
 * dismisses the dialog itself.
 */
public class ConfirmDialog extends Dialog {

    private TextView messageView;
    private Button negativeButton, positiveButton;

    public ConfirmDialog(Context context) {
        super(context);
        // Android requires window features to be requested before setContentView, so this call has
        // to come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.confirm_dialog);
        messageView = (TextView) findViewById(R.id.confirm_dialog_message);
        negativeButton = (Button) findViewById(R.id.confirm_dialog_negative);
        positiveButton = (Button) findViewById(R.id.confirm_dialog_positive);
    }

    public void setMessage(int resId) {
        messageView.setText(resId);
    }

    public void setNegativeText(int resId) {
        negativeButton.setText(resId);
    }

    public void setPositiveText(int resId) {
        positiveButton.setText(resId);
    }

    /**
     * The dialog adds no dismissal of its own, so a listener that does not call dismiss leaves the
     * dialog on screen.
     */
    public void setNegativeListener(View.OnClickListener listener) {
        negativeButton.setOnClickListener(listener);
    }

    public void setPositiveListener(View.OnClickListener listener) {
        positiveButton.setOnClickListener(listener);
    }
}
