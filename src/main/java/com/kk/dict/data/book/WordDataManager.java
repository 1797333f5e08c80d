package com.kk.dict.data.book;

import com.kk.dict.data.Catalog.GradeList.GradeItem;
import com.kk.dict.utils.Entity;

import java.util.ArrayList;
import java.util.List;

/**
 * SKELETON (signatures agreed; the data-layer developer writes the bodies, shaped as CikuDatabase
 * over vocabulary.db).
 */
public class WordDataManager {

    public static WordDataManager getInstance() {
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

    /** Presses with their books, as parallel lists. */
    public Entity.BookTree getBookTree(long chineseId) {
        return new Entity.BookTree();
    }

    /** The presses. */
    public List<GradeItem> getGradeItems(long chineseId) {
        return new ArrayList<GradeItem>();
    }

    /** The words of book listId: id, word (title), pinyin (subtitle), lesson (extra). */
    public ArrayList<Entity.BookListItemInfo> getBookListItems(long chineseId, int listId) {
        return new ArrayList<Entity.BookListItemInfo>();
    }
}
