package com.kk.dict.data;

/**
 * Base of the detail pages' lookups: find runs off the main thread and its answer reaches the
 * callback on the main thread under the caller's token.
 */
abstract class LookupQuery extends RequestCallbacks implements RequestCallbacks.Dispatcher {

    /** The row for the key, or an empty row (id 0) when there is none. */
    abstract Object find(Object key, long chineseId);

    void lookup(int token, Object key, long chineseId, Callback callback) {
        request(token, this, new Object[] { key, Long.valueOf(chineseId) }, callback);
    }

    @Override
    public void dispatch(Result result) {
        Object[] params = (Object[]) result.payload;
        deliver(result.type, result.target, find(params[0], ((Long) params[1]).longValue()));
    }
}
