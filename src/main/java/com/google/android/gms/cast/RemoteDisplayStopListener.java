/*
 * Handles the end of the task that stops the remote display. Success is only logged, while failure
 * is logged and then reported as an error status to any callbacks registered on the service. In
 * both cases the service's display is cleared afterward.
 */
package com.google.android.gms.cast;

import android.support.annotation.NonNull;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

final class RemoteDisplayStopListener implements OnCompleteListener<Void> {
    private final CastRemoteDisplayLocalService service;

    RemoteDisplayStopListener(CastRemoteDisplayLocalService localService) {
        this.service = localService;
    }

    @Override
    public final void onComplete(@NonNull Task<Void> task) {
        if (task.isSuccessful()) {
            CastRemoteDisplayLocalService.log(this.service, "remote display stopped");
        } else {
            CastRemoteDisplayLocalService.log(this.service, "Unable to stop the remote display, result unsuccessful");
            // The callbacks reference holds null when none is registered, so it is checked before
            // the error is passed on.
            if (this.service.callbacks.get() != null) {
                this.service.callbacks.get().onRemoteDisplaySessionError(new Status(2202));
            }
        }
        // This runs for both outcomes, so the display is dropped even when stopping failed.
        CastRemoteDisplayLocalService.setDisplay(this.service, null);
    }
}
