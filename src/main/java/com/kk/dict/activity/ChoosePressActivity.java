/*
 * Lets the user pick a textbook press from up to four fixed rows, then opens ChooseBookActivity
 * for it. onCreate binds the rows, slides the trade link in, sizes the header image to the screen
 * height and requests the press list under REQUEST_CODE_4007. onResult fills and reveals one row
 * per press, in list order, storing each GradeItem as that row's tag. PressClickListener reads the
 * tag to build the intent with the press id and name. A prompt line stays visible until the user
 * closes it, and that choice is kept in preferences.
 */
package com.kk.dict.activity;

import static com.kk.dict.utils.Constants.REQUEST_CODE_4007;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kk.dict.data.AsyncDataLoader;
import com.kk.dict.data.RequestCallbacks.Callback;
import com.kk.dict.data.Catalog.GradeList.GradeItem;
import com.kk.dict.stat.Analytics;
import com.kk.dict.stat.StatKeys;
import com.kk.dict.studym.R;
import com.kk.dict.studym.provider.PreferenceHelper;
import com.kk.dict.utils.AppUtils;
import com.kk.dict.utils.ErrorHandler;

import java.util.List;

public class ChoosePressActivity extends Activity implements OnClickListener, Callback {
    private View line1;
    private View line2;
    private View line3;
    private View line4;
    private TextView pressName1;
    private TextView pressName2;
    private TextView pressName3;
    private TextView pressName4;
    private TextView tradeText;
    private TextView useArea1;
    private TextView useArea2;
    private TextView useArea3;
    private TextView useArea4;
    private View spacing1;
    private View spacing2;
    private View spacing3;
    private View spacing4;
    private ImageView header;
    private View promptLine;
    private ImageView promptCloseButton;
    /**
     * Filled by onResult; only its first four entries are ever shown.
     */
    private List<GradeItem> presses;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.choose_press);
        // 初始化界面
        tradeText = (TextView) findViewById(R.id.choose_press_trade_id);
        line1 = findViewById(R.id.choose_press_line_1);
        line2 = findViewById(R.id.choose_press_line_2);
        line3 = findViewById(R.id.choose_press_line_3);
        line4 = findViewById(R.id.choose_press_line_4);
        pressName1 = (TextView) findViewById(R.id.choose_press_tv_1);
        pressName2 = (TextView) findViewById(R.id.choose_press_tv_2);
        pressName3 = (TextView) findViewById(R.id.choose_press_tv_3);
        pressName4 = (TextView) findViewById(R.id.choose_press_tv_4);
        useArea1 = (TextView) findViewById(R.id.choose_press_use_area_tv_1);
        useArea2 = (TextView) findViewById(R.id.choose_press_use_area_tv_2);
        useArea3 = (TextView) findViewById(R.id.choose_press_use_area_tv_3);
        useArea4 = (TextView) findViewById(R.id.choose_press_use_area_tv_4);
        spacing1 = findViewById(R.id.choose_press_spacing_1);
        spacing2 = findViewById(R.id.choose_press_spacing_2);
        spacing3 = findViewById(R.id.choose_press_spacing_3);
        spacing4 = findViewById(R.id.choose_press_spacing_4);
        header = (ImageView) findViewById(R.id.choose_press_header_id);
        promptLine = findViewById(R.id.choose_press_prompt_line);
        promptCloseButton = (ImageView) findViewById(R.id.choose_press_prompt_close_button);

        // 绑定事件监听器
        PressClickListener clickListener = new PressClickListener();
        line1.setOnClickListener(clickListener);
        line2.setOnClickListener(clickListener);
        line3.setOnClickListener(clickListener);
        line4.setOnClickListener(clickListener);
        // The trade link and the prompt close button go to the activity's own onClick.
        tradeText.setOnClickListener(this);

        promptCloseButton.setOnClickListener(this);

        // 为标题设置动画
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
                0, Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
        // RELATIVE_TO_SELF with a Y start of -1 starts the text one full height above its place,
        // and it slides down into position over 800 ms.
        animation.setDuration(800);
        tradeText.startAnimation(animation);

        // 根据屏幕动态设置背景图片高度
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) header.getLayoutParams();
        // Scales the header to 306/1280 of the screen height, multiplying before dividing to keep
        // integer precision; a 1920 px screen gives 1920 * 306 / 1280 = 459 px.
        layoutParams.height = AppUtils.getScreenHeight(this) * 306 / 1280;
        header.setLayoutParams(layoutParams);

        // 请求数据
        AsyncDataLoader dataLoader = AsyncDataLoader.getInstance(this);
        // The result arrives in onResult under the same id, REQUEST_CODE_4007.
        dataLoader.loadWordList(REQUEST_CODE_4007, 3L, this);

        // 设置是否显示提示
        if (PreferenceHelper.isPressPromptVisible(this))
            promptLine.setVisibility(View.VISIBLE);
    }

    /**
     * Handles only the trade link and the prompt close button; press rows never reach this method.
     */
    @Override
    public void onClick(View v) {
        // 启动行业选择界面
        if (v.equals(tradeText)) {
            Intent intent = new Intent(this, TradeActivity.class);
            startActivity(intent);
            Analytics.onEvent(this, StatKeys.SPLASH_CHOOSE_PRESS_CLICK);
        } else if (v.equals(promptCloseButton)) {
            promptLine.setVisibility(View.GONE);
            // Storing false keeps the prompt hidden on later visits, because onCreate shows it
            // only while this preference reports it as visible.
            PreferenceHelper.setPressPromptVisible(this, false);
        }

    }

    @Override
    public void onResult(int id, Object result) {
        switch (id) {
        case REQUEST_CODE_4007:
            // The unchecked cast relies on the loader returning a List of GradeItem for this
            // request id.
            presses = (List<GradeItem>) result;
            int size = presses.size();
            // Each row and its spacer are revealed only when the list reaches that index; with
            // three presses, rows 1 to 3 are filled and row 4 keeps its layout visibility and no
            // tag.
            if (size > 0) {
                spacing1.setVisibility(View.VISIBLE);
                line1.setVisibility(View.VISIBLE);
                pressName1.setText(presses.get(0).name);
                useArea1.setText(toAreaName(presses.get(0).name));
                line1.setTag(presses.get(0));
            }
            if (size > 1) {
                spacing2.setVisibility(View.VISIBLE);
                line2.setVisibility(View.VISIBLE);
                pressName2.setText(presses.get(1).name);
                useArea2.setText(toAreaName(presses.get(1).name));
                line2.setTag(presses.get(1));
            }
            if (size > 2) {
                spacing3.setVisibility(View.VISIBLE);
                line3.setVisibility(View.VISIBLE);
                pressName3.setText(presses.get(2).name);
                useArea3.setText(toAreaName(presses.get(2).name));
                line3.setTag(presses.get(2));
            }
            if (size > 3) {
                spacing4.setVisibility(View.VISIBLE);
                line4.setVisibility(View.VISIBLE);
                pressName4.setText(presses.get(3).name);
                useArea4.setText(toAreaName(presses.get(3).name));
                line4.setTag(presses.get(3));
            }
            break;
        default:
            // Unknown ids are reported and otherwise ignored.
            ErrorHandler.reportUnknownType(id);
        }
    }

    /**
     * Maps the four known press names to their area text. Any other name logs through
     * ErrorHandler.unexpected() and returns an empty string.
     */
    private String toAreaName(String pressName) {
        Resources resources = getResources();
        String area = "";
        // Matching is exact string equality against the localized resources, so a name that
        // differs in any character falls through to the else branch.
        if (pressName.equals(resources.getString(R.string.renjiaoban_text))) {
            area = resources.getString(R.string.renjiaoban_area_text);
        } else if (pressName.equals(resources.getString(R.string.sujiaoban_text))) {
            area = resources.getString(R.string.sujiaoban_area_text);
        } else if (pressName.equals(resources.getString(R.string.ejiaoban_text))) {
            area = resources.getString(R.string.ejiaoban_area_text);
        } else if (pressName.equals(resources.getString(R.string.beishiban_text))) {
            area = resources.getString(R.string.beishiban_area_text);
        } else {
            ErrorHandler.unexpected();
        }
        return area;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.onPause(this);
    }

    /**
     * Reads the GradeItem that onResult put on the clicked row and passes its id and name, the two
     * extras that ChooseBookActivity needs to stay open.
     */
    private class PressClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            GradeItem item = (GradeItem) v.getTag();
            Intent intent = new Intent(ChoosePressActivity.this, ChooseBookActivity.class);
            intent.putExtra(ChooseBookActivity.EXTRA_PRESS_ID, item.id);
            intent.putExtra(ChooseBookActivity.EXTRA_PRESS_NAME, item.name);
            startActivity(intent);
        }

    }

}
