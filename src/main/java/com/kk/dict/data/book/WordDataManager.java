package com.kk.dict.data.book;

import android.database.sqlite.SQLiteDatabase;

import com.kk.dict.data.AssetDatabase;
import com.kk.dict.data.Catalog.BookList.BookInfo;
import com.kk.dict.data.Catalog.GradeList.GradeItem;
import com.kk.dict.utils.Entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Lazily opened, read-only singleton over vocabulary.db, the textbook catalog (see BookQueries).
 * Every query gives empty lists when the file is missing or cannot be opened. chineseId is not
 * filtered on.
 */
public class WordDataManager extends AssetDatabase {

    private static WordDataManager instance;

    private WordDataManager() {
        super("vocabulary.db");
    }

    public static synchronized WordDataManager getInstance() {
        if (instance == null) {
            instance = new WordDataManager();
        }
        return instance;
    }

    /** Presses with their books, as parallel lists. */
    public Entity.BookTree getBookTree(long chineseId) {
        Entity.BookTree tree = new Entity.BookTree();
        tree.grades = getGradeItems(chineseId);
        tree.bookLists = new ArrayList<List<BookInfo>>(tree.grades.size());
        SQLiteDatabase db = open();
        for (GradeItem grade : tree.grades) {
            tree.bookLists.add(BookQueries.queryBooks(db, grade.id));
        }
        return tree;
    }

    /** The presses. */
    public List<GradeItem> getGradeItems(long chineseId) {
        SQLiteDatabase db = open();
        return db == null ? new ArrayList<GradeItem>(0) : BookQueries.queryGradeItems(db);
    }

    /** The words of book listId: id, word (title), pinyin (subtitle), lesson (extra). */
    public ArrayList<Entity.BookListItemInfo> getBookListItems(long chineseId, int listId) {
        SQLiteDatabase db = open();
        return db == null ? new ArrayList<Entity.BookListItemInfo>(0) : BookQueries.queryBookListItems(db, listId);
    }
}
