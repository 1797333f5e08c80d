package com.kk.dict.data;

import android.content.Context;

import com.kk.dict.data.ciku.CikuDatabase;

/**
 * Looks a word up in the ciku database by its text; the callback gets its WordInfo (id 0 when
 * not found).
 */
public class RequestManager extends LookupQuery {

    private static RequestManager instance;

    public static synchronized RequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new RequestManager();
        }
        return instance;
    }

    public void query(int token, String word, long chineseId, Callback callback) {
        lookup(token, word, chineseId, callback);
    }

    @Override
    Object find(Object key, long chineseId) {
        return CikuDatabase.getInstance().queryWordByText((String) key, chineseId);
    }
}
