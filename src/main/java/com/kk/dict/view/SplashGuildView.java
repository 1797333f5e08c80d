package com.kk.dict.view;

import static com.kk.dict.utils.Constants.REQUEST_CODE_4008;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kk.dict.data.AsyncDataLoader;
import com.kk.dict.data.Catalog.GradeList.GradeItem;
import com.kk.dict.data.RequestCallbacks;
import com.kk.dict.studym.R;
import com.kk.dict.utils.ErrorHandler;

import java.util.List;

/**
 * The guide of the first start: once the vocabulary database is ready it lists the presses; a
 * press shows its books in the embedded ChooseGradedView, and a chosen book ends the guide.
 */
public class SplashGuildView extends FrameLayout implements RequestCallbacks.Callback, View.OnClickListener,
		ChooseGradedView.OnBookSelectedListener {

	public interface OnGuideListener {
		void onGuideFinished();
	}

	private Context context;
	private LayoutInflater inflater;
	private OnGuideListener listener;
	private View statusLine;
	private TextView statusText;
	private TextView errorMessage;
	private LinearLayout pressContainer;
	private ChooseGradedView gradedView;
	private boolean failed;

	public SplashGuildView(Context context) {
		super(context);
		this.context = context;
		inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.splash_guide, this, true);
		statusText = (TextView) findViewById(R.id.splash_status_text);
		statusLine = (View) statusText.getParent();
		errorMessage = (TextView) findViewById(R.id.splash_error_message);
		pressContainer = (LinearLayout) findViewById(R.id.guide_press_container);
		gradedView = (ChooseGradedView) findViewById(R.id.guide_graded_view);
		gradedView.setOnSelectedListener(this);
	}

	public void setOnGuideListener(OnGuideListener listener) {
		this.listener = listener;
	}

	/** Ready: the presses are loaded and listed; not ready: the list is hidden. */
	public void setDatabaseReady(boolean ready) {
		if (ready) {
			AsyncDataLoader.getInstance(context).loadWordList(REQUEST_CODE_4008, 3L, this);
		} else {
			pressContainer.setVisibility(View.GONE);
			gradedView.setVisibility(View.GONE);
		}
	}

	/** Lets the book list open books (complete) or toast that the update failed. */
	public void setUpdateComplete(boolean complete) {
		gradedView.setUpdateState(complete ? ChooseGradedView.STATE_OK : ChooseGradedView.STATE_FAILED);
	}

	public void setErrorTitle(int resId) {
		failed = true;
		statusLine.setVisibility(View.VISIBLE);
		statusText.setText(resId);
	}

	public void setErrorMessage(int resId) {
		errorMessage.setText(resId);
		errorMessage.setVisibility(View.VISIBLE);
	}

	/** Back closes the book list when it shows; after a failure it closes the guide. */
	public void handleBack() {
		if (gradedView.getVisibility() == View.VISIBLE) {
			gradedView.setVisibility(View.GONE);
		} else if (failed) {
			((Activity) context).finish();
		}
	}

	@Override
	public void onResult(int id, Object result) {
		switch (id) {
			case REQUEST_CODE_4008:
				if (!failed) {
					statusLine.setVisibility(View.GONE);
				}
				pressContainer.removeAllViews();
				for (GradeItem item : (List<GradeItem>) result) {
					TextView row = (TextView) inflater.inflate(R.layout.guide_press_item, pressContainer, false);
					row.setText(item.name);
					row.setTag(item);
					row.setOnClickListener(this);
					pressContainer.addView(row);
				}
				break;
			default:
				ErrorHandler.reportUnknownType(id);
				break;
		}
	}

	@Override
	public void onClick(View v) {
		GradeItem item = (GradeItem) v.getTag();
		gradedView.show(item.id, item.name);
	}

	@Override
	public void onBookSelected() {
		if (listener != null) {
			listener.onGuideFinished();
		}
	}
}
