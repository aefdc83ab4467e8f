package com.google.android.gms.tasks;

/**
 * Stand-in for Play services (not served): a finished asynchronous operation.
 */
public abstract class Task<T> {

    public abstract boolean isSuccessful();
}
