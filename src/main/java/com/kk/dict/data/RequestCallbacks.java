package com.kk.dict.data;

import android.os.Handler;
import android.os.Looper;

import com.kk.dict.data.Catalog.GradeList.GradeItem;
import com.kk.dict.utils.Constants;
import com.kk.dict.utils.Entity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Base of the loaders: a request is dispatched off the main thread, and its result is handed to
 * the request's callback on the main thread, under the id the caller gave.
 */
public class RequestCallbacks {

    public interface Callback {
        void onResult(int id, Object result);
    }

    public interface Dispatcher {
        void dispatch(Result result);
    }

    /** One request: its type, its parameters and the callback that gets the answer. */
    public static class Result {
        public final int type;
        public final Object payload;
        public final Object target;

        public Result(int type, Object payload, Object target) {
            this.type = type;
            this.payload = payload;
            this.target = target;
        }
    }

    private static final ExecutorService executor = Executors.newFixedThreadPool(Constants.DEFAULT_THREAD_COUNT);

    protected void request(int type, final Dispatcher dispatcher, Object params, Callback callback) {
        final Result result = new Result(type, params, callback);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                dispatcher.dispatch(result);
            }
        });
    }

    protected void deliverEntity(int id, Object target, Entity.BookTree tree) {
        deliver(id, target, tree);
    }

    protected void deliverBookList(int id, Object target, ArrayList<Entity.BookListItemInfo> items) {
        deliver(id, target, items);
    }

    protected void deliverWordList(int id, Object target, List<GradeItem> grades) {
        deliver(id, target, grades);
    }

    /** Posts the value to the callback on the main thread; a null callback gets nothing. */
    protected void deliver(final int id, Object target, final Object value) {
        final Callback callback = (Callback) target;
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(id, value);
            }
        });
    }
}
