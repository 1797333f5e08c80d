/*
 * A panel that lists the books of one grade and opens the home screen for the book the user picks.
 * show stores the grade and requests the catalog tree through AsyncDataLoader with
 * REQUEST_CODE_4007. onResult then finds that grade's book list by id and attaches the adapter. A
 * row button's click is gated by updateState, which callers set through setUpdateState. Only
 * STATE_OK starts HomeActivity, saves the book record and calls the listener.
 */
package com.kk.dict.view;

import static com.kk.dict.utils.Constants.REQUEST_CODE_4007;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.dict.activity.HomeActivity;
import com.kk.dict.data.AsyncDataLoader;
import com.kk.dict.data.Catalog.BookList.BookInfo;
import com.kk.dict.stat.Analytics;
import com.kk.dict.stat.StatKeys;
import com.kk.dict.studym.R;
import com.kk.dict.studym.provider.DatabaseManager;
import com.kk.dict.utils.Entity;
import com.kk.dict.utils.ErrorHandler;

import java.util.LinkedList;
import java.util.List;

public class ChooseGradedView extends LinearLayout implements View.OnClickListener, com.kk.dict.data.RequestCallbacks.Callback {

	public static final int STATE_UPDATING = 1;
	public static final int STATE_OK = 2;
	public static final int STATE_FAILED = 3;

	private Context context;
	private LayoutInflater inflater;
	private OnBookSelectedListener listener;
	private TextView titleText;
	private Button titleButton;
	private ListView contentList;
	private Entity.BookTree gradeData;
	private List<BookInfo> books;
	private ListAdapter adapter;
	private String gradeTitle;
	private int gradeId;
	/**
	 * Holds 0 until show or setUpdateState runs. The three STATE_* values above are the only ones
	 * the click handler acts on.
	 */
	private int updateState;
	private Resources resources;

	public ChooseGradedView(Context context) {
		super(context);
		setup(context);
	}

	public ChooseGradedView(Context context, AttributeSet attributes) {
		super(context, attributes);
		setup(context);
	}

	private void setup(Context context) {
		this.context = context;
		this.resources = getResources();
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.choose_book, this, true);
		titleButton = (Button) findViewById(R.id.button_title);
		titleText = (TextView) findViewById(R.id.choose_book_title_text_id);
		contentList = (ListView) findViewById(R.id.choose_book_content_listview_id);
		titleButton.setOnClickListener(this);
		books = new LinkedList<BookInfo>();
		adapter = new GradedAdapter();
	}

	public void setOnSelectedListener(OnBookSelectedListener listener) {
		this.listener = listener;
	}

	public void show(int gradeId, String title) {
		setVisibility(View.VISIBLE);
		// Only the initial 0 becomes STATE_UPDATING, so a state already given through
		// setUpdateState survives repeated show calls. A click made before any state arrives shows
		// the updating toast.
		if (updateState == 0) {
			updateState = STATE_UPDATING;
		}
		this.gradeId = gradeId;
		this.gradeTitle = title;
		// A grade id of 0 or less, or an empty title, hides the panel instead of loading.
		if (this.gradeId > 0 && !TextUtils.isEmpty(this.gradeTitle)) {
			titleText.setText(this.gradeTitle);
			AsyncDataLoader.getInstance(context).loadEntity(REQUEST_CODE_4007, 111L, this);
		} else {
			setVisibility(View.GONE);
		}
	}

	public interface OnBookSelectedListener {
		void onBookSelected();
	}

	private class GradedAdapter extends BaseAdapter implements View.OnClickListener {

		@Override
		public int getCount() {
			return books.size();
		}

		@Override
		public Object getItem(int position) {
			return books.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			if (convertView != null) {
				view = convertView;
			} else {
				// A new row view is inflated only when there is no recycled view to reuse.
				view = inflater.inflate(R.layout.choose_book_listview_item_view, null);
			}

			TextView label = (TextView) view.findViewById(R.id.choose_graded_content_item_text_id);
			Button button = (Button) view.findViewById(R.id.choose_graded_content_item_button_id);

			label.setText(insertSemester(books.get(position).name));

			button.setOnClickListener(this);
			// The tag carries the row's BookInfo, so the shared click handler knows which book was
			// pressed without looking up a position.
			button.setTag(books.get(position));

			return view;
		}

		/**
		 * Finds the first occurrence of shang_text, or of xia_text if the first is absent, and
		 * inserts xueqi_text right after the character at that index. For example, a one-character
		 * marker at index 2 of a five-character name gives the first three characters, then
		 * xueqi_text, then the last two. A marker at index 0, or a name with neither marker, is
		 * returned unchanged.
		 */
		private String insertSemester(String bookName) {
			int pos = bookName.indexOf(resources.getString(R.string.shang_text));
			if (pos == -1) {
				pos = bookName.indexOf(resources.getString(R.string.xia_text));
			}
			if (pos > 0) {
				bookName = bookName.substring(0, pos + 1) + resources.getString(R.string.xueqi_text)
						+ bookName.substring(pos + 1, bookName.length());
			}
			return bookName;
		}

		@Override
		public void onClick(View v) {
			// Until a caller sets STATE_OK, a click only shows a toast; a state value outside the
			// three constants does nothing at all.
			if (updateState == STATE_UPDATING) {
				Toast.makeText(context, R.string.choose_book_view_updating_toast_text, Toast.LENGTH_SHORT).show();
			} else if (updateState == STATE_FAILED) {
				Toast.makeText(context, R.string.choose_book_view_update_failed_toast_text, Toast.LENGTH_SHORT).show();
			} else if (updateState == STATE_OK) {
				BookInfo book = (BookInfo) v.getTag();
				Intent intent = new Intent(context, HomeActivity.class);
				// CLEAR_TOP finishes any activities above an existing HomeActivity, so that
				// instance comes to the front with these extras.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("book_id", book.id);
				intent.putExtra("book_name", book.name);
				intent.putExtra("press_id", book.pressId);
				// The grade title, not a press name taken from the book, is sent as press_name
				// here and stored as pressName below.
				intent.putExtra("press_name", gradeTitle);
				context.startActivity(intent);

				com.kk.dict.studym.provider.BookTable.BookRecord record = new com.kk.dict.studym.provider.BookTable.BookRecord(book.id);
				record.name = book.name;
				record.coverUrl = book.coverUrl;
				record.position = book.position;
				record.pressId = book.pressId;
				record.pressName = gradeTitle;
				DatabaseManager.getInstance(context).saveBook(0, context, record, null);

				// listener is not null-checked, so setOnSelectedListener must run before any click
				// in STATE_OK.
				listener.onBookSelected();
				Analytics.onEvent(context, StatKeys.SPLASH_CHOOSE_BOOK_CLICK);
			}
		}

	}

	@Override
	public void onResult(int requestCode, Object object) {
		switch (requestCode) {
			case REQUEST_CODE_4007:
				// For REQUEST_CODE_4007 the object must be an Entity.BookTree. The grade is
				// matched by id, and its index selects the parallel book list. If no grade
				// matches, books keeps its old list and no adapter is attached.
				gradeData = (Entity.BookTree) object;
				for (int i = 0; i < gradeData.grades.size(); i++) {
					if (gradeData.grades.get(i).id == gradeId) {
						books = gradeData.bookLists.get(i);
						contentList.setAdapter(adapter);
						break;
					}
				}
				break;
			default:
				// Any other request code is reported as unknown and otherwise ignored.
				ErrorHandler.reportUnknownType(requestCode);
				break;
		}
	}

	@Override
	public void onClick(View v) {
		// Only the title button is handled here, and it hides the panel; row buttons use the
		// adapter's own listener.
		if (v.equals(titleButton)) {
			setVisibility(View.GONE);
		}
	}

	public void setUpdateState(int state) {
		this.updateState = state;
	}

}
