/*
 * Holds the analytics event names and value keys sent through Analytics. Each value is the
 * constant's own name in lower case, for example HOME_RESUME is "home_resume". The strings
 * themselves are what gets sent, so renaming a constant is harmless, but editing a value changes
 * the name reported for that event. WorkService sends several pairs together, as event and key in
 * Analytics.onEventValue, with a value string as the last argument.
 */
package com.kk.dict.stat;

public class StatKeys {
    /**
     * The splash constants follow the same pattern: an event name, a key ending in KEY_RESULT, and
     * strings starting with SPLASH_VALUE_ whose values are lower-case copies of their names.
     */
    public static final String SPLASH_UPDATE_DATABASE = "splash_update_database";
    public static final String SPLASH_KEY_RESULT = "splash_key_result";
    public static final String SPLASH_VALUE_SUCC = "splash_value_succ";
    public static final String SPLASH_VALUE_WITHOUT_SDCARD = "splash_value_without_sdcard";
    public static final String SPLASH_VALUE_SDCARD_FULL = "splash_value_sdcard_full";
    public static final String SPLASH_VALUE_UPDATE_FAILED = "splash_value_update_failed";
    
    public static final String SPLASH_CHOOSE_BOOK_CLICK = "splash_choose_book_click";
    
    public static final String SPLASH_CHOOSE_PRESS_CLICK = "splash_choose_press_click";
    
    
    /**
     * Screen events end in _RESUME and button events end in _CLICK; each string matches its
     * constant name.
     */
    public static final String HOME_RESUME = "home_resume";
    
    public static final String HOME_STUDY_CLICK = "home_study_click";
    
    
    public static final String HOME_REVIEW_CLICK = "home_review_click";
    
    
    public static final String HOME_FAVORITE_CLICK = "home_favorite_click";
    
    
    public static final String HOME_TRADE_CLICK = "home_trade_click";
    
    
    public static final String HOME_EVENT_CLICK = "home_event_click";
    
    
    /**
     * The review group repeats the favorite group's back and delete-all names, differing only in
     * the screen prefix.
     */
    public static final String REVIEW_RESUME = "review_resume";
    
    
    public static final String REVIEW_BACK_CLICK = "review_back_click";
    
    
    public static final String REVIEW_DELETE_ALL_CLICK = "review_delete_all_click";
    
    
    public static final String REVIEW_LIST_ITEM_CLICK = "review_list_item_click";
    
    
    public static final String REVIEW_LIST_ITEM_LONG_CLICK = "review_list_item_long_click";
    
    
    public static final String REVIEW_LIST_ALL_CLICK = "review_list_all_click";
    
    
    public static final String REVIEW_LIST_LAST_TIME_CLICK = "review_list_last_time_click";
    
    
    public static final String EVENT_RESUME = "event_resume";
    
    
    public static final String QQ_GROUP_RESUME = "qq_group_resume";
    
    
    /**
     * Detail-screen constants share the "detail_" prefix in their values.
     */
    public static final String DETAIL_RESUME = "detail_resume";
    
    
    public static final String DETAIL_VOICE_CLICK = "detail_voice_click";
    
    
    public static final String DETAIL_FAVORITES_CLICK = "detail_favorites_click";
    
    
    public static final String PACKAGE_SIGNATURE = "package_signature";
    
    
    public static final String DETAIL_MENU_CLICK = "detail_menu_click";
    
    
    public static final String DETAIL_SEARCH_CLICK = "detail_search_click";
    
    
    public static final String DETAIL_HISTORY_CLICK = "detail_history_click";
    
    
    public static final String DETAIL_WORD_SIZE_CLICK = "detail_word_size_click";
    
    
    public static final String DETAIL_QUERY_WORD_INFO_IS_NULL = "detail_query_word_info_is_null";
    
    
    /**
     * This key's string starts with the full DETAIL_QUERY_WORD_INFO_IS_NULL value and adds
     * "_wordid_key".
     */
    public static final String DETAIL_QUERY_WORD_INFO_IS_NULL_WORDID_KEY = "detail_query_word_info_is_null_wordid_key";
    
    
    /**
     * The cizu and chengyu resume events share the _detail_resume ending.
     */
    public static final String CIZU_DETAIL_RESUME = "cizu_detail_resume";
    
    
    public static final String CHENGYU_DETAIL_RESUME = "chengyu_detail_resume";
    
    
    public static final String CIZU_MENU_CLICK = "cizu_menu_click";
    
    
    public static final String CIZU_SEARCH_CLICK = "cizu_search_click";
    
    
    public static final String CIZU_HISTORY_CLICK = "cizu_history_click";
    
    
    public static final String CIZU_WORDSIZE_CLICK = "cizu_wordsize_click";
    
    
    public static final String CIZU_QUERY_CIZU_INFO_IS_NULL = "cizu_query_cizu_info_is_null";
    
    
    /**
     * Built like the detail key above: the CIZU_QUERY_CIZU_INFO_IS_NULL value plus "_cizu_key".
     */
    public static final String CIZU_QUERY_CIZU_INFO_IS_NULL_CIZU_KEY = "cizu_query_cizu_info_is_null_cizu_key";
    
    
    /**
     * The setting group has one constant for each font size, matching the FONTSIZE_PAGE_ trio
     * further down.
     */
    public static final String SETTING_RESUME = "setting_resume";
    
    
    public static final String SETTING_FONTSIZE_SMALL = "setting_fontsize_small";
    
    
    public static final String SETTING_FONTSIZE_MIDDLE = "setting_fontsize_middle";
    
    
    public static final String SETTING_FONTSIZE_LARGE = "setting_fontsize_large";
    
    
    public static final String SETTING_WORD_COMMON_ALL = "setting_word_common_all";
    
    
    public static final String SETTING_SAVE_HISTORY = "setting_save_history";
    
    
    public static final String SETTING_SHOW_NOTIFICATION_CLICK = "setting_show_notification_click";

    
    public static final String SETTING_SHOW_NOTIFICATION_RESULT = "setting_show_notification_result";
    
    
    public static final String ABOUT_RESUME = "about_resume";
    
    
    public static final String DOWNLOAD_PAGE_RESUME = "download_page_resume";
    
    
    public static final String DOWNLOAD_PAGE_WIFI_AUTO = "download_page_wifi_auto";
    
    
    public static final String DOWNLOAD_PAGE_VOICE = "download_page_voice";
    
    
    /**
     * Unlike most constants, this value carries no screen prefix.
     */
    public static final String PACKAGE_NAME = "package_name";
    
    
    public static final String FONTSIZE_PAGE_SMALL = "fontsize_page_small";
    
    
    public static final String FONTSIZE_PAGE_MIDDLE = "fontsize_page_middle";
    
    
    public static final String FONTSIZE_PAGE_LARGE = "fontsize_page_large";
    
    
    public static final String FONTSIZE_PAGE_EXIT = "fontsize_page_exit";
    
    public static final String DOWNLOAD_VOICE_START = "download_voice_start";
    
    
    public static final String DOWNLOAD_VOICE_FINISH = "download_voice_finish";
    
    
    public static final String DOWNLOAD_PACKAGE_REQUEST = "download_package_request";
    
    
    /**
     * Key string is the DOWNLOAD_PACKAGE_REQUEST value plus "_key".
     */
    public static final String DOWNLOAD_PACKAGE_REQUEST_KEY = "download_package_request_key";
    
    
    public static final String DOWNLOAD_PACKAGE_MESSAGE = "download_package_message";
    
    
    public static final String REQUEST_PACKAGE = "request_package";
    
    
    /**
     * Key string is the REQUEST_PACKAGE value plus "_key".
     */
    public static final String REQUEST_PACKAGE_KEY = "request_package_key";
    
    
    public static final String REQUEST_PACKAGE_MESSAGE = "request_package_message";
    
    
    public static final String UPDATE_DIALOG_RESUME = "update_dialog_resume";
    
    
    public static final String UPDATE_DIALOG_CONFIRM = "update_dialog_confirm";
    
    
    /**
     * Differs from PACKAGE_SIGNATURE only by the "_md5" suffix, so the two are separate event
     * names.
     */
    public static final String PACKAGE_SIGNATURE_MD5 = "package_signature_md5";
    
    
    /**
     * WorkService.reportPackageChannel sends this event with PACKAGE_CHANNEL_KEY and
     * AppUtils.getChannel as the value, at most once per calendar day.
     */
    public static final String PACKAGE_CHANNEL = "package_channel";
    
    
    public static final String PACKAGE_CHANNEL_KEY = "package_channel_key";
    
    
    public static final String ACTIVITY_RESUME = "activity_resume";
    
    
    public static final String ACTIVITY_PAUSE = "activity_pause";
    
    
    /**
     * WorkService sends this pair on every onCreate, with NetworkUtils.getNetworkType turned into
     * a decimal string as the value.
     */
    public static final String NETWORK_TYPE = "network_type";
    
    
    public static final String NETWORK_TYPE_KEY = "network_type_key";
    
    
    /**
     * WorkService sends this pair in the daily report, with a value such as
     * "armeabi-v7a(armeabi)".
     */
    public static final String MACHINE_CPU = "machine_cpu";
    
    
    public static final String MACHINE_CPU_KEY = "machine_cpu_key";
    
    
    /**
     * The event string ends in "3" but ERROR_REPORT_KEY has no digit; the two are separate
     * strings, so a suffix on one does not carry over to the other.
     */
    public static final String ERROR_REPORT3 = "error_report3";
    
    
    public static final String ERROR_REPORT_KEY = "error_report_key";
    
    
    /**
     * WorkService sends this pair once for each missing package, with the package name as the
     * value.
     */
    public static final String LOCAL_PACKAGE_MISSING3 = "local_package_missing3";
    
    
    public static final String LOCAL_PACKAGE_MISSING_KEY3 = "local_package_missing_key3";
    
    
    /**
     * WorkService sends this pair only when every complete package is missing, with a value such
     * as "(1): pkgA#".
     */
    public static final String LOCAL_PACKAGE_MISSING2 = "local_package_missing2";
    
    
    public static final String LOCAL_PACKAGE_MISSING_KEY2 = "local_package_missing_key2";
    
    
    /**
     * The delete and rename pairs follow the same event and key naming as the missing-package
     * pairs, but without a digit suffix.
     */
    public static final String LOCAL_PACKAGE_DELETE = "local_package_delete";
    
    
    public static final String LOCAL_PACKAGE_DELETE_KEY = "local_package_delete_key";
    
    
    public static final String LOCAL_PACKAGE_RENAME = "local_package_rename";
    
    
    public static final String LOCAL_PACKAGE_RENAME_KEY = "local_package_rename_key";
    
    
    /**
     * The event string carries the suffix "3"; DATABASE_CORRUPTION_KEY does not.
     */
    public static final String DATABASE_CORRUPTION3 = "database_corruption3";
    
    
    public static final String DATABASE_CORRUPTION_KEY = "database_corruption_key";
    
    
    /**
     * The event string carries the suffix "3"; DOWNLOAD_MD5_CALC_FAILED_KEY does not.
     */
    public static final String DOWNLOAD_MD5_CALC_FAILED3 = "download_md5_calc_failed3";
    
    
    public static final String DOWNLOAD_MD5_CALC_FAILED_KEY = "download_md5_calc_failed_key";
    
    
    public static final String SPLASH_RESUME = "splash_resume";
    
    
    /**
     * The continue, pause and upgrade values extend the DOWNLOAD_PAGE_VOICE value with one more
     * word.
     */
    public static final String DOWNLOAD_PAGE_VOICE_CONTINUE = "download_page_voice_continue";
    
    
    public static final String DOWNLOAD_PAGE_VOICE_PAUSE = "download_page_voice_pause";
    
    
    public static final String DOWNLOAD_PAGE_VOICE_UPGRADE = "download_page_voice_upgrade";
    
    
    public static final String TRADE_PAGE_RESUME = "trade_page_resume";
    
    
    public static final String TRADE_PAGE_ITEM_CLICK = "trade_page_item_click";
    
    
    /**
     * Ends in _POSITION rather than _CLICK, unlike the other trade-page names.
     */
    public static final String TRADE_PAGE_ITEM_POSITION = "trade_page_item_position";
    
    
    public static final String FAVORITE_RESUME = "favorite_resume";
    
    
    public static final String FAVORITE_BACK_CLICK = "favorite_back_click";
    
    
    public static final String FAVORITE_DELETE_ALL_CLICK = "favorite_delete_all_click";
    
    
    public static final String FAVORITE_LIST_LONG_CLICK = "favorite_list_long_click";
    
    
    public static final String CHOOSE_BOOK_RESUME = "choose_book_resume";
    
    
    /**
     * The value repeats "choose" because the screen prefix and the action both contain it.
     */
    public static final String CHOOSE_BOOK_CHOOSE_PRESS_ITEM_CLICK = "choose_book_choose_press_item_click";
    
    
    public static final String CHOOSE_BOOK_CHOOSE_BOOK_ITEM_CLICK = "choose_book_choose_book_item_click";
    
    
    public static final String CHOOSE_BOOK_BACK_CLICK = "choose_book_back_click";
    
    
    public static final String CHOOSE_BOOK_CHOOSE_CLICK = "choose_book_choose_click";
    
    
    public static final String BOOK_LIST_RESUME = "book_list_resume";
    
    
    public static final String BOOK_LIST_NAVIGATION_CLICK = "book_list_navigation_click";
    
    
    public static final String BOOK_LIST_FAVORITE_CLICK = "book_list_favorite_click";
    
    
    public static final String BOOK_LIST_REVIEW_CLICK = "book_list_review_click";
    
    
    public static final String BOOK_LIST_MORE_CLICK = "book_list_more_click";
    
    
    /**
     * The BOOK_LIST_MORE_ values extend BOOK_LIST_MORE_CLICK's prefix with the chosen menu entry.
     */
    public static final String BOOK_LIST_MORE_CHOOSE_BOOK_CLICK = "book_list_more_choose_book_click";
    
    
    public static final String BOOK_LIST_MORE_SETTING_CLICK = "book_list_more_setting_click";
    
    
    public static final String BOOK_LIST_MORE_TRADE_CLICK = "book_list_more_trade_click";
    
    
    public static final String BOOK_NAVIGATION_POPUP_CLICK = "book_navigation_popup_click";
    
    
    public static final String BOOK_LIST_ITEM_CLICK = "book_list_item_click";
    
    
    /**
     * Last constant; its value adds "_type" to the BOOK_LIST_ITEM_CLICK pattern.
     */
    public static final String BOOK_LIST_ITEM_TYPE_CLICK = "book_list_item_type_click";
}
