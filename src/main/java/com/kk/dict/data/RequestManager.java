package com.kk.dict.data;

import android.content.Context;

import com.kk.dict.data.ciku.CikuDatabase;

/**
 * Looks a word up in the ciku database by its text, off the main thread; the callback gets its
 * WordInfo (id 0 when not found) under the caller's token.
 */
public class RequestManager extends RequestCallbacks implements RequestCallbacks.Dispatcher {

    private static RequestManager instance;

    public static synchronized RequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new RequestManager();
        }
        return instance;
    }

    public void query(int token, String word, long chineseId, Callback callback) {
        request(token, this, new Object[] { word, Long.valueOf(chineseId) }, callback);
    }

    @Override
    public void dispatch(Result result) {
        Object[] params = (Object[]) result.payload;
        deliver(result.type, result.target,
                CikuDatabase.getInstance().queryWordByText((String) params[0], ((Long) params[1]).longValue()));
    }
}
