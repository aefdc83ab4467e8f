package com.google.android.gms.cast.framework;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.MediaRouteButton;
import android.view.View;

/**
 * Stand-in for the Cast framework (not served): a click on the route button lists the one cast
 * device; picking it starts a session, or ends the one in progress.
 */
public class CastButtonFactory {

    public static void setUpMediaRouteButton(final Context context, MediaRouteButton button) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final SessionManager sessionManager = CastContext.getSharedInstance(context).getSessionManager();
                final boolean connected = sessionManager.getCurrentCastSession() != null;
                String item = (connected ? "Stop casting: " : "") + CastContext.DEVICE_NAME;
                new AlertDialog.Builder(context)
                        .setItems(new String[]{item}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (connected) sessionManager.endCurrentSession(true);
                                else sessionManager.startSession();
                            }
                        })
                        .show();
            }
        });
    }
}
