/*
 * Wraps a WebView in a FrameLayout for HTML detail content and tells its owner when the rendered
 * page is ready. Each time the WebView reports a finished page, PageFinishedClient restarts a
 * single chain of PollTask posts. The chain calls the ReadyChecker every 100 ms until it returns
 * true, no checker is set, or 1000 retries have run. reloadHtml and clearContent first blank the
 * page and collapse it to zero height, then after 250 ms either load the new HTML or hide the
 * container.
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

public class DetailContentView extends FrameLayout implements View.OnTouchListener {

    /**
     * Together with MAX_RETRIES this limits polling to about 1000 × 100 ms, roughly 100 seconds
     * per finished page.
     */
    private static final int RETRY_DELAY = 100;
    
    private static final int MAX_RETRIES = 1000;

    /**
     * Values for setContentVisibility, which map to GONE and VISIBLE on the container.
     */
    public static final int HIDDEN = 1;
    public static final int SHOWN = 2;
    
    public interface ItemListener{
        void onItemSelected(View view, int position);
    }

    public interface ReadyChecker{
        boolean isReady(DetailContentView view);
    }
    
    LinearLayout container;

    WebView webView;

    private Context context;
    private ReadyChecker readyChecker;
    /**
     * Reset when a page finishes, so each page loaded into one instance gets the whole retry budget.
     */
    private int retryCount;
    /**
     * Set to true only when loadHtml or reloadHtml gets an empty string; nothing in this class
     * sets it back to false.
     */
    private boolean finished;
    private PollTask pollTask;
    private class PollTask implements Runnable {
        @Override
        public void run() {
            if (readyChecker != null && !readyChecker.isReady(DetailContentView.this)) {
                scheduleRetry();
            }
        }
    }

    public DetailContentView(Context context) {
        super(context);
        this.context = context;
        initWebView();
    }

    public DetailContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initWebView();
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * The argument is HTML markup passed as data with no base URL, not an address to fetch.
     */
    public void loadHtml(String url) {
        if (TextUtils.isEmpty(url)) {
            finished = true;
        }
        webView.loadDataWithBaseURL(null, url, "text/html", "UTF-8", null);
    }

    public void reloadHtml(String url) {
        if (TextUtils.isEmpty(url)) {
            finished = true;
        }
        webView.clearHistory();
        webView.clearCache(true);
        // The page is blanked and collapsed to zero height until the real load 250 ms later.
        webView.loadDataWithBaseURL(null, "", "text/html", "UTF-8", null);
        webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0));
        container.postDelayed(new Runnable() {
            @Override
            public void run() {
                webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                loadHtml(url);
            }
        }, 250);
    }
    
    private void scheduleRetry() {
        retryCount++;
        // The count is checked after it is incremented, so posts 1 through 1000 go out and the
        // 1001st call ends the chain.
        if (retryCount <= MAX_RETRIES) {
            webView.postDelayed(pollTask, RETRY_DELAY);
        }
    }

    public void clearContent() {
        webView.clearHistory();
        webView.clearCache(true);
        webView.loadDataWithBaseURL(null, "", "text/html", "UTF-8", null);
        webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0));
        container.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The container is hidden only after the blank, collapsed page has had 250 ms to
                // load.
                setContentVisibility(HIDDEN);
            }
        }, 250);
    }
    
    public void setReadyChecker(ReadyChecker readyChecker) {
        this.readyChecker = readyChecker;
    }
    
    private void initWebView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.detail_content, this, true);
        webView = (WebView) findViewById(R.id.web_content);
        container = (LinearLayout) findViewById(R.id.web_content_container);
        // Pages are never served from the WebView cache, and scripts in the HTML do not run.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setJavaScriptEnabled(false);
        webView.setWebViewClient(new PageFinishedClient());
        
        pollTask = new PollTask();
        retryCount = 0;
    }

    private class PageFinishedClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // there is no way to tell when the HTML page has finished layout,
            // so poll the ready check with delayed messages, in one chain for the latest page
            webView.removeCallbacks(pollTask);
            retryCount = 0;
            scheduleRetry();
        }
    }
    
    /*
     * Consumes every touch event.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true marks every touch event as consumed for any view this listener is set on.
        return true;
    }

    public void setContentVisibility(int visibility){
        switch (visibility) {
        case HIDDEN:
            container.setVisibility(GONE);
            break;
        case SHOWN:
            container.setVisibility(VISIBLE);
            break;
        // Any value other than HIDDEN or SHOWN leaves the container unchanged and is reported as
        // an unknown type.
        default:
            ErrorHandler.reportUnknownType(visibility);
            break;
        }
    }
}
