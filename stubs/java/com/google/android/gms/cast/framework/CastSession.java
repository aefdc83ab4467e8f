package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;

/**
 * Stand-in for the Cast framework (not served): the session's media client plays on the device.
 */
public class CastSession extends Session {

    private final RemoteMediaClient remoteMediaClient = new RemoteMediaClient();

    public RemoteMediaClient getRemoteMediaClient() {
        return remoteMediaClient;
    }
}
