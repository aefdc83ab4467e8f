package com.google.android.gms.common.api;

/**
 * Stand-in for Play services (not served): a result that arrives later; the callback gets it on
 * the thread that sets it, or at once when it is there already.
 */
public class PendingResult<R> {

    private R result;
    private ResultCallback<? super R> callback;

    public void setResultCallback(ResultCallback<? super R> callback) {
        this.callback = callback;
        if (result != null) callback.onResult(result);
    }

    public void setResult(R result) {
        this.result = result;
        if (callback != null) callback.onResult(result);
    }
}
