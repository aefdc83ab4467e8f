package com.google.android.gms.common.api;

/**
 * Stand-in for Play services (not served): the outcome of a call.
 */
public class Status {

    public static final int SUCCESS = 0;
    public static final int FAILED = 13;

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean isSuccess() {
        return statusCode == SUCCESS;
    }
}
