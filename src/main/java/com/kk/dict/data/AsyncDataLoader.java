/*
 * Runs word-data lookups as asynchronous requests through a single shared instance. Each public
 * load method packs its arguments into an Object array and tags it with a type code before passing
 * it to RequestCallbacks.request along with the callback. ResultDispatcher later receives the
 * Result, uses the type to choose an unpacker, and queries WordDataManager. It then hands the id,
 * target and data to the matching deliver method. The packing order in the load methods and the
 * index casts in the dispatch methods must stay in step.
 */
package com.kk.dict.data;

import android.content.Context;

import com.kk.dict.data.Catalog.GradeList.GradeItem;
import com.kk.dict.data.book.WordDataManager;
import com.kk.dict.utils.Entity;
import com.kk.dict.utils.ErrorHandler;

import java.util.ArrayList;
import java.util.List;

public class AsyncDataLoader extends RequestCallbacks {

    /**
     * These codes are the only link between a load method and its dispatch case, so adding a
     * request kind needs both a new constant and a new case.
     */
    private static final int TYPE_ENTITY = 1;
    private static final int TYPE_BOOK_LIST = 2;
    private static final int TYPE_WORD_LIST = 3;

    private static AsyncDataLoader instance;
    private ResultDispatcher dispatcher;

    // ///////////////////////////////////////////////////////////////////////
    // Public static methods
    // ///////////////////////////////////////////////////////////////////////

    public static AsyncDataLoader getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new AsyncDataLoader(context);
        }
        return instance;
    }

    // ///////////////////////////////////////////////////////////////////////
    // Public methods
    // ///////////////////////////////////////////////////////////////////////

    public void loadEntity(final int id, long chineseId, final Callback callback)
    {
        // A null callback means nothing is queued, and no result is ever delivered for that call.
        if (callback != null)
        {
            // chineseId is a long, so it autoboxes to Long, which is what dispatchEntity casts
            // index 1 to. Passing an int-typed value here would box to Integer and make that cast
            // throw ClassCastException.
            final Object[] params = new Object[] { id, chineseId };
            request(TYPE_ENTITY, dispatcher, params, callback);
        }
    }

    public void loadWordList(final int id, long chineseId, final Callback callback)
    {
        if (callback != null)
        {
            final Object[] params = new Object[] { id, chineseId };
            request(TYPE_WORD_LIST, dispatcher, params, callback);
        }
    }

    public void loadBookList(final int id, long chineseId, int listId, final Callback callback)
    {
        if (callback != null)
        {
            // Same layout as the other requests, plus listId at index 2, which dispatchBookList
            // reads as an Integer.
            final Object[] params = new Object[] { id, chineseId, listId };
            request(TYPE_BOOK_LIST, dispatcher, params, callback);
        }
    }

    // ///////////////////////////////////////////////////////////////////////
    // Private constructor
    // ///////////////////////////////////////////////////////////////////////

    private AsyncDataLoader(Context context)
    {
        dispatcher = new ResultDispatcher();
    }

    // ///////////////////////////////////////////////////////////////////////
    // Inner class ResultDispatcher
    // ///////////////////////////////////////////////////////////////////////

    private class ResultDispatcher implements RequestCallbacks.Dispatcher {

        @Override
        public void dispatch(Result result)
        {
            // Unrecognized type codes are only reported and never delivered, so their target
            // receives nothing.
            switch (result.type)
            {
            case TYPE_ENTITY:
                dispatchEntity(result.payload, result.target);
                break;
            case TYPE_BOOK_LIST:
                dispatchBookList(result.payload, result.target);
                break;
            case TYPE_WORD_LIST:
                dispatchWordList(result.payload, result.target);
                break;
            default:
                ErrorHandler.reportUnknownType(result.type);
                break;
            }
        }

        private void dispatchEntity(Object payload, Object target)
        {
            // The payload is the params array built by the load method, and result.target is
            // passed through unchanged to the deliver call.
            Object[] params = (Object[]) payload;
            int id = (Integer) params[0];
            long chineseId = (Long) params[1];

            WordDataManager dataManager = WordDataManager.getInstance();
            Entity.BookTree rootEntity = dataManager.getBookTree(chineseId);

            deliverEntity(id, target, rootEntity);
        }

        private void dispatchBookList(Object payload, Object target)
        {
            Object[] params = (Object[]) payload;
            int id = (Integer) params[0];
            long chineseId = (Long) params[1];
            // Index 2 exists only for TYPE_BOOK_LIST requests, which loadBookList builds with
            // three elements.
            int listId = (Integer) params[2];

            WordDataManager dataManager = WordDataManager.getInstance();
            ArrayList<Entity.BookListItemInfo> itemList = dataManager.getBookListItems(chineseId, listId);

            deliverBookList(id, target, itemList);
        }

        private void dispatchWordList(Object payload, Object target)
        {
            Object[] params = (Object[]) payload;
            int id = (Integer) params[0];
            long chineseId = (Long) params[1];

            WordDataManager dataManager = WordDataManager.getInstance();
            // Only chineseId selects the grade items; id is used just to tag the delivery.
            List<GradeItem> list = dataManager.getGradeItems(chineseId);

            deliverWordList(id, target, list);
        }
    }
}
