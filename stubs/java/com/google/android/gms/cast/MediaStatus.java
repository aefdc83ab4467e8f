package com.google.android.gms.cast;

/**
 * Stand-in for the Cast SDK (not served).
 */
public class MediaStatus {
    public static final int REPEAT_MODE_REPEAT_OFF = 0;
}
