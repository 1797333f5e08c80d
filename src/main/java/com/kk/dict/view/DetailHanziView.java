/*
 * Shows one Chinese character: the large character, up to eight pinyin buttons, radical,
 * structure, stroke counts, wubi code and traditional form, followed by three collapsible HTML
 * sections for usage, annotation and related study detail. setWord inserts fresh section views and
 * starts two queries whose results return through onResult, keyed by token 1 for the character
 * record and REQUEST_CODE_2001 for the related record. A checked toggle means its section is
 * collapsed, and each state change runs updateToggle through CheckedListener. clear must come
 * between two setWord calls, because setWord adds section views without removing earlier ones.
 */
package com.kk.dict.view;

import static com.kk.dict.utils.Constants.REQUEST_CODE_2001;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.kk.dict.data.RequestCallbacks;
import com.kk.dict.data.StudyQuery;
import com.kk.dict.data.ZidianQuery;
import com.kk.dict.data.study.StudyData.DetailInfo;
import com.kk.dict.data.zidian.WordQueries.WordInfo;
import com.kk.dict.download.DownloadManager2;
import com.kk.dict.stat.Analytics;
import com.kk.dict.stat.StatKeys;
import com.kk.dict.studym.R;
import com.kk.dict.utils.AppUtils;
import com.kk.dict.utils.Constants;
import com.kk.dict.utils.ErrorHandler;
import com.kk.dict.utils.NetworkUtils;
import com.kk.dict.utils.PinyinUtils;
import com.kk.dict.utils.SpeechPlayer;

public class DetailHanziView extends DetailBaseView implements
		View.OnClickListener, RequestCallbacks.Callback, DetailContentView.ReadyChecker {

	private TextView extraStrokesView;

	private CheckedListener checkedListener;

	private View annotationDot, detailDot, usageDot;

	/**
	 * Positions of the three section placeholders inside contentLayout, recorded in findViews
	 * before removal; setWord inserts each new section view at its position.
	 */
	private int usageIndex, annotationIndex, detailIndex;

	/**
	 * Starts as an empty WordInfo from init and is null after clear; onResult replaces it only for
	 * a record with a nonzero id, so readers check it for null.
	 */
	private WordInfo wordInfo;

	/**
	 * Related study record; an id of 0 means there is none, which collapses and hides the detail
	 * section.
	 */
	private DetailInfo relatedInfo;

	private TextView bigWordView;

	/**
	 * One button per reading, in order; the tag holds the bare reading that TouchListener sends to
	 * speech, and clear resets tag, text and visibility on all eight.
	 */
	private Button[] pinyinButtons;

	private LinearLayout traditionalLayout;

	private String word;

	private TextView radicalView;

	private TextView structureView;

	private TextView strokeCountView;

	private TextView wubiView;

	private TextView traditionalView;

	private LinearLayout contentLayout;

	private ToggleButton annotationToggle, detailToggle, usageToggle;

	private TextView baikeLink, searchLink;

	private int wordCode;

	private DetailContentView annotationView, detailView, usageView;

	private TouchListener touchListener;

	public DetailHanziView(Context context) {
		super(context);
		init(context);
	}

	public DetailHanziView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater li = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.detail, this, true);

		wordInfo = new WordInfo();
		relatedInfo = new DetailInfo();

		findViews();
		setListeners();
		// Runs after setListeners, so any toggle whose state changes here also updates its
		// section; all three end unchecked, meaning expanded.
		resetToggles();
	}

	@Override
	public void setWord(String word) {
		super.setWord(word);

		wordCode = AppUtils.getWordCode(word);

		bigWordView.setText(word);
		// New section views are created before the queries start, because the setup methods called
		// from onResult load into them.
		usageView = new DetailContentView(mContext);
		contentLayout.addView(usageView, usageIndex);
		annotationView = new DetailContentView(mContext);
		contentLayout.addView(annotationView, annotationIndex);
		detailView = new DetailContentView(mContext);
		contentLayout.addView(detailView, detailIndex);
		loadWordInfo();
		loadRelated();

		this.word = word;
	}

	@Override
	public void clear() {
		bigWordView.setText("");
		for (int i = 0; i < 8; i++) {
			pinyinButtons[i].setTag(null);
			pinyinButtons[i].setText("");
			pinyinButtons[i].setVisibility(View.GONE);
		}

		radicalView.setText("");
		structureView.setText("");
		wubiView.setText("");
		traditionalLayout.setVisibility(View.GONE);
		traditionalView.setText("");
		strokeCountView.setText("");
		
		extraStrokesView.setText("");
		// Removes the per-word views added by setWord; removing a view that is not a child leaves
		// the layout unchanged.
		contentLayout.removeView(usageView);
		contentLayout.removeView(detailView);
		contentLayout.removeView(annotationView);
		// Toggles hidden for a missing section are shown again and all are unchecked, so the next
		// word starts with every section available and expanded.
		annotationToggle.setVisibility(View.VISIBLE);
		detailToggle.setVisibility(View.VISIBLE);
		usageToggle.setVisibility(View.VISIBLE);
		resetToggles();

		// With both records null, the link clicks and refreshViews do nothing until new results
		// arrive.
		wordInfo = null;
		relatedInfo = null;
	}

	@Override
	public void onClick(View v) {
		// Each link opens a web search built from a fixed URL prefix plus the current character.
		if (v.equals(baikeLink)) {
			if (wordInfo != null) {
				String url = Constants.WAP_BAIKE_SEARCH_URL
						+ wordInfo.word;
				AppUtils.openUrl(mContext, url);
			}
		} else if (v.equals(searchLink)) {
			if (wordInfo != null) {
				String url = Constants.BAIDU_MOBILE_SEARCH_URL + wordInfo.word;
				AppUtils.openUrl(mContext, url);
			}
		} else if (v.equals(detailToggle)) {
			if (detailToggle.isChecked()) {
				detailToggle.setChecked(true);
			} else {
				detailToggle.setChecked(false);
			}
			updateToggle(detailToggle);
		}
	}

	private void findViews() {
		bigWordView = (TextView) findViewById(R.id.detail_text_big_word);

		// Exactly eight reading slots: showWordInfo fills one per reading, and clear walks all
		// eight.
		pinyinButtons = new Button[8];
		pinyinButtons[0] = (Button) findViewById(R.id.detail_button_pinyin_0);
		pinyinButtons[1] = (Button) findViewById(R.id.detail_button_pinyin_1);
		pinyinButtons[2] = (Button) findViewById(R.id.detail_button_pinyin_2);
		pinyinButtons[3] = (Button) findViewById(R.id.detail_button_pinyin_3);
		pinyinButtons[4] = (Button) findViewById(R.id.detail_button_pinyin_4);
		pinyinButtons[5] = (Button) findViewById(R.id.detail_button_pinyin_5);
		pinyinButtons[6] = (Button) findViewById(R.id.detail_button_pinyin_6);
		pinyinButtons[7] = (Button) findViewById(R.id.detail_button_pinyin_7);

		radicalView = (TextView) findViewById(R.id.detail_text_bushou);
		structureView = (TextView) findViewById(R.id.detail_text_jiegou);
		strokeCountView = (TextView) findViewById(R.id.detail_text_bihua);
		extraStrokesView = (TextView) findViewById(R.id.detail_text_buwai);
		wubiView = (TextView) findViewById(R.id.detail_text_wubi);
		traditionalView = (TextView) findViewById(R.id.detail_text_fanti);

		traditionalLayout = (LinearLayout) findViewById(R.id.detail_linear_fanti);

		contentLayout = (LinearLayout) findViewById(R.id.detail_linear_content);
		annotationToggle = (ToggleButton) findViewById(R.id.detail_togglebutton_header_zhujie_id);
		detailToggle = (ToggleButton) findViewById(R.id.detail_togglebutton_header_xiangjie_id);
		usageToggle = (ToggleButton) findViewById(R.id.detail_togglebutton_header_wys_id);
		annotationDot = findViewById(R.id.detail_line_dot_zhujie_id);
		detailDot = findViewById(R.id.detail_line_dot_xiangjie_id);
		usageDot = findViewById(R.id.detail_line_dot_wys_id);

		baikeLink = (TextView) findViewById(R.id.detail_text_header_baidubaike_id);
		searchLink = (TextView) findViewById(R.id.detail_text_header_baidusearch_id);

		annotationView = (DetailContentView) findViewById(R.id.detail_detail_zhujie_id);
		detailView = (DetailContentView) findViewById(R.id.detail_detail_xiangjie);
		usageView = (DetailContentView) findViewById(R.id.detail_detail_wys_id);

		// remember the slots so fresh content views can be inserted there later
		usageIndex = contentLayout.indexOfChild(usageView);
		annotationIndex = contentLayout.indexOfChild(annotationView);
		detailIndex = contentLayout.indexOfChild(detailView);

		// The placeholders leave the tree at once, so no section shows until setWord inserts new
		// views in their slots.
		contentLayout.removeView(usageView);
		contentLayout.removeView(annotationView);
		contentLayout.removeView(detailView);

	}

	private void setListeners() {
		bigWordView.setOnClickListener(this);

		touchListener = new TouchListener();
		for (Button button : pinyinButtons) {
			button.setOnTouchListener(touchListener);
		}
		checkedListener = new CheckedListener();
		annotationToggle.setOnCheckedChangeListener(checkedListener);
		usageToggle.setOnCheckedChangeListener(checkedListener);
		detailToggle.setOnCheckedChangeListener(checkedListener);

		baikeLink.setOnClickListener(this);
		searchLink.setOnClickListener(this);
	}

	/**
	 * A section has content once its page has finished loading or it has been laid out with a
	 * nonzero height.
	 */
	private boolean hasContent(DetailContentView web) {
		return web.isFinished() || web.getHeight() != 0;
	}

	private void loadWordInfo() {
		// Token 1 routes the result to the first case of onResult.
		ZidianQuery.getInstance(mContext).query(1, wordCode,
				179318l, this);
	}

	private void loadRelated() {
		StudyQuery manager = StudyQuery.getInstance(mContext);
		// REQUEST_CODE_2001 routes the result to the related-info case of onResult.
		manager.query(REQUEST_CODE_2001, wordCode, 5l, this);
		// The detail section stays hidden until setupDetailView handles the related result.
		detailView.setContentVisibility(DetailContentView.HIDDEN);
	}

	@Override
	public void onResult(int token, Object result) {
		switch (token) {
		// A record with id 0 means no entry was found: it is reported to analytics and the error
		// log, and wordInfo and the header fields stay as they were.
		case 1:
			WordInfo word = (WordInfo) result;
			if (word.id == 0) {
				Analytics.onEventValue(mContext,
						StatKeys.DETAIL_QUERY_WORD_INFO_IS_NULL,
						StatKeys.DETAIL_QUERY_WORD_INFO_IS_NULL_WORDID_KEY,
						this.word);
				ErrorHandler.log(this.word);
			} else {
				wordInfo = word;
				showWordInfo();
				// Usage is set up before annotation: setupUsage unchecks the annotation toggle
				// when usage is missing, and setupAnnotation then checks it again if the
				// annotation is missing too.
				setupUsage(wordInfo);
				setupAnnotation(wordInfo);
			}
			break;

		case REQUEST_CODE_2001:
			relatedInfo = (DetailInfo) result;
			setupDetailView();
			break;

		default:
			ErrorHandler.reportUnknownType(token);
			break;
		}
	}

	private void showWordInfo() {
		// Readings are separated by '#', one per button: 'hao3#hao4' shows [hao3] and [hao4] on
		// buttons 0 and 1 and tags them hao3 and hao4, while an empty string leaves every button
		// hidden.
		if (!TextUtils.isEmpty(wordInfo.pinyin)) {
			final String readings[] = wordInfo.pinyin.split("#");
			for (int i = 0; i < readings.length; i++) {
				final String readingText = "[" + readings[i] + "]";
				pinyinButtons[i].setTag(readings[i]);
				pinyinButtons[i].setText(readingText);
				pinyinButtons[i].setVisibility(View.VISIBLE);
			}
		}

		radicalView.setText(wordInfo.radical);
		structureView.setText(getStructureName(wordInfo.structure));
		wubiView.setText(wordInfo.wubi);
		
		if(TextUtils.isEmpty(wordInfo.traditional)){
			// An empty traditional form makes the row invisible but keeps its space; clear removes
			// it entirely with GONE.
			traditionalLayout.setVisibility(View.INVISIBLE);
		} else{
			traditionalLayout.setVisibility(View.VISIBLE);
			// Separators are dropped, so 'A#B' displays as 'AB'.
			String traditional = wordInfo.traditional.replace("#", "");
			traditionalView.setText(traditional);
		}
		// One format string with a stroke count serves both the total and the extra stroke fields.
		String formatText = mResources.getString(R.string.bihua);
		strokeCountView.setText(String.format(formatText, wordInfo.strokes));
		extraStrokesView.setText(String.format(formatText, wordInfo.extraStrokes));
	}

	private void setupAnnotation(WordInfo word) {
		annotationView.setReadyChecker(this);
		if (TextUtils.isEmpty(word.annotationPath)) {
			// With no annotation path the toggle is hidden and checked, so updateToggle below
			// collapses the section and its dot.
			annotationToggle.setVisibility(View.GONE);
			annotationToggle.setChecked(true);
			annotationView.setContentVisibility(DetailContentView.HIDDEN); 
		} else {
			String url = com.kk.dict.data.DictTableNames.getZidianName(mContext)
					+ word.annotationPath;
			annotationView.loadHtml(url);
			annotationView.setContentVisibility(DetailContentView.SHOWN);
		}

		// Called directly because setChecked notifies CheckedListener only when the state changes,
		// and an unchanged toggle would otherwise keep its old visibility.
		updateToggle(annotationToggle);
	}
	

	private void setupUsage(WordInfo word) {
		usageView.setReadyChecker(this);
		if (TextUtils.isEmpty(word.usagePath)) {
			// With no usage, this section is collapsed and hidden, and the other two sections are
			// expanded, unless an empty related result has already hidden the detail section.
			usageToggle.setVisibility(View.GONE);
			usageToggle.setChecked(true);
			usageView.setContentVisibility(DetailContentView.HIDDEN);
			usageView.setVisibility(View.GONE);
			annotationToggle.setChecked(false);
			if (detailToggle.getVisibility() == View.VISIBLE) { // hidden by an empty related result
				detailToggle.setChecked(false);
			}
		} else {
			String url = com.kk.dict.data.DictTableNames.getZidianName(mContext)
					+ word.usagePath;
			usageView.loadHtml(url);
			usageView.setContentVisibility(DetailContentView.SHOWN);
		}

		updateToggle(usageToggle);
	}

	private void setupDetailView() {
		detailView.setReadyChecker(this);
		// An id of 0 hides and checks the detail toggle, which collapses the section.
		if (relatedInfo.id == 0) {
			detailToggle.setVisibility(View.GONE);
			detailToggle.setChecked(true);
			detailView.setContentVisibility(DetailContentView.HIDDEN);
		} else {
			String url = com.kk.dict.data.DictTableNames.getStudyName(mContext)
					+ relatedInfo.path;
			detailView.loadHtml(url);
			detailView.setContentVisibility(DetailContentView.SHOWN);
		}

		updateToggle(detailToggle);
	}

	/**
	 * Checks in order: a toast if the package under id 2 is already downloading, a toast and no
	 * dialog when there is no network, otherwise a confirm dialog. Mobile data is tested first, so
	 * a mobile connection gets the mobile-data message.
	 */
	private void showDownloadDialog() {
		if (DownloadManager2.isDownloading(2)) {
			Toast.makeText(mContext, R.string.package_downloading_before_dialog,
					Toast.LENGTH_SHORT).show();
		} else {
			int wayText = 0;
			if (NetworkUtils.isMobileNetwork(mContext)) {
				wayText = R.string.mobiledata_download_voice_package;
			} else if (NetworkUtils.isNetworkAvailable(mContext)) {
				wayText = R.string.wifi_download_voice;
			} else {
				Toast.makeText(mContext, R.string.without_network_to_download,
						Toast.LENGTH_SHORT).show();
				return;
			}

			final ConfirmDialog dialog = new ConfirmDialog(mContext);
			dialog.setMessage(wayText);
			dialog.setNegativeText(R.string.no);
			dialog.setPositiveText(R.string.yes);
			dialog.setNegativeListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.setPositiveListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Starts the download and closes the dialog; the next pinyin tap checks the
					// install state again.
					DownloadManager2.download(mContext, 2, false);
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}

	/**
	 * Same flow as showDownloadDialog with upgrade messages; the positive choice makes the same
	 * download call.
	 */
	private void showUpgradeDialog() {
		if (DownloadManager2.isDownloading(2)) {
			Toast.makeText(mContext,
					R.string.package_downloading_before_dialog,
					Toast.LENGTH_SHORT).show();
		} else {
			int wayText = 0;
			if (NetworkUtils.isMobileNetwork(mContext)) {
				wayText = R.string.mobiledata_upgrade_voice_package;
			} else if (NetworkUtils.isNetworkAvailable(mContext)) {
				wayText = R.string.wifi_upgrade_voice;
			} else {
				Toast.makeText(mContext, R.string.without_network_to_download,
						Toast.LENGTH_SHORT).show();
				return;
			}

			final ConfirmDialog dialog = new ConfirmDialog(mContext);
			dialog.setMessage(wayText);
			dialog.setNegativeText(R.string.no);
			dialog.setPositiveText(R.string.yes);
			dialog.setNegativeListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.setPositiveListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					DownloadManager2.download(mContext, 2, false);
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}

	/**
	 * Maps structure codes 1 to 9 to localized names; any other value, such as 0, is reported and
	 * gives an empty string, which shows as a blank structure field.
	 */
	private String getStructureName(int value) {
		String result = "";
		switch (value) {
		case 1:
			result = getResources().getString(R.string.jiegou_single);
			break;
		case 2:
			result = getResources().getString(R.string.jiegou_up_down);
			break;
		case 3:
			result = getResources().getString(R.string.jiegou_up_middle_down);
			break;
		case 4:
			result = getResources().getString(R.string.jiegou_left_right);
			break;
		case 5:
			result = getResources().getString(R.string.jiegou_left_and_right);
			break;
		case 6:
			result = getResources().getString(R.string.jiegou_half_rounded);
			break;
		case 7:
			result = getResources().getString(R.string.jiegou_all_rounded);
			break;
		case 8:
			result = getResources().getString(R.string.jiegou_nest);
			break;
		case 9:
			result = getResources().getString(R.string.jiegou_grade);
			break;

		default:
			ErrorHandler.reportUnknownType(value);
			break;
		}
		return result;
	}

	private void resetToggles() {
		usageToggle.setChecked(false);
		annotationToggle.setChecked(false);
		detailToggle.setChecked(false);
	}

	/**
	 * Checked hides both a section's content view and its dot line, and unchecked shows both; a
	 * toggle matching none of the three changes nothing.
	 */
	private void updateToggle(ToggleButton toggle) {
		if (toggle.isChecked()) {
			if (toggle.equals(annotationToggle)) {
				annotationView.setVisibility(View.GONE);
				annotationDot.setVisibility(View.GONE);
			} else if (toggle.equals(detailToggle)) {
				detailView.setVisibility(View.GONE);
				detailDot.setVisibility(View.GONE);
			} else if (toggle.equals(usageToggle)) {
				usageView.setVisibility(View.GONE);
				usageDot.setVisibility(View.GONE);
			}
		} else {
			if (toggle.equals(annotationToggle)) {
				annotationView.setVisibility(View.VISIBLE);
				annotationDot.setVisibility(View.VISIBLE);
			} else if (toggle.equals(detailToggle)) {
				detailView.setVisibility(View.VISIBLE);
				detailDot.setVisibility(View.VISIBLE);
			} else if (toggle.equals(usageToggle)) {
				usageView.setVisibility(View.VISIBLE);
				usageDot.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * A collapsed section is always ready, and an expanded one is ready once hasContent sees
	 * loaded or laid-out content; any other view counts as ready.
	 */
	@Override
	public boolean isReady(DetailContentView view) {
		if (view.equals(annotationView)) {
			return annotationToggle.isChecked() ? true : hasContent(view);
		} else if (view.equals(detailView)) {
			return detailToggle.isChecked() ? true : hasContent(view);
		} else if (view.equals(usageView)) {
			return usageToggle.isChecked() ? true : hasContent(view);
		} else {
			return true;
		}
	}

	/**
	 * Because every state change goes through here, setChecked anywhere in this class also updates
	 * section visibility whenever the state actually changes.
	 */
	private class CheckedListener implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			ToggleButton toggle = (ToggleButton) buttonView;
			updateToggle(toggle);
		}
	}

	private class TouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction() & MotionEvent.ACTION_MASK;
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				// Returning true on DOWN is what makes the button receive the matching UP; the
				// gray background marks the press.
				v.setBackgroundResource(R.color.gray_f6f6f6);
				return true;

			case MotionEvent.ACTION_UP:
				// On release the highlight clears. The tap then opens a download dialog if the
				// package is not installed, an upgrade dialog if it needs one, and plays speech
				// only when both checks pass.
				v.setBackgroundResource(android.R.color.transparent);
				Analytics.onEvent(mContext, StatKeys.DETAIL_VOICE_CLICK);
				if (!DownloadManager2.isInstalled(2)) {
					showDownloadDialog();

				} else if (DownloadManager2.needsUpgrade(mContext, 2)) {
					showUpgradeDialog();
				} else {
					// The tag set in showWordInfo holds the bare reading, which PinyinUtils
					// converts before SpeechPlayer speaks it.
					String word = PinyinUtils.toSpeechPinyin((String)v.getTag());
					SpeechPlayer.speak(word);
				}
				break;

			default:
				break;
			}
			return false;
		}

	}

	/**
	 * Reloads each section whose source exists and marks it visible. updateToggle then collapses
	 * it again if its toggle is checked, so a refresh never reopens a section the reader closed.
	 */
	@Override
	public void refreshViews(int token) {
		String url = null;
		// Both infos are null after clear until their results arrive; a missed lookup leaves wordInfo so.
		if (wordInfo != null && !TextUtils.isEmpty(wordInfo.annotationPath)) {
			url = com.kk.dict.data.DictTableNames.getZidianName(mContext) + wordInfo.annotationPath;
			annotationView.reloadHtml(url);
			annotationView.setVisibility(View.VISIBLE);
			updateToggle(annotationToggle);
		}

		if (wordInfo != null && !TextUtils.isEmpty(wordInfo.usagePath)) {
			url = com.kk.dict.data.DictTableNames.getZidianName(mContext) + wordInfo.usagePath;
			usageView.reloadHtml(url);
			usageView.setVisibility(View.VISIBLE);
			updateToggle(usageToggle);
		}

		if (relatedInfo != null && relatedInfo.id > 0) {
			url = com.kk.dict.data.DictTableNames.getStudyName(mContext) + relatedInfo.path;
			detailView.reloadHtml(url);
			detailView.setVisibility(View.VISIBLE);
			updateToggle(detailToggle);
		}
	}

	@Override
	public int getLineId() {
		return R.id.detail_line_id;
	}

}
