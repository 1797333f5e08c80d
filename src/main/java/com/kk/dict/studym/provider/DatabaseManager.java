package com.kk.dict.studym.provider;

import android.content.Context;

import com.kk.dict.data.RequestCallbacks;
import com.kk.dict.studym.provider.BookTable.BookRecord;
import com.kk.dict.studym.provider.FavoriteTable.FavoriteWord;
import com.kk.dict.studym.provider.HistoryTable.HistoryWord;

/**
 * SKELETON (signatures agreed; the data-layer developer writes the bodies).
 * Reads and writes the user database off the main thread; results reach the callback under the
 * token the caller gave, and a null callback gets none.
 */
public class DatabaseManager extends RequestCallbacks {

    public static DatabaseManager getInstance(Context context) {
        throw new UnsupportedOperationException();
    }

    /** Delivers Boolean: the word was added. */
    public void addFavorite(int token, Context context, FavoriteWord word, Callback callback) {
    }

    /** Delivers Boolean: the word was deleted. */
    public void deleteFavorite(int token, Context context, String word, Callback callback) {
    }

    /** Delivers the FavoriteWord, or null when the word is no favorite. */
    public void queryFavorite(int token, Context context, String word, Callback callback) {
    }

    /** Saves the book stamped with the current time; delivers Boolean. */
    public void saveBook(int token, Context context, BookRecord record, Callback callback) {
    }

    public void addHistory(Context context, HistoryWord word) {
    }

    /** Saves the list index and lesson line where reading stopped; delivers Boolean. */
    public void updateHistory(int token, Context context, int index, String line, Callback callback) {
    }
}
