package com.kk.dict.data;

import android.content.Context;

import com.kk.dict.data.study.StudyDatabase;

/**
 * Looks a character's detail up in the study database by its code point; the callback gets its
 * StudyData.DetailInfo (id 0 when none).
 */
public class StudyQuery extends LookupQuery {

    private static StudyQuery instance;

    public static synchronized StudyQuery getInstance(Context context) {
        if (instance == null) {
            instance = new StudyQuery();
        }
        return instance;
    }

    public void query(int token, int code, long chineseId, Callback callback) {
        lookup(token, Integer.valueOf(code), chineseId, callback);
    }

    @Override
    Object find(Object key, long chineseId) {
        return StudyDatabase.getInstance().queryDetailById(((Integer) key).intValue(), chineseId);
    }
}
