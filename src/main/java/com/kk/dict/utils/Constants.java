/*
 * Shared constants with no behaviour of their own: directory names under one storage root, size
 * limits in bytes, timeouts, broadcast actions with the extra keys sent with them, search URL
 * prefixes, distribution channel names, and integer request and message codes. Action strings and
 * extra keys match only when the sender and the receiver use the identical string, so editing a
 * value here changes both sides only where both read it from this class.
 */
package com.kk.dict.utils;

public class Constants {

	// Directories
	public static final String ROOT_DIR_PATH = "/kkdict_studym/";
	/**
	 * ROOT_DIR_PATH above begins and ends with a slash. DOWNLOAD_DIR, DICT_DIR, APK_DIR and
	 * CRASH_DIR end with one too, so they join by plain concatenation. MOVIE_DIR and VOICE_DIR
	 * have no trailing slash, so a separator must be added before appending a file name to them.
	 */
	public static final String DOWNLOAD_DIR = "download/";
	public static final String DICT_DIR = "dict/";
	public static final String MOVIE_DIR = "movie";
	public static final String VOICE_DIR = "voice";
	public static final String APK_DIR = "apk/";
	public static final String CRASH_DIR = "crash/";

	public static final int DEFAULT_THREAD_COUNT = 2;

	/**
	 * Milliseconds: 800 ms here, against 30 s for the long timeout below.
	 */
	public static final int DEFAULT_TIMEOUT_MS = 800;

	public static final int LONG_TIMEOUT_MS = 30000;

	/**
	 * Byte counts: 64 * 1024 * 1024 is 67,108,864 (64 MiB) and 100 * 1024 * 1024 is 104,857,600.
	 * The product is computed in int and only then widened to long. A factor that pushed the
	 * result past 2,147,483,647 (about 2047 MiB) would wrap before widening, so a larger size
	 * needs a long operand such as 64L.
	 */
	public static final long MIN_FREE_SPACE = 64 * 1024 * 1024;
	public static final long MAX_CACHE_SIZE = 100 * 1024 * 1024;

	public static final long MIN_DOWNLOAD_SIZE = 8902410;
	/**
	 * Same 64 MiB value as MIN_FREE_SPACE, computed the same int way.
	 */
	public static final long MIN_STORAGE_SPACE = 64 * 1024 * 1024;

	/**
	 * An intent filter matches only a full action string, so a receiver must register each start,
	 * step and finished action separately even though they share one prefix.
	 */
	public static final String ACTION_DOWNLOAD_START = "com.kk.dict.studym.action.broadcast_download_start";
	public static final String ACTION_DOWNLOAD_STEP = "com.kk.dict.studym.action.broadcast_download_step";
	public static final String ACTION_DOWNLOAD_FINISHED = "com.kk.dict.studym.action.broadcast_download_finished";

	/**
	 * Extra keys carry no package prefix; they only need to be unique within the one intent that
	 * carries them.
	 */
	public static final String PARAM_DOWNLOAD_TYPE = "param_download_type";
	public static final String PARAM_DOWNLOAD_STEP = "param_download_step";
	public static final String PARAM_DOWNLOAD_RESULT = "param_download_result";
	public static final String PARAM_DOWNLOAD_UPGRADE = "param_download_upgrade";
	public static final String PARAM_DOWNLOAD_BACKGROUND = "param_download_background";

	public static final String ACTION_DOWNLOAD_PAUSE = "com.kk.dict.studym.action.broadcast_download_pause";

	public static final String ACTION_UNZIP_START = "com.kk.dict.studym.action.broadcast_unzip_start";
	public static final String ACTION_UNZIP_STEP = "com.kk.dict.studym.action.broadcast_unzip_step";
	public static final String ACTION_UNZIP_FINISHED = "com.kk.dict.studym.action.broadcast_unzip_finished";

	public static final String PARAM_UNZIP_TYPE = "param_unzip_type";
	public static final String PARAM_UNZIP_STEP = "param_unzip_step";
	public static final String PARAM_UNZIP_RESULT = "param_unzip_result";
	public static final String PARAM_UNZIP_UPGRADE = "param_unzip_upgrade";
	public static final String PARAM_UNZIP_BACKGROUND = "param_unzip_background";

	public static final String ACTION_DELETE_START = "com.kk.dict.studym.action.broadcast_delete_start";
	public static final String ACTION_DELETE_FINISHED = "com.kk.dict.studym.action.broadcast_delete_finished";

	public static final String PARAM_DELETE_TYPE = "param_delete_type";
	public static final String PARAM_DELETE_RESULT = "param_delete_result";

	public static final String ACTION_SELF_RESTART = "com.kk.dict.studym.action.broadcast_self_restart";

	/** Signature permission a sender needs to reach the app's own receivers of these actions. */
	public static final String PERMISSION_BROADCAST = "com.kk.dict.studym.permission.BROADCAST";

	/**
	 * Unlike the actions above, this one joins action and broadcast with an underscore rather than
	 * a dot. Building the name from the common prefix pattern would therefore give a different
	 * string that no filter for this action matches.
	 */
	public static final String ACTION_DOWNLOAD_FILE = "com.kk.dict.studym.action_broadcast_download_file";
	public static final String PARAM_DOWNLOAD_URL = "param_download_url";

	/**
	 * Both URLs end with the query parameter name, so the search term is appended directly. It
	 * must already be URL-encoded for non-ASCII words to arrive intact.
	 */
	public static final String WAP_BAIKE_SEARCH_URL = "http://wapbaike.baidu.com/search/word?word=";
	public static final String BAIDU_MOBILE_SEARCH_URL = "http://m.baidu.com/s?word=";

	public static final int LIST_PAGE_SIZE = 250;
	public static final int MIN_VALID_ID = 1;

	// Channel
	public static final String CHANNEL_XIAOMI = "xiaomi";
	/**
	 * Channel names are case-sensitive, and several extend a base name with SF or HD. A startsWith
	 * test on a base such as "91" would also match "91SF" and "91HD"; only equals tells them
	 * apart.
	 */
	public static final String CHANNEL_91 = "91";
	public static final String CHANNEL_91_SF = "91SF";
	public static final String CHANNEL_91_HD = "91HD";
	public static final String CHANNEL_BAIDU = "baidu";
	public static final String CHANNEL_BAIDU_SF = "baiduSF";
	public static final String CHANNEL_BAIDU_HD = "baiduHD";
	public static final String CHANNEL_360 = "360";
	public static final String CHANNEL_360_SF = "360SF";
	public static final String CHANNEL_360_HD = "360HD";
	public static final String CHANNEL_QQ = "qq";
	public static final String CHANNEL_QQ_SF = "qqSF";
	public static final String CHANNEL_WANDOUJIA = "wandoujia";
	public static final String CHANNEL_WANDOUJIA_HD = "wandoujiaHD";
	public static final String CHANNEL_HIAPK = "hiapk";
	public static final String CHANNEL_HIAPK_SF = "hiapkSF";
	public static final String CHANNEL_HIAPK_HD = "hiapkHD";
	public static final String CHANNEL_LENOVO = "lenovo";
	public static final String CHANNEL_LENOVO_SF = "lenovoSF";
	public static final String CHANNEL_LENOVO_HD = "lenovoHD";
	public static final String CHANNEL_NEARME = "nearme";
	public static final String CHANNEL_NEARME_SF = "nearmeSF";
	public static final String CHANNEL_MEIZU = "meizu";
	public static final String CHANNEL_MEIZU_SF = "meizuSF";
	public static final String CHANNEL_TAOBAO = "taobao";
	public static final String CHANNEL_TAOBAO_HD = "taobaoHD";

	public static final String DW_INDEX_KEY = "dw_index";
	public static final String BBS_DW_KEY = "bbs_dw";
	public static final String VOICE_KEY = "voice";

	public static final String[] TRUSTED_DOMAINS = {"dict.example", "duowan.com", "yy.com"};

	public static final String AUTO_DOWNLOAD_URL = "http://zidian.dict.example/client/autodownload";

	public static final double SCALE_FACTOR = 0.9;

	public static final int MAX_PROGRESS = 100;

	public static final int MAX_RETRY_COUNT = 10;
	public static final int MIN_RETRY_COUNT = 5;

	/**
	 * The MSG_* codes continue directly after REQUEST_CODE_4012, so a new 40xx request code must
	 * skip 4013 to 4015 to stay distinct from them.
	 */
	public static final int MSG_UNZIP_FAILED = 4013;
	public static final int MSG_DELETE_START = 4014;
	public static final int MSG_DELETE_FINISHED = 4015;

	/**
	 * Request codes are grouped by thousand (1001–1009, 2001, 3001–3004, 4006–4012), and each name
	 * spells its own value. All of them are distinct, so a single switch on a request code can
	 * hold every one without a clash.
	 */
	public static final int REQUEST_CODE_1001 = 1001;
	public static final int REQUEST_CODE_1002 = 1002;
	public static final int REQUEST_CODE_1003 = 1003;
	public static final int REQUEST_CODE_1004 = 1004;
	public static final int REQUEST_CODE_1005 = 1005;
	public static final int REQUEST_CODE_1006 = 1006;
	public static final int REQUEST_CODE_1007 = 1007;
	public static final int REQUEST_CODE_1008 = 1008;
	public static final int REQUEST_CODE_1009 = 1009;

	public static final int REQUEST_CODE_2001 = 2001;

	public static final int REQUEST_CODE_3001 = 3001;
	public static final int REQUEST_CODE_3002 = 3002;
	public static final int REQUEST_CODE_3003 = 3003;
	public static final int REQUEST_CODE_3004 = 3004;
	
	public static final int REQUEST_CODE_4006 = 4006;
	public static final int REQUEST_CODE_4007 = 4007;
	public static final int REQUEST_CODE_4008 = 4008;
	public static final int REQUEST_CODE_4009 = 4009;
	public static final int REQUEST_CODE_4010 = 4010;
	public static final int REQUEST_CODE_4011 = 4011;
	public static final int REQUEST_CODE_4012 = 4012;
	
	/**
	 * Compared as text, so only the exact lowercase "on" counts as this value.
	 */
	public static final String SWITCH_ON = "on";

	public static final String UMENG_UPGRADE_KEY = "open_umeng_upgrade";
	
	public static final String EVENT_PREFIX = "event_";
	
	public static final int STATE_ONE = 1;
	public static final int STATE_TWO = 2;
	public static final int STATE_THREE = 3;
	public static final int STATE_FOUR = 4;
	public static final int STATE_FIVE = 5;
	public static final int STATE_SIX = 6;
	public static final int STATE_SEVEN = 7;
	public static final int STATE_EIGHT = 8;
	public static final int STATE_NINE = 9;

}
