package com.google.android.gms.cast;

import android.support.annotation.NonNull;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Completion handler for stopping the remote display. Success and failure both end with the same
 * final call on the service.
 */
final class zzaa implements OnCompleteListener<Void> {
    private final CastRemoteDisplayLocalService zzci;

    zzaa(CastRemoteDisplayLocalService localService) {
        this.zzci = localService;
    }

    @Override
    public final void onComplete(@NonNull Task<Void> task) {
        if (task.isSuccessful()) {
            CastRemoteDisplayLocalService.access$1600(this.zzci, "remote display stopped");
        } else {
            CastRemoteDisplayLocalService.access$1600(this.zzci, "Unable to stop the remote display, result unsuccessful");
            // The callbacks reference may be empty, so the error status is reported only when one
            // is present.
            if (this.zzci.zzbs.get() != null) {
                ((CastRemoteDisplayLocalService.Callbacks) this.zzci.zzbs.get()).onRemoteDisplaySessionError(new Status(2202));
            }
        }
        CastRemoteDisplayLocalService.access$3400(this.zzci, null);
    }
}
