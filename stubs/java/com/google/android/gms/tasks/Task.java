package com.google.android.gms.tasks;

/**
 * Stand-in for Play services (not served): a finished asynchronous operation.
 */
public class Task<T> {

    private final boolean successful;

    public Task(boolean successful) {
        this.successful = successful;
    }

    public boolean isSuccessful() {
        return successful;
    }
}
