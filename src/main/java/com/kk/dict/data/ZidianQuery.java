package com.kk.dict.data;

import android.content.Context;

import com.kk.dict.data.zidian.ZidianDatabase;

/**
 * Looks a character up in the zidian database by its code point; the callback gets its WordInfo
 * (id 0 when not found).
 */
public class ZidianQuery extends LookupQuery {

    private static ZidianQuery instance;

    public static synchronized ZidianQuery getInstance(Context context) {
        if (instance == null) {
            instance = new ZidianQuery();
        }
        return instance;
    }

    public void query(int token, int code, long chineseId, Callback callback) {
        lookup(token, Integer.valueOf(code), chineseId, callback);
    }

    @Override
    Object find(Object key, long chineseId) {
        return ZidianDatabase.getInstance().queryWordById(((Integer) key).intValue(), chineseId);
    }
}
