package com.google.android.gms.cast.framework;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Cast framework (not served): starts and ends the session with the one device,
 * telling the listeners as it goes.
 */
public class SessionManager {

    private final CastContext castContext;
    private final List<SessionManagerListener> listeners = new ArrayList<>();
    private CastSession currentSession;
    private int sessionCount;

    SessionManager(CastContext castContext) {
        this.castContext = castContext;
    }

    public CastSession getCurrentCastSession() {
        return currentSession;
    }

    public void addSessionManagerListener(SessionManagerListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeSessionManagerListener(SessionManagerListener listener) {
        listeners.remove(listener);
    }

    /**
     * Always succeeds, so onSessionStartFailed is never called, and the session ID is a local
     * count.
     */
    void startSession() {
        CastSession session = new CastSession();
        for (SessionManagerListener listener : new ArrayList<>(listeners)) listener.onSessionStarting(session);
        session.connected = true;
        currentSession = session;
        castContext.notifyCastState();
        String id = "session-" + (++sessionCount);
        for (SessionManagerListener listener : new ArrayList<>(listeners)) listener.onSessionStarted(session, id);
    }

    /**
     * stopCasting is ignored here; in the Cast SDK it decides whether the receiver app stops too.
     */
    public void endCurrentSession(boolean stopCasting) {
        CastSession session = currentSession;
        if (session == null) return;
        for (SessionManagerListener listener : new ArrayList<>(listeners)) listener.onSessionEnding(session);
        session.connected = false;
        currentSession = null;
        castContext.notifyCastState();
        for (SessionManagerListener listener : new ArrayList<>(listeners)) listener.onSessionEnded(session, 0);
    }
}
