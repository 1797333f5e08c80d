/*
 * Provides the title bar of the detail screen: a back button, an overflow popup with settings,
 * font size and trade entries, and add and remove favorite buttons. The results of favorite
 * requests sent to DatabaseManager return to onResult under REQUEST_CODE_1004, 1005 and 1006 and
 * decide which favorite button shows. Back clicks and font size choices go to the HeaderListener,
 * so setListener must come before them. bindFavorite must come before either favorite button is
 * tapped, since both read the bound word.
 */
package com.kk.dict.view;

import static com.kk.dict.utils.Constants.REQUEST_CODE_1004;
import static com.kk.dict.utils.Constants.REQUEST_CODE_1005;
import static com.kk.dict.utils.Constants.REQUEST_CODE_1006;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.dict.activity.SettingActivity;
import com.kk.dict.activity.TradeActivity;
import com.kk.dict.stat.Analytics;
import com.kk.dict.stat.StatKeys;
import com.kk.dict.studym.R;
import com.kk.dict.studym.provider.DatabaseManager;
import com.kk.dict.studym.provider.FavoriteTable.FavoriteWord;
import com.kk.dict.data.RequestCallbacks;
import com.kk.dict.utils.ErrorHandler;

public class HeaderView extends LinearLayout implements View.OnClickListener, RequestCallbacks.Callback, FontSizeDialog.FontSizeListener {
    
    /**
     * Receives the actions the host screen handles itself: a chosen font size and a back tap.
     */
    public interface HeaderListener {
        void onFontSizeChanged(int size);
        void onBackClick();
    }
    
    private HeaderListener listener;
    private Context context;
    
    private Button backButton, moreButton, collectButton, cancelButton;
    private TextView settingView, fontSizeView, tradeView;
    private TextView titleView;
    
    private PopupWindow morePopup;
    /**
     * Each flag is set while its add or delete request is pending and cleared by the result, so
     * repeated taps send only one request at a time.
     */
    private boolean collecting, cancelling;
    
    
    /**
     * Word bound by bindFavorite; the collect click sends it, and the cancel click sends its word
     * field, to DatabaseManager.
     */
    private FavoriteWord favoriteWord;
    
    public HeaderView(Context context) {
        super(context);        
        this.context = context;        
        init();
    }
    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;        
        init();
    }
    
    public void setListener (HeaderListener listener){
        this.listener = listener;
    }
    
    private void init (){
        LayoutInflater li = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.header, this);
        
        backButton = (Button) findViewById(R.id.header_back_button_id);
        moreButton = (Button) findViewById(R.id.header_more_button_id);
        collectButton = (Button) findViewById(R.id.header_collection_button_id);
        cancelButton = (Button) findViewById(R.id.header_cancel_collection_button_id);
        titleView = (TextView) findViewById(R.id.header_title_textview_id);    
        
        backButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        collectButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);   
                
        // Inflated without a parent because the PopupWindow hosts this content, not this layout.
        View popup = LayoutInflater.from(context).inflate(
                R.layout.header_popup, null);
        settingView = (TextView) popup.findViewById(R.id.header_setting_button_id);
        fontSizeView = (TextView) popup.findViewById(R.id.header_fontsize_button_id);
        tradeView = (TextView) popup.findViewById(R.id.header_trade_button_id);
        settingView.setOnClickListener(this);
        fontSizeView.setOnClickListener(this);
        tradeView.setOnClickListener(this);
        
        popup.setFocusableInTouchMode(true);
        morePopup = new PopupWindow(popup, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, false);
        // A background drawable together with focusable lets the popup close on an outside touch
        // or the back key.
        morePopup.setBackgroundDrawable(new BitmapDrawable());
        morePopup.setFocusable(true);  
    }
    
    public void setTitle(int resId) {
        titleView.setText(resId);
    }
    
    @Override
    public void onClick(View v) {
        if(v.equals(backButton)){
            listener.onBackClick();
            
        } else if(v.equals(moreButton)){
            morePopup.showAsDropDown(moreButton);
            Analytics.onEvent(context, StatKeys.DETAIL_MENU_CLICK);
            
        } else if(v.equals(settingView)){
            morePopup.dismiss();
            Intent intent = new Intent(context, SettingActivity.class);
            context.startActivity(intent);
            Analytics.onEvent(context, StatKeys.DETAIL_HISTORY_CLICK);
        
        } else if(v.equals(tradeView)){
            morePopup.dismiss();
            Intent intent = new Intent(context, TradeActivity.class);
            context.startActivity(intent);
            Analytics.onEvent(context, StatKeys.DETAIL_HISTORY_CLICK);
            
        } else if(v.equals(collectButton)){
             // Taps are ignored while an add is pending; onResult clears the flag under
             // REQUEST_CODE_1004.
             if (!collecting) {
                 DatabaseManager.getInstance(context).addFavorite(REQUEST_CODE_1004, context, favoriteWord, this);
                 collecting = true;
                 Analytics.onEvent(context, StatKeys.DETAIL_FAVORITES_CLICK);
             }
            
        } else if(v.equals(cancelButton)){
            if(!cancelling){
                DatabaseManager.getInstance(context).deleteFavorite(REQUEST_CODE_1006, context, favoriteWord.word, this);
                cancelling = true;
                Analytics.onEvent(context, StatKeys.DETAIL_FAVORITES_CLICK);
            }
            
        } else if(v.equals(fontSizeView)){
            // A choice comes back through onFontSizeSelected, which forwards it to the
            // HeaderListener.
            FontSizeDialog dialog = new FontSizeDialog(context);
            dialog.showDialog();
            dialog.setListener(this);
            morePopup.dismiss();
            
            Analytics.onEvent(context, StatKeys.DETAIL_WORD_SIZE_CLICK);
        }      
    }
    @Override
    public void onResult(int token, Object result) {
        switch (token) {
        // The add result is a Boolean: true swaps to the cancel button and shows a toast, false
        // keeps the collect button.
        case REQUEST_CODE_1004:
            collecting = false;
            boolean added = ((Boolean)result).booleanValue();
            if(added){
                collectButton.setVisibility(View.GONE);
                cancelButton.setVisibility(View.VISIBLE);
                Toast.makeText(context, R.string.add_collection_word_toast_text, Toast.LENGTH_SHORT).show();
            } else{
                collectButton.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.GONE);
            }            
            break;
            
        case REQUEST_CODE_1005:
            // A null lookup result means the word is not a favorite, so the collect button shows;
            // any other result shows the cancel button.
            if(null == result){
                collectButton.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.GONE);
            } else{
                collectButton.setVisibility(View.GONE);
                cancelButton.setVisibility(View.VISIBLE);
            }
            break;
            
        case REQUEST_CODE_1006:
            cancelling = false;
            boolean deleted = ((Boolean)result).booleanValue();
            // A successful delete swaps back to the collect button with a toast; a failed one
            // keeps the cancel button.
            if(deleted){
                collectButton.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.GONE);
                Toast.makeText(context, R.string.cancel_collection_word_toast_text, Toast.LENGTH_SHORT).show();
            } else{
                collectButton.setVisibility(View.GONE);
                cancelButton.setVisibility(View.VISIBLE);
            }            
            break;

        default:
            ErrorHandler.reportUnknownType(token);
            break;      
        }
        
    }
    
    /**
     * Looks up whether the word is already a favorite. The answer arrives as REQUEST_CODE_1005 and
     * decides which button shows.
     */
    public void bindFavorite(FavoriteWord word){
        // Stored before the query, because the later collect and cancel clicks read this field.
        favoriteWord = word;
        DatabaseManager.getInstance(context).queryFavorite(REQUEST_CODE_1005, context,
                favoriteWord.word, this);
    }
    
    @Override
    public void onFontSizeSelected(int textSize) {
        listener.onFontSizeChanged(textSize);       
    }
    
    /**
     * Opens the overflow popup just as the more button does, but without the analytics event.
     */
    public void showMenu() {
        morePopup.showAsDropDown(moreButton);        
    }
    
   
}
