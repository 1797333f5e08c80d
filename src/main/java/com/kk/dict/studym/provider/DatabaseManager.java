/*
 * Each public method packs the caller's token, context and its own values into an Object[] and
 * hands it to request with a type code and the shared dispatcher. When dispatch runs, it unpacks
 * that array, gets the database for the request's context, lets run carry out the single SQL
 * statement for that type, and passes the outcome to deliver with the token and result.target.
 * Every method and dispatch depend on the same layout: token at params[0], context at params[1].
 */
package com.kk.dict.studym.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.kk.dict.data.DatabaseHelper;
import com.kk.dict.data.RequestCallbacks;
import com.kk.dict.studym.provider.BookTable.BookRecord;
import com.kk.dict.studym.provider.FavoriteTable.FavoriteWord;
import com.kk.dict.studym.provider.HistoryTable.HistoryWord;
import com.kk.dict.utils.ErrorHandler;

/**
 * Reads and writes the user database off the main thread; results reach the callback under the
 * token the caller gave, and a null callback gets none (the work is still done).
 */
public class DatabaseManager extends RequestCallbacks {

    /**
     * These codes pick the branch in run; any other value ends in reportUnknownType and a null
     * result.
     */
    private static final int TYPE_ADD_FAVORITE = 1;
    private static final int TYPE_DELETE_FAVORITE = 2;
    private static final int TYPE_QUERY_FAVORITE = 3;
    private static final int TYPE_SAVE_BOOK = 4;
    private static final int TYPE_ADD_HISTORY = 5;
    private static final int TYPE_UPDATE_HISTORY = 6;

    /**
     * Created lazily under the class lock by getInstance. The context given there is not kept,
     * since each request carries its own.
     */
    private static DatabaseManager instance;

    /** params: token, context, then the operation's own values. */
    private final Dispatcher dispatcher = new Dispatcher() {
        @Override
        public void dispatch(Result result) {
            // The payload is the array built by the public method, so params[0] is the boxed token
            // and params[1] the Context; changing the order in any method breaks these casts.
            Object[] params = (Object[]) result.payload;
            // The database is fetched for every request from that request's own context rather
            // than held by the manager.
            SQLiteDatabase db = DatabaseHelper.getDatabase((Context) params[1]);
            // run's return value (Boolean, FavoriteWord or null) goes to deliver under the
            // caller's token.
            deliver((Integer) params[0], result.target, run(result.type, params, db));
        }
    };

    public static synchronized DatabaseManager getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseManager();
        }
        return instance;
    }

    /** Delivers Boolean: the word was added. */
    public void addFavorite(int token, Context context, FavoriteWord word, Callback callback) {
        request(TYPE_ADD_FAVORITE, dispatcher, new Object[] { token, context, word }, callback);
    }

    /** Delivers Boolean: the word was deleted. */
    public void deleteFavorite(int token, Context context, String word, Callback callback) {
        request(TYPE_DELETE_FAVORITE, dispatcher, new Object[] { token, context, word }, callback);
    }

    /** Delivers the FavoriteWord, or null when the word is no favorite. */
    public void queryFavorite(int token, Context context, String word, Callback callback) {
        request(TYPE_QUERY_FAVORITE, dispatcher, new Object[] { token, context, word }, callback);
    }

    /** Saves the book stamped with the current time; delivers Boolean. */
    public void saveBook(int token, Context context, BookRecord record, Callback callback) {
        request(TYPE_SAVE_BOOK, dispatcher, new Object[] { token, context, record }, callback);
    }

    public void addHistory(Context context, HistoryWord word) {
        // History adds carry token 0 and a null callback, so no caller learns the result, but the
        // row is still inserted.
        request(TYPE_ADD_HISTORY, dispatcher, new Object[] { 0, context, word }, null);
    }

    /** Saves the list index and lesson line where reading stopped on the newest history row; delivers Boolean. */
    public void updateHistory(int token, Context context, int index, String line, Callback callback) {
        request(TYPE_UPDATE_HISTORY, dispatcher, new Object[] { token, context, index, line }, callback);
    }

    private static Object run(int type, Object[] params, SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        // Taken when the worker runs the request, so the stored timestamp is the time of the
        // write, not of the call.
        long now = System.currentTimeMillis();
        switch (type) {
        case TYPE_ADD_FAVORITE:
            FavoriteWord favorite = (FavoriteWord) params[2];
            values.put(FavoriteTable.WORD, favorite.word);
            values.put(FavoriteTable.PINYIN, favorite.pinyin);
            values.put(FavoriteTable.TIMESTAMP, now);
            // insert returns -1 on failure. The UNIQUE word column makes a second add of the same
            // word fail, so that add delivers false.
            return db.insert(FavoriteTable.TABLE_NAME, null, values) != -1;
        case TYPE_DELETE_FAVORITE:
            // Matches by word text; since word is unique, at most one row goes, so the result is
            // true for 1 row and false for 0.
            return db.delete(FavoriteTable.TABLE_NAME, FavoriteTable.WORD + " = ?", new String[] { (String) params[2] }) > 0;
        case TYPE_QUERY_FAVORITE:
            // Only word and pinyin are selected, in that order, so getString(0) and getString(1)
            // line up with the constructor's arguments.
            Cursor cursor = db.query(FavoriteTable.TABLE_NAME, new String[] { FavoriteTable.WORD, FavoriteTable.PINYIN },
                    FavoriteTable.WORD + " = ?", new String[] { (String) params[2] }, null, null, null);
            try {
                // An empty cursor yields null, which is how a non-favorite is told apart; finally
                // closes the cursor on both paths.
                return cursor.moveToFirst() ? new FavoriteWord(cursor.getString(0), cursor.getString(1)) : null;
            } finally {
                cursor.close();
            }
        case TYPE_SAVE_BOOK:
            BookRecord record = (BookRecord) params[2];
            // The book's own id goes to book_id; the table assigns _id itself.
            values.put(BookTable.BOOK_ID, record.id);
            values.put(BookTable.NAME, record.name);
            values.put(BookTable.COVER_URL, record.coverUrl);
            values.put(BookTable.POSITION, record.position);
            values.put(BookTable.PRESS_ID, record.pressId);
            values.put(BookTable.PRESS_NAME, record.pressName);
            values.put(BookTable.TERM, record.term);
            values.put(BookTable.GRADE, record.grade);
            values.put(BookTable.TIMESTAMP, now);
            // Nothing makes book_id unique, so each save adds a row rather than replacing one.
            return db.insert(BookTable.TABLE_NAME, null, values) != -1;
        case TYPE_ADD_HISTORY:
            HistoryWord history = (HistoryWord) params[2];
            values.put(HistoryTable.WORD, history.word);
            values.put(HistoryTable.PINYIN, history.pinyin);
            values.put(HistoryTable.TIMESTAMP, now);
            return db.insert(HistoryTable.TABLE_NAME, null, values) != -1;
        case TYPE_UPDATE_HISTORY:
            // Both values come boxed from updateHistory's array: index at params[2], line at
            // params[3].
            values.put(HistoryTable.LIST_INDEX, (Integer) params[2]);
            values.put(HistoryTable.LINE, (String) params[3]);
            // The subquery picks the row with the highest id. On an empty table MAX gives NULL,
            // which matches no row, so update returns 0 and false is delivered.
            return db.update(HistoryTable.TABLE_NAME, values, HistoryTable.ID + " = (SELECT MAX(" + HistoryTable.ID
                    + ") FROM " + HistoryTable.TABLE_NAME + ")", null) > 0;
        default:
            // An unknown type is reported, and null is delivered in place of a result.
            ErrorHandler.reportUnknownType(type);
            return null;
        }
    }
}
