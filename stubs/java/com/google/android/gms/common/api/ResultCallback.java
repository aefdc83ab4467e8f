package com.google.android.gms.common.api;

/**
 * Stand-in for Play services (not served).
 */
public interface ResultCallback<R> {
    void onResult(R result);
}
