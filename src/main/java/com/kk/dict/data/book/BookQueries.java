/*
 * Turns three catalog queries into lists of holder objects: presses, the books of one press, and
 * the words of one book, each sorted by its position column. Every method takes a database that is
 * already open, reads the cursor row by row in the order of its SELECT columns, and closes the
 * cursor in finally even if reading fails. Empty tables and unknown ids give empty lists.
 */
package com.kk.dict.data.book;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.kk.dict.data.Catalog.BookList.BookInfo;
import com.kk.dict.data.Catalog.GradeList.GradeItem;
import com.kk.dict.utils.Entity;

import java.util.ArrayList;
import java.util.List;

/**
 * The queries over the vocabulary database: press (id, name, position), book (id, press_id, name,
 * cover_url, position, term, grade) and word (id, book_id, position, type, word, pinyin, lesson).
 */
public class BookQueries {

    /** The presses in their order. */
    public static List<GradeItem> queryGradeItems(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT id, name FROM press ORDER BY position", null);
        // Sizing the list by the row count keeps it from growing while it is filled.
        List<GradeItem> list = new ArrayList<GradeItem>(cursor.getCount());
        try {
            while (cursor.moveToNext()) {
                GradeItem item = new GradeItem();
                item.id = cursor.getInt(0);
                item.name = cursor.getString(1);
                list.add(item);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /** The press's books in their order. */
    public static List<BookInfo> queryBooks(SQLiteDatabase db, int pressId) {
        Cursor cursor = db.rawQuery("SELECT id, name, cover_url, position, press_id, term, grade FROM book"
                + " WHERE press_id = ? ORDER BY position", new String[] { String.valueOf(pressId) });
        List<BookInfo> list = new ArrayList<BookInfo>(cursor.getCount());
        try {
            while (cursor.moveToNext()) {
                BookInfo book = new BookInfo();
                // Column indexes follow the SELECT list, not the table's own order. For example,
                // press_id is column 4 here, though it comes second in the table.
                book.id = cursor.getInt(0);
                book.name = cursor.getString(1);
                book.coverUrl = cursor.getString(2);
                book.position = cursor.getInt(3);
                book.pressId = cursor.getInt(4);
                book.term = cursor.getInt(5);
                book.grade = cursor.getInt(6);
                list.add(book);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /** The book's words in their order: title the word, subtitle its pinyin, extra its lesson. */
    public static ArrayList<Entity.BookListItemInfo> queryBookListItems(SQLiteDatabase db, int bookId) {
        Cursor cursor = db.rawQuery("SELECT id, type, word, pinyin, lesson FROM word WHERE book_id = ? ORDER BY position",
                new String[] { String.valueOf(bookId) });
        ArrayList<Entity.BookListItemInfo> list = new ArrayList<Entity.BookListItemInfo>(cursor.getCount());
        try {
            while (cursor.moveToNext()) {
                // Constructor arguments follow SELECT order: id, type, word (the title), pinyin
                // (the subtitle) and lesson.
                list.add(new Entity.BookListItemInfo(cursor.getInt(0), cursor.getInt(1), cursor.getString(2),
                        cursor.getString(3), cursor.getString(4)));
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
