/*
 * Runs as a delayed check on its remote display service: it logs whether the service was started,
 * and stops the service if it was not.
 */
package com.google.android.gms.cast;

final class DelayedStartCheck implements Runnable {
    private final CastRemoteDisplayLocalService service;

    DelayedStartCheck(CastRemoteDisplayLocalService localService) {
        this.service = localService;
    }

    @Override
    public final void run() {
        CastRemoteDisplayLocalService.log(this.service, "onCreate after delay. The local service been started: " + this.service.started);
        if (!this.service.started) {
            CastRemoteDisplayLocalService.logError(this.service, "The local service has not been been started, stopping it");
            this.service.stopSelf();
        }
    }
}
