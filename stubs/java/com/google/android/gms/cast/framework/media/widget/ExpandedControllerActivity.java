/*
 * Shows the title of the media the current cast session plays and a button that ends the session,
 * closing itself when no media is loaded or the session ends; the real expanded controller also
 * has playback controls such as play/pause and a seek bar, which this stub lacks.
 */
package com.google.android.gms.cast.framework.media.widget;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;

/**
 * Stand-in for the Cast framework's expanded controller (not served): shows what the device plays
 * and a button that stops casting; the screen closes when the session ends.
 */
public class ExpandedControllerActivity extends Activity {

    private SessionManager sessionManager;
    private TextView title;

    private final SessionManagerListener listener = new SessionManagerListener() {
        public void onSessionStarting(Session session) { }
        public void onSessionStarted(Session session, String sessionId) { }
        public void onSessionStartFailed(Session session, int error) { }
        public void onSessionEnding(Session session) { }
        public void onSessionEnded(Session session, int error) {
            finish();
        }
        public void onSessionResuming(Session session, String sessionId) { }
        public void onSessionResumed(Session session, boolean wasSuspended) { }
        public void onSessionResumeFailed(Session session, int error) { }
        public void onSessionSuspended(Session session, int reason) { }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionManager = CastContext.getSharedInstance(this).getSessionManager();
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(0xFF263238);
        title = new TextView(this);
        title.setTextColor(0xFFFFFFFF);
        title.setTextSize(24);
        layout.addView(title);
        Button stop = new Button(this);
        stop.setText("Stop casting");
        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sessionManager.endCurrentSession(true);
            }
        });
        layout.addView(stop);
        setContentView(layout);
        CastSession session = sessionManager.getCurrentCastSession();
        MediaInfo media = session == null ? null : session.getRemoteMediaClient().getMediaInfo();
        if (media == null) {
            finish();
            return;
        }
        title.setText(media.getMetadata().getString(MediaMetadata.KEY_TITLE));
        sessionManager.addSessionManagerListener(listener);
    }

    @Override
    protected void onDestroy() {
        sessionManager.removeSessionManagerListener(listener);
        super.onDestroy();
    }
}
