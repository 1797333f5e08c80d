package com.kk.dict.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kk.dict.activity.HomeActivity;
import com.kk.dict.studym.R;
import com.kk.dict.studym.provider.BookTable.BookRecord;

/**
 * The splash of a later start: it waits for the databases, then opens HomeActivity for the saved
 * book; on a failure it shows the error title and message.
 */
public class SplashView extends LinearLayout {

	private Context context;
	private TextView statusText;
	private TextView errorMessage;
	private BookRecord record;
	private boolean failed;

	public SplashView(Context context) {
		super(context);
		this.context = context;
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.splash, this, true);
		statusText = (TextView) findViewById(R.id.splash_status_text);
		errorMessage = (TextView) findViewById(R.id.splash_error_message);
	}

	public void setBookRecord(BookRecord record) {
		this.record = record;
	}

	/** Once the update is complete, opens HomeActivity for the saved book and ends the splash. */
	public void setUpdateComplete(boolean complete) {
		failed = !complete;
		if (complete && record != null) {
			Intent intent = new Intent(context, HomeActivity.class);
			intent.putExtra("book_id", record.id);
			intent.putExtra("book_name", record.name);
			intent.putExtra("press_id", record.pressId);
			intent.putExtra("press_name", record.pressName);
			context.startActivity(intent);
			((Activity) context).finish();
		}
	}

	public void setErrorTitle(int resId) {
		statusText.setText(resId);
	}

	public void setErrorMessage(int resId) {
		errorMessage.setText(resId);
		errorMessage.setVisibility(View.VISIBLE);
	}

	/** Back is ignored while the databases are prepared; after a failure it closes the splash. */
	public void handleBack() {
		if (failed) {
			((Activity) context).finish();
		}
	}
}
