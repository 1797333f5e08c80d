/*
 * Extends ListView with a header row whose text follows a downward pull, and a footer row that
 * acts as a load-more button. onTouchEvent tracks a drag that starts while row 0 is visible. It
 * switches the header between the pull and release prompts at a distance scaled to screen density,
 * and on release it calls onRefresh. The refreshing and loadingMore flags block repeated requests
 * until the owner calls onRefreshComplete or onLoadMoreComplete. Both callbacks also need a
 * listener and an activity that is not finishing.
 */
package com.kk.dict.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.dict.studym.R;

/**
 * A list that reloads when pulled down past its header (row 0) and asks for more rows when its
 * footer is tapped.
 */
public class PullRefreshListView extends ListView implements View.OnClickListener {

	public interface OnRefreshListener {
		void onRefresh(PullRefreshListView view);

		void onLoadMore(PullRefreshListView view);
	}

	/** How far, in dp, the header must be pulled before a release refreshes. */
	private static final int REFRESH_DISTANCE_DP = 60;

	private Activity activity;
	private OnRefreshListener listener;
	private TextView headerText;
	private TextView footerText;
	private int refreshDistance;
	/**
	 * The Y of the down event that began a pull; -1 means the current gesture cannot lead to a
	 * refresh.
	 */
	private float downY = -1;
	private boolean releaseToRefresh;
	private boolean refreshing;
	private boolean loadingMore;
	private boolean loadMoreEnabled = true;

	public PullRefreshListView(Context context) {
		super(context);
		setup(context);
	}

	public PullRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup(context);
	}

	private void setup(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View header = inflater.inflate(R.layout.pull_refresh_header, this, false);
		headerText = (TextView) header.findViewById(R.id.pull_refresh_header_text);
		headerText.setVisibility(View.GONE);
		// Header and footer go in as non-selectable rows, so the header stays at position 0 ahead
		// of the adapter's rows.
		addHeaderView(header, null, false);
		View footer = inflater.inflate(R.layout.pull_refresh_footer, this, false);
		footerText = (TextView) footer.findViewById(R.id.pull_refresh_footer_text);
		footerText.setOnClickListener(this);
		addFooterView(footer, null, false);
		// Converts dp to pixels; at density 2.0, for example, 60 × 2 = 120 px of pull are needed
		// before a release refreshes.
		refreshDistance = (int) (REFRESH_DISTANCE_DP * context.getResources().getDisplayMetrics().density);
	}

	/** The activity whose list this is; the callbacks are skipped once it is finishing. */
	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	/** Shows or hides the footer's offer to load more. */
	public void setLoadMoreEnabled(boolean enabled) {
		loadMoreEnabled = enabled;
		footerText.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	public void onRefreshComplete() {
		refreshing = false;
		releaseToRefresh = false;
		headerText.setVisibility(View.GONE);
		headerText.setText(R.string.pull_refresh_pull_text);
	}

	public void onLoadMoreComplete() {
		loadingMore = false;
		footerText.setText(R.string.pull_refresh_more_text);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A pull counts only if it starts while the first row is on screen and no refresh is
			// running; otherwise later moves are ignored.
			downY = getFirstVisiblePosition() == 0 && !refreshing ? event.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (downY >= 0 && !refreshing) {
				float pulled = event.getY() - downY;
				// With a down at y=100 and a 120 px threshold, a move to y=220 arms the release
				// and one to y=219 does not; moving back up disarms it again.
				releaseToRefresh = pulled >= refreshDistance;
				headerText.setVisibility(pulled > 0 ? View.VISIBLE : View.GONE);
				headerText.setText(releaseToRefresh ? R.string.pull_refresh_release_text : R.string.pull_refresh_pull_text);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			downY = -1;
			// A cancelled gesture never refreshes, and an up past the threshold refreshes only
			// when isActive holds.
			if (event.getAction() == MotionEvent.ACTION_UP && releaseToRefresh && !refreshing && isActive()) {
				refreshing = true;
				headerText.setText(R.string.pull_refresh_refreshing_text);
				listener.onRefresh(this);
			} else if (!refreshing) {
				// A short pull or an inactive listener resets the header to its hidden pull
				// prompt, while a running refresh keeps its refreshing text.
				onRefreshComplete();
			}
			break;
		default:
			break;
		}
		// Every event still reaches ListView, so scrolling and item clicks behave as in a plain
		// list.
		return super.onTouchEvent(event);
	}

	/** A tap on the footer asks for the next page. */
	@Override
	public void onClick(View v) {
		// Also blocked while a refresh runs, so a page load and a reload never start together from
		// this view.
		if (loadMoreEnabled && !loadingMore && !refreshing && isActive()) {
			loadingMore = true;
			footerText.setText(R.string.pull_refresh_loading_more_text);
			listener.onLoadMore(this);
		}
	}

	private boolean isActive() {
		// A null activity counts as active, so the view works without setActivity; a null listener
		// blocks both callbacks.
		return listener != null && (activity == null || !activity.isFinishing());
	}
}
