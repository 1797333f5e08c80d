package com.kk.dict.data;

import android.content.Context;

import com.kk.dict.data.zidian.ZidianDatabase;

/**
 * Looks a character up in the zidian database by its code point, off the main thread; the
 * callback gets its WordInfo (id 0 when not found) under the caller's token.
 */
public class ZidianQuery extends RequestCallbacks implements RequestCallbacks.Dispatcher {

    private static ZidianQuery instance;

    public static synchronized ZidianQuery getInstance(Context context) {
        if (instance == null) {
            instance = new ZidianQuery();
        }
        return instance;
    }

    public void query(int token, int code, long chineseId, Callback callback) {
        request(token, this, new long[] { code, chineseId }, callback);
    }

    @Override
    public void dispatch(Result result) {
        long[] params = (long[]) result.payload;
        deliver(result.type, result.target, ZidianDatabase.getInstance().queryWordById((int) params[0], params[1]));
    }
}
