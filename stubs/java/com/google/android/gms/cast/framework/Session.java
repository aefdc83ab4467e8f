package com.google.android.gms.cast.framework;

/**
 * Stand-in for the Cast framework (not served): a session with the cast device.
 */
public class Session {

    boolean connected;

    public boolean isConnected() {
        return connected;
    }
}
