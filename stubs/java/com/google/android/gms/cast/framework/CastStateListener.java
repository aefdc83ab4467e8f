package com.google.android.gms.cast.framework;

/**
 * Stand-in for the Cast framework (not served).
 */
public interface CastStateListener {
    void onCastStateChanged(int state);
}
