package com.google.android.gms.cast.framework;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Cast framework (not served): one cast device on the network, which a call to
 * setDeviceAvailable takes away or brings back.
 */
public class CastContext {

    public static final String DEVICE_NAME = "TV";

    private static CastContext instance;

    private final SessionManager sessionManager = new SessionManager(this);
    private final List<CastStateListener> listeners = new ArrayList<>();
    private boolean deviceAvailable = true;

    /**
     * The context is ignored here; the Cast SDK uses it to read the app's cast options.
     */
    public static synchronized CastContext getSharedInstance(Context context) {
        if (instance == null) {
            instance = new CastContext();
        }
        return instance;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    public void addCastStateListener(CastStateListener listener) {
        listeners.add(listener);
    }

    public void removeCastStateListener(CastStateListener listener) {
        listeners.remove(listener);
    }

    /**
     * Never reports CONNECTING, which the Cast SDK gives while a session starts.
     */
    public int getCastState() {
        if (!deviceAvailable) return CastState.NO_DEVICES_AVAILABLE;
        CastSession session = sessionManager.getCurrentCastSession();
        return session == null ? CastState.NOT_CONNECTED : CastState.CONNECTED;
    }

    public void setDeviceAvailable(boolean available) {
        deviceAvailable = available;
        if (!available && sessionManager.getCurrentCastSession() != null) {
            sessionManager.endCurrentSession(true);
        }
        notifyCastState();
    }

    void notifyCastState() {
        int state = getCastState();
        for (CastStateListener listener : new ArrayList<>(listeners)) {
            listener.onCastStateChanged(state);
        }
    }
}
