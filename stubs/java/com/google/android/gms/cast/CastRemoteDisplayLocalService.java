package com.google.android.gms.cast;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.google.android.gms.common.api.Status;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Stand-in for the Cast SDK's remote display service (not served), with the members that
 * RemoteDisplayStopListener and DelayedStartCheck use: the callbacks, whether the service was
 * started, its log and its stop.
 */
public abstract class CastRemoteDisplayLocalService extends Service {

    private static final String TAG = "CastRemoteDisplay";

    public interface Callbacks {
        void onRemoteDisplaySessionError(Status errorReason);
    }

    final AtomicReference<Callbacks> callbacks = new AtomicReference<>();
    boolean started;
    private Object display;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    static void log(CastRemoteDisplayLocalService service, String message) {
        Log.d(TAG, message);
    }

    static void logError(CastRemoteDisplayLocalService service, String message) {
        Log.e(TAG, message);
    }

    static void setDisplay(CastRemoteDisplayLocalService service, Object display) {
        service.display = display;
    }
}
