/*
 * Shows an HTML string in a WebView with JavaScript off and the cache bypassed, then repeatedly
 * checks the result with an optional ContentChecker. When a page finishes, onPageFinished calls
 * retry, which posts ContentRetryRunnable after 100 ms. The runnable calls check and calls retry
 * again on false. Checking therefore repeats every 100 ms until check returns true, the checker is
 * null, or retryCount passes 1000. retryCount is reset only in init, so that limit is counted over
 * the view's whole life rather than per load.
 */
package com.kk.dict.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.kk.dict.studym.R;
import com.kk.dict.utils.ErrorHandler;

/**
 * Word Component Detail Content Item.
 *
 */
public class CizuDetailContentView extends FrameLayout implements View.OnTouchListener {
	
	private static final int RETRY_DELAY_MS = 100;
	/**
	 * At 100 ms per attempt, 1000 retries allow about 100 seconds of checking in total.
	 */
	private static final int MAX_RETRIES = 1000;
	
	public static interface ViewEventListener {
		
		public void onViewEvent(View button, int id);
		
	}
	
	public static interface ContentChecker {

		/**
		 * Checks the loaded content; returning false schedules another check.
		 */
		public boolean check(CizuDetailContentView view);
		
	}

	public static final int STATE_HIDE = 1;
	public static final int STATE_SHOW = 2;
	
	private Context context;
	private ContentRetryRunnable retryRunnable;
	private int retryCount;
	WebView webView;
	LinearLayout container;
	
	private ContentChecker checker;
	
	/**
	 * Set to true when an empty string is loaded and never set back, so it stays true after a
	 * later non-empty load.
	 */
	private boolean emptyContent;
	
	public boolean isEmptyContent() {
		return emptyContent;
	}
	
	private class ContentRetryRunnable implements Runnable {

		@Override
		public void run() {
			if (checker != null) {
				boolean result = checker.check(CizuDetailContentView.this);
				if (!result) {
					retry();
				}
			}
		}
		
	}
	
	private class PageFinishedClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			retry();
		}

	}
	
	public CizuDetailContentView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public CizuDetailContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}
	
	public void loadContent(String content) {
		if (TextUtils.isEmpty(content)) {
			emptyContent = true;
		}
		webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
	}
	
	public void loadContentDelayed(final String content) {
		if (TextUtils.isEmpty(content)) {
			emptyContent = true;
		}
		// Clears history and cache, shows a blank page and collapses the view to zero height.
		// After 250 ms it restores full height and loads the real content through loadContent.
		webView.clearHistory();
		webView.clearCache(true);
		webView.loadDataWithBaseURL(null, "", "text/html", "UTF-8", null);
		webView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		container.postDelayed(new Runnable() {

			@Override
			public void run() {
				webView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				loadContent(content);
			}

		}, 250);
	}
	
	/**
	 * Same reset as loadContentDelayed, except that after 250 ms only the height is restored and
	 * the page stays blank.
	 */
	public void clearContent() {
		webView.clearHistory();
		webView.clearCache(true);
		webView.loadDataWithBaseURL(null, "", "text/html", "UTF-8", null);
		webView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		container.postDelayed(new Runnable() {

			@Override
			public void run() {
				webView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			}
		}, 250);
	}
	
	public void setChecker(ContentChecker checker) {
		this.checker = checker;
	}
	
	private void init() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.cizu_detail_content, this, true);
		webView = (WebView) findViewById(R.id.web_content);
		container = (LinearLayout) findViewById(R.id.web_content_container);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setJavaScriptEnabled(false);
		webView.setWebViewClient(new PageFinishedClient());
		retryRunnable = new ContentRetryRunnable();
		retryCount = 0;
	}
	
	/**
	 * The counter rises before the limit check, so the 1000th call still posts and the 1001st and
	 * later calls post nothing.
	 */
	private void retry() {
		retryCount++;
		if (retryCount <= MAX_RETRIES) {
			webView.postDelayed(retryRunnable, RETRY_DELAY_MS);
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}
	
	public void setContainerVisibility(int state) {
		switch (state) {
			case STATE_HIDE:
				container.setVisibility(View.GONE);
				break;
			case STATE_SHOW:
				container.setVisibility(View.VISIBLE);
				break;
			// An unknown state is reported, and the container's visibility is left unchanged.
			default:
				ErrorHandler.reportUnknownType(state);
		}
	}
	
}
