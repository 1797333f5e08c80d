/*
 * Shows a paged list of recommended apps fetched as JSON over HTTP. loadPage builds a request for
 * startIndex and PAGE_SIZE and runs AppListLoader, which fetches in the background and then parses
 * on the main thread inside onProgressUpdate, filling apps. It posts a result code to
 * ResultHandler, which switches the waiting, error and content views, ends the list's refresh and
 * load-more states, and turns load-more off once the list stops growing. The loading flag allows
 * one request at a time, while refreshing and loadingMore record which gesture started it.
 */
package com.kk.dict.activity;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.dict.stat.Analytics;
import com.kk.dict.stat.StatKeys;
import com.kk.dict.studym.R;
import com.kk.dict.utils.AppUtils;
import com.kk.dict.utils.ErrorHandler;
import com.kk.dict.utils.NetworkUtils;
import com.kk.dict.utils.ValueHolder;
import com.kk.dict.view.AsyncImageLoader;
import com.kk.dict.view.PullRefreshListView;

import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class TradeActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener,
		PullRefreshListView.OnRefreshListener {

	private final String LOG_TAG = "kkdict_trade";

	/**
	 * MSG_LOAD_EMPTY also stands for failures during load-more: it keeps the current list visible,
	 * whereas MSG_LOAD_ERROR swaps it for the error view.
	 */
	private static final int MSG_LOAD_ERROR = 0;
	private static final int MSG_LOAD_SUCCESS = 1;
	private static final int MSG_LOAD_EMPTY = 3;

	/**
	 * The base address ends with a query separator; loadPage appends the start index, limit and
	 * random parameters to it.
	 */
	private static final String APP_LIST_URL = "http://apps.example/appRecommend/list.do?";
	private static final String PARAM_START_INDEX = "startIndex";
	private static final String PARAM_LIMIT = "limit";

	private Button titleButton;
	private LinearLayout contentContainer;
	private PullRefreshListView listView;
	private LinearLayout waitingView;
	private LinearLayout errorView;
	private Button retryButton;

	/**
	 * The response root holds an int status and a data array; each element is an object with four
	 * string fields.
	 */
	private static final String JSON_KEY_STATUS = "status";
	private static final String JSON_KEY_DATA = "data";
	private static final String JSON_KEY_APP_NAME = "appName";
	private static final String JSON_KEY_ICON_URL = "iconUrl";
	private static final String JSON_KEY_SLOGAN = "slogan";
	private static final String JSON_KEY_URL = "url";

	/**
	 * Load-more is turned off once apps holds 200 entries; each request asks for 10.
	 */
	private static final int MAX_ITEMS = 200;
	private static final int PAGE_SIZE = 10;

	/**
	 * Offset of the most recently requested page: 0 for the first load, a retry or a refresh, and
	 * advanced by PAGE_SIZE on each load-more.
	 */
	private int startIndex;

	/**
	 * Set by loadPage and cleared on every exit path of onProgressUpdate; while it is true,
	 * loadPage, onRefresh and onLoadMore start nothing new.
	 */
	private volatile boolean loading;
	private boolean refreshing;
	private boolean loadingMore;
	private ResultHandler resultHandler;
	private AppListAdapter adapter;

	/**
	 * Shared by the adapter and the loader and changed only on the main thread. Because it is a
	 * LinkedList, get(position) walks the list.
	 */
	private List<AppInfo> apps = new LinkedList<AppInfo>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trade);

		resultHandler = new ResultHandler(this);

		titleButton = (Button) findViewById(R.id.button_title);
		contentContainer = (LinearLayout) findViewById(R.id.linear_container);
		listView = (PullRefreshListView) findViewById(R.id.list_app);
		waitingView = (LinearLayout) findViewById(R.id.linear_waiting);
		errorView = (LinearLayout) findViewById(R.id.linear_error);
		retryButton = (Button) findViewById(R.id.button_retry);

		titleButton.setOnClickListener(this);
		retryButton.setOnClickListener(this);

		adapter = new AppListAdapter(this);
		listView.setAdapter(adapter);
		listView.setActivity(this);
		listView.setOnRefreshListener(this);
		listView.setOnItemClickListener(this);

		// startIndex is still its default of 0 here.
		loadPage(startIndex);
	}

	@Override
	protected void onResume() {
		super.onResume();

		Analytics.onResume(this);
		Analytics.onEvent(this, StatKeys.TRADE_PAGE_RESUME);
	}

	@Override
	protected void onPause() {
		super.onPause();

		Analytics.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Detaches the list from the adapter before the activity is torn down.
		listView.setAdapter(null);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v.equals(titleButton)) {
			finish();
		} else if (v.equals(retryButton)) {
			// Retry shows the spinner again and reloads from offset 0.
			waitingView.setVisibility(View.VISIBLE);
			errorView.setVisibility(View.GONE);

			startIndex = 0;
			loadPage(startIndex);
		}
	}

	@Override
	public void onRefresh(PullRefreshListView view) {
		if (view.equals(listView)) {
			if (!NetworkUtils.isNetworkAvailable(this)) {
				Toast.makeText(this, R.string.network_disabled, Toast.LENGTH_SHORT).show();
				listView.onRefreshComplete();
				return;
			}

			if (loading) { // a load in flight would take this refresh's flags and start index
				listView.onRefreshComplete();
				return;
			}

			// Load-more is enabled again because an earlier short page may have turned it off.
			refreshing = true;
			listView.setLoadMoreEnabled(true);
			startIndex = 0;
			loadPage(startIndex);
		}
	}

	@Override
	public void onLoadMore(PullRefreshListView view) {
		if (view.equals(listView)) {
			if(!NetworkUtils.isNetworkAvailable(this)) {
				Toast.makeText(this, R.string.network_disabled, Toast.LENGTH_SHORT).show();
				listView.onLoadMoreComplete();
				return;
			}
			
			if (loading) {
				listView.onLoadMoreComplete();
				return;
			}

			loadingMore = true;
			// The offset is advanced before the request, so the first load-more after the initial
			// page asks for items from 10.
			startIndex += PAGE_SIZE;
			loadPage(startIndex);
		}
	}	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 列表第一行不对应应用数据，所以position需要减去1
		position--;
		if (position >= 0) {
			if(NetworkUtils.isNetworkAvailable(this)) {
				AppUtils.openUrl(this, apps.get(position).url);
			}
			else {
				Toast.makeText(this, R.string.trade_download_without_network, Toast.LENGTH_SHORT).show();
			}
			
			// The reported position is 1-based.
			Analytics.onEventValue(this, StatKeys.TRADE_PAGE_ITEM_CLICK, StatKeys.TRADE_PAGE_ITEM_POSITION, String.valueOf(position + 1));
		}
	}

	/**
	 * The parameter shadows the field of the same name; callers pass the field itself.
	 */
	private void loadPage(int startIndex) {
		if (loading) {
			return;
		}

		// 为URL添加随机值，使每次GET的URL都不相同
		String url = APP_LIST_URL + PARAM_START_INDEX + "=" + startIndex + "&" + PARAM_LIMIT + "=" + PAGE_SIZE + "&"
				+ "r=" + new Random(System.currentTimeMillis()).nextInt();

		// Set before the task starts, so any later call is rejected until onProgressUpdate clears
		// it.
		loading = true;
		AppListLoader loader = new AppListLoader(this);
		// On newer platforms plain execute() runs tasks one after another, so the thread pool
		// executor is named explicitly.
		if (Build.VERSION.SDK_INT > 10) {
			loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
		} else {
			loader.execute(url);
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	private class AppListAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;
		private AsyncImageLoader imageLoader;

		public AppListAdapter(Context context) {
			this.context = context;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			imageLoader = new AsyncImageLoader(context.getApplicationContext());
		}

		@Override
		public int getCount() {
			return apps.size();
		}

		/**
		 * Returns the position itself and not the AppInfo; callers read apps directly.
		 */
		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row;
			// A recycled view is reused only if it has the item row id; any other view gets a
			// fresh inflation.
			if (convertView == null || convertView.getId() != R.id.linear_row_item) {
				row = inflater.inflate(R.layout.row_listview_item, null);
			} else {
				row = convertView;
			}

			TextView appName = (TextView) row.findViewById(R.id.text_app_name);
			ImageView appIcon = (ImageView) row.findViewById(R.id.image_app_icon);
			TextView appExplanation = (TextView) row.findViewById(R.id.text_app_explanation);
			ImageView splitLine = (ImageView) row.findViewById(R.id.image_split_line);

			AppInfo info = apps.get(position);
			appName.setText(info.appName);
			appExplanation.setText(info.slogan);
			// The last row hides its divider line.
			if(position == apps.size() -1) {
				splitLine.setVisibility(View.GONE);
			}
			else {
				splitLine.setVisibility(View.VISIBLE);
			}

			// The icon loads asynchronously, with app_default shown until it arrives.
			imageLoader.loadImage(info.iconUrl, appIcon, R.drawable.app_default);
			return row;
		}
	}

	/**
	 * The network call runs in doInBackground; its result is passed through publishProgress so
	 * that parsing and every change to apps happen on the main thread in onProgressUpdate.
	 */
	private class AppListLoader extends AsyncTask<Object, Object, Object> {
		private Context context;

		AppListLoader(Context context) {
			this.context = context;
		}

		@Override
		protected Object doInBackground(Object... params) {
			String url = (String) params[0];

			long id = Thread.currentThread().getId();
			Log.i(LOG_TAG, "Thread: " + id + "  GET Url: " + url);
			ValueHolder<String> result = new ValueHolder<String>(null);
			// httpGet stores the body in result.value and returns the status code.
			int retCode = AppUtils.httpGet(url, result);
			Log.i(LOG_TAG, "Thread: " + id + "  RetCode: " + retCode + "  Response: " + result.value);
			publishProgress(retCode, result.value);

			return null;
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			super.onProgressUpdate(values);
			int retCode = (Integer) values[0];
			String response = (String) values[1];

			// A non-200 code or an empty body sends MSG_LOAD_EMPTY during load-more and
			// MSG_LOAD_ERROR otherwise.
			if (retCode != 200 || TextUtils.isEmpty(response)) {
				if (loadingMore) {
					resultHandler.sendEmptyMessage(MSG_LOAD_EMPTY);
				}
				else {
					resultHandler.sendEmptyMessage(MSG_LOAD_ERROR);
				}
				loading = false;
				return;
			} else {
				try {
					JSONObject jsonRoot = new JSONObject(response);
					if (jsonRoot.getInt(JSON_KEY_STATUS) != 200) {
						if (loadingMore) {
							resultHandler.sendEmptyMessage(MSG_LOAD_EMPTY);
						}
						else {
							resultHandler.sendEmptyMessage(MSG_LOAD_ERROR);
						}
						loading = false;
						return;
					}

					JSONArray data = jsonRoot.getJSONArray(JSON_KEY_DATA);

					int length = data.length();
					// An empty page ends load-more quietly but counts as an error for a first load
					// or refresh. apps is cleared only when a replacement page has items.
					if (loadingMore) {
						if (length == 0) {
							resultHandler.sendEmptyMessage(MSG_LOAD_EMPTY);
							loading = false;
							return;
						}
					} else {
						if (length == 0) {
							resultHandler.sendEmptyMessage(MSG_LOAD_ERROR);
							loading = false;
							return;
						} else {
							apps.clear();
						}
					}

					// A missing key throws mid-loop and goes to the catch below; items added
					// before it stay in apps.
					for (int i = 0; i < length; i++) {
						AppInfo info = new AppInfo();
						JSONObject jsonItem = (JSONObject) data.get(i);

						info.appName = jsonItem.getString(JSON_KEY_APP_NAME);
						info.iconUrl = jsonItem.getString(JSON_KEY_ICON_URL);
						info.slogan = jsonItem.getString(JSON_KEY_SLOGAN);
						info.url = jsonItem.getString(JSON_KEY_URL);
						apps.add(info);
					}
				} catch (Exception e) {
					StackTraceElement element = new Throwable().getStackTrace()[0];
					Analytics.reportError(element.getFileName() + ":" + element.getLineNumber(), e.getMessage());
					if (loadingMore) {
						resultHandler.sendEmptyMessage(MSG_LOAD_EMPTY);
					}
					else {
						resultHandler.sendEmptyMessage(MSG_LOAD_ERROR);
					}
					loading = false;
					return;
				}
			}
			resultHandler.sendEmptyMessage(MSG_LOAD_SUCCESS);
			loading = false;
		}
	}

	/**
	 * Static and holding a Context, which it casts to TradeActivity, so it must be built with that
	 * activity.
	 */
	private static class ResultHandler extends Handler {
		private Context context;

		ResultHandler(Context context) {
			this.context = context;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			TradeActivity activity = (TradeActivity) context;

			switch (msg.what) {
			case MSG_LOAD_ERROR:
				activity.refreshing = false;
				activity.loadingMore = false;
				activity.contentContainer.setVisibility(View.GONE);
				activity.waitingView.setVisibility(View.GONE);
				activity.errorView.setVisibility(View.VISIBLE);
				
				activity.listView.onRefreshComplete();
				activity.listView.onLoadMoreComplete();
				break;
			case MSG_LOAD_SUCCESS:
				activity.contentContainer.setVisibility(View.VISIBLE);
				activity.waitingView.setVisibility(View.GONE);
				activity.errorView.setVisibility(View.GONE);

				final int totalItems = activity.apps.size();
				// For example, if a page at offset 10 returns 7 items, the total is 17, which is
				// less than 20, so load-more turns off; a total of 200 also turns it off.
				if (totalItems < activity.startIndex + PAGE_SIZE || totalItems >= MAX_ITEMS) {
					activity.listView.setLoadMoreEnabled(false);
				}
				activity.adapter.notifyDataSetChanged();

				if (activity.refreshing) {
					activity.refreshing = false;
					activity.listView.onRefreshComplete();
					Toast.makeText(context, R.string.refresh_succ, Toast.LENGTH_SHORT).show();
				}

				if (activity.loadingMore) {
					activity.loadingMore = false;
					activity.listView.onLoadMoreComplete();
				}
				break;
			// Keeps the list visible, ends any pending gesture and applies the same load-more
			// limit as a success.
			case MSG_LOAD_EMPTY:
				activity.contentContainer.setVisibility(View.VISIBLE);
				activity.waitingView.setVisibility(View.GONE);
				activity.errorView.setVisibility(View.GONE);

				if (activity.refreshing) {
					activity.refreshing = false;
					activity.listView.onRefreshComplete();
					Toast.makeText(context, R.string.refresh_succ, Toast.LENGTH_SHORT).show();
				}

				if (activity.loadingMore) {
					activity.loadingMore = false;
					activity.listView.onLoadMoreComplete();
				}

				final int totalItems3 = activity.apps.size();
				if (totalItems3 < activity.startIndex + PAGE_SIZE || totalItems3 >= MAX_ITEMS) {
					activity.listView.setLoadMoreEnabled(false);
				}
				break;
			default:
				ErrorHandler.unexpected();
				break;
			}
		}
	}

	/**
	 * One list entry, with its four fields copied from a JSON data item.
	 */
	public static class AppInfo {
		public String appName;
		public String iconUrl;
		public String slogan;
		public String url;
	}
}
