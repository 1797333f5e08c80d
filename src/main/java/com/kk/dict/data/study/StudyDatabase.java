package com.kk.dict.data.study;

/**
 * SKELETON (signatures agreed; the data-layer developer writes the bodies, shaped as CikuDatabase
 * over xiangjie_studym.db).
 */
public class StudyDatabase {

    public static StudyDatabase getInstance() {
        throw new UnsupportedOperationException();
    }

    public String getDirectory() {
        return null;
    }

    public String getFileName() {
        return null;
    }

    public boolean isInstalled() {
        return false;
    }

    public void close() {
    }

    public int getVersion() {
        return 0;
    }

    public String getTextById(int id) {
        return "";
    }

    /** The character's detail row (id is its code point), or an empty DetailInfo. */
    public StudyData.DetailInfo queryDetailById(int id, long chineseId) {
        return new StudyData.DetailInfo();
    }
}
