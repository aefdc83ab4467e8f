package com.google.android.gms.cast;

final class zzv implements Runnable {
    private final CastRemoteDisplayLocalService zzci;

    zzv(CastRemoteDisplayLocalService localService) {
        this.zzci = localService;
    }

    @Override
    public final void run() {
        CastRemoteDisplayLocalService.access$1600(this.zzci, new StringBuilder(59).append("onCreate after delay. The local service been started: ").append(this.zzci.zzcd).toString());
        // If the service still has not been started when this delayed check runs, it stops itself.
        if (!this.zzci.zzcd) {
            CastRemoteDisplayLocalService.access$1900(this.zzci, "The local service has not been been started, stopping it");
            this.zzci.stopSelf();
        }
    }
}
