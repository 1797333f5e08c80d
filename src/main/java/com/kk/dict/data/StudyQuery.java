package com.kk.dict.data;

import android.content.Context;

import com.kk.dict.data.study.StudyDatabase;

/**
 * Looks a character's detail up in the study database by its code point, off the main thread;
 * the callback gets its StudyData.DetailInfo (id 0 when none) under the caller's token.
 */
public class StudyQuery extends RequestCallbacks implements RequestCallbacks.Dispatcher {

    private static StudyQuery instance;

    public static synchronized StudyQuery getInstance(Context context) {
        if (instance == null) {
            instance = new StudyQuery();
        }
        return instance;
    }

    public void query(int token, int code, long chineseId, Callback callback) {
        request(token, this, new long[] { code, chineseId }, callback);
    }

    @Override
    public void dispatch(Result result) {
        long[] params = (long[]) result.payload;
        deliver(result.type, result.target, StudyDatabase.getInstance().queryDetailById((int) params[0], params[1]));
    }
}
