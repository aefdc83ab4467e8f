/*
 * Not generic here, unlike the Cast SDK's SessionManagerListener<T extends Session>.
 */
package com.google.android.gms.cast.framework;

/**
 * Stand-in for the Cast framework (not served).
 */
public interface SessionManagerListener {
    void onSessionStarting(Session session);

    void onSessionStarted(Session session, String sessionId);

    void onSessionStartFailed(Session session, int error);

    void onSessionEnding(Session session);

    void onSessionEnded(Session session, int error);

    void onSessionResuming(Session session, String sessionId);

    void onSessionResumed(Session session, boolean wasSuspended);

    void onSessionResumeFailed(Session session, int error);

    void onSessionSuspended(Session session, int reason);
}
