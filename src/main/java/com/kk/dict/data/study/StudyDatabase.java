package com.kk.dict.data.study;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.kk.dict.data.AssetDatabase;
import com.kk.dict.data.zidian.TextQueries;

/**
 * Lazily opened, read-only singleton over xiangjie_studym.db, the characters' study notes (table
 * detail: id, the code point; content, HTML) and the text rows. chineseId is not filtered on.
 */
public class StudyDatabase extends AssetDatabase {

    private static StudyDatabase instance;

    private StudyDatabase() {
        super("xiangjie_studym.db");
    }

    public static synchronized StudyDatabase getInstance() {
        if (instance == null) {
            instance = new StudyDatabase();
        }
        return instance;
    }

    /** The page head of the font size id, or "" when the database cannot be opened. */
    public String getTextById(int id) {
        SQLiteDatabase db = open();
        return db == null ? "" : TextQueries.getTextById(db, id);
    }

    /** The character's detail row (id is its code point), or an empty DetailInfo. */
    public StudyData.DetailInfo queryDetailById(int id, long chineseId) {
        StudyData.DetailInfo info = new StudyData.DetailInfo();
        SQLiteDatabase db = open();
        if (db == null) {
            return info;
        }
        Cursor cursor = db.rawQuery("SELECT id, content FROM detail WHERE id = ?", new String[] { String.valueOf(id) });
        try {
            if (cursor.moveToFirst()) {
                info.id = cursor.getInt(0);
                info.path = cursor.getString(1);
            }
        } finally {
            cursor.close();
        }
        return info;
    }
}
