/*
 * Sets up the Cast button on the video screen and hands the current playlist to a Cast receiver.
 * When a session starts or resumes, loadMediaChromecast builds a queue of every playlist item,
 * using URLs on the app's local server, and loads it from the playlist's current index. On the
 * first metadata update it opens the expanded controls and finishes the screen. When a session
 * ends, the user goes back to the main screen. onResume and onPause add and remove the session
 * listener and both update the activity field, so session callbacks reach the current screen only
 * while it is resumed.
 */
package br.com.belvizo.ospequerruchosalmanaque.videoplayer.chromecast;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.app.MediaRouteButton;
import android.view.View;

import br.com.belvizo.balboa.ZUApplication;
import br.com.belvizo.ospequerruchosalmanaque.videoplayer.ZUPlaylistManager;
import br.com.belvizo.ospequerruchosalmanaque.videoplayer.ZUVideoPlayerHelper;
import br.com.belvizo.balboa.addons.videoplayer.chromecast.ExpandedControlsActivity;
import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.ospequerruchosalmanaque.MainActivity;
import br.com.belvizo.ospequerruchosalmanaque.R;
import br.com.belvizo.ospequerruchosalmanaque.VideoActivity;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.images.WebImage;

import java.util.ArrayList;

/**
 * Connects the video activity to the Cast session. isCasting is static and shared, and only the
 * session callbacks, the cast state listener and loadMediaChromecast change it.
 */
public class ZUChromecastManager {
    /**
     * Set from the session manager in onResume and cleared in onPause.
     */
    protected CastSession mCastSession;
    protected final SessionManagerListener mSessionManagerListener = new SessionManagerListenerImpl();
    protected SessionManager mSessionManager;
    public static boolean isCasting = false;
    protected MediaRouteButton mMediaRouteButton;
    protected CastContext mCastContext;
    protected VideoActivity activity;
    private static CastStateListener castStateListener;

    /**
     * Only the activity assignment sits outside the try. If Cast setup throws, mSessionManager
     * stays null, and onResume and onPause swallow the NullPointerException that follows.
     */
    public ZUChromecastManager(VideoActivity activity, MediaRouteButton mediaRouteButton) {
        try {
            mMediaRouteButton = mediaRouteButton;
            mMediaRouteButton.setRemoteIndicatorDrawable(activity.getResources().getDrawable(R.drawable.chromecast_bt));
            CastButtonFactory.setUpMediaRouteButton(activity, mMediaRouteButton);
            mCastContext = CastContext.getSharedInstance(activity);
            mMediaRouteButton.setVisibility(View.VISIBLE);
            // Only the newest video screen's listener stays registered.
            if (castStateListener != null)
                mCastContext.removeCastStateListener(castStateListener);
            castStateListener = new CastStateListener() {
                @Override
                public void onCastStateChanged(int state) {
                    if (state == CastState.NO_DEVICES_AVAILABLE) {
                        mMediaRouteButton.setVisibility(View.GONE);
                    } else {
                        mMediaRouteButton.setVisibility(View.VISIBLE);
                    }
                    // This listener stays after the video screen is gone, so a session that ends
                    // on another screen clears the flag too.
                    if (state == CastState.NOT_CONNECTED || state == CastState.NO_DEVICES_AVAILABLE) {
                        isCasting = false;
                    }
                }
            };
            mCastContext.addCastStateListener(castStateListener);
            // Comes from the same shared CastContext as mCastContext.
            mSessionManager = CastContext.getSharedInstance(activity).getSessionManager();
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.activity = activity;
    }

    /**
     * With no current session, it clears the flag and returns without building or loading a queue.
     */
    public static void loadMediaChromecast(final Activity activity) {
        CastSession mSession = CastContext.getSharedInstance(activity).getSessionManager().getCurrentCastSession();
        if (mSession == null) {
            ZUChromecastManager.isCasting = false;
            return;
        }
        ArrayList<ZUProduct> mediaList = ZUPlaylistManager.getInstance().getItems();
        MediaQueueItem[] mediaQueueItems = new MediaQueueItem[mediaList.size()];
        for (int i = 0; i < mediaList.size(); i++) {
            ZUProduct product = mediaList.get(i);
            String videoUrl = "http://" + ZUApplication.getIpAddress() + ":" + ZUApplication.getIpPort() + "/video/" + product.getBundle();
            String thumbUrl = "http://" + ZUApplication.getIpAddress() + ":" + ZUApplication.getIpPort() + "/icon/" + product.getBundle();

            MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);

            movieMetadata.putString(MediaMetadata.KEY_TITLE, product.getName());
            movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, product.getCollection().getName());
            // A custom metadata key carries the product ID along with each queue item.
            movieMetadata.putString("id", product.getProductID());
            movieMetadata.addImage(new WebImage(Uri.parse(thumbUrl)));

            MediaInfo mediaInfo = new MediaInfo.Builder(videoUrl)
                    .setContentType("video/m4v")
                    .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                    .setMetadata(movieMetadata)
                    .build();
            // Each item plays automatically, starts at 0, and is preloaded 30 seconds before the
            // item ahead of it ends.
            mediaQueueItems[i] = new MediaQueueItem.Builder(mediaInfo)
                    .setAutoplay(true)
                    .setPreloadTime(30)
                    .setStartTime(0)
                    .build();
        }
        final RemoteMediaClient remoteMediaClient = mSession.getRemoteMediaClient();

        if (remoteMediaClient != null) {
            // The listener is added before queueLoad so it catches the first metadata update from
            // the loaded queue. It removes itself so that it acts only once.
            remoteMediaClient.addListener(new RemoteMediaClient.Listener() {
                @Override
                public void onStatusUpdated() {

                }

                @Override
                public void onMetadataUpdated() {
                    // Leaves the video screen for the expanded controls screen once the receiver
                    // reports metadata.
                    Intent intent = new Intent(activity, ExpandedControlsActivity.class);
                    activity.startActivity(intent);
                    remoteMediaClient.removeListener(this);
                    activity.finish();
                }

                @Override
                public void onQueueStatusUpdated() {

                }

                @Override
                public void onPreloadStatusUpdated() {

                }

                @Override
                public void onSendingRemoteMediaRequest() {

                }

                @Override
                public void onAdBreakStatusUpdated() {

                }
            });
            // The queue starts at the playlist's current index with repeat off, so the receiver
            // stops after the last item. The callback seeks to 0 without checking the result
            // status.
            remoteMediaClient.queueLoad(mediaQueueItems, ZUPlaylistManager.getInstance().getIndex(), MediaStatus.REPEAT_MODE_REPEAT_OFF, null)
                    .setResultCallback(new ResultCallback<RemoteMediaClient.MediaChannelResult>() {
                        @Override
                        public void onResult(@NonNull RemoteMediaClient.MediaChannelResult mediaChannelResult) {
                            remoteMediaClient.seek(0);
                        }
                    });
        }
    }

    /**
     * Only a NullPointerException is caught here, for example when setup failed and
     * mSessionManager is null.
     */
    public void onResume(VideoActivity activity) {
        try {
            this.activity = activity;
            mCastSession = mSessionManager.getCurrentCastSession();
            mSessionManager.addSessionManagerListener(mSessionManagerListener);
        } catch (NullPointerException e) {

        }
    }

    /**
     * Removing the listener here means session callbacks stop while the screen is not resumed.
     */
    public void onPause(VideoActivity activity) {
        try {
            this.activity = activity;
            mSessionManager.removeSessionManagerListener(mSessionManagerListener);
            mCastSession = null;
        } catch (Exception e) {

        }
    }

    /**
     * Every callback here updates isCasting. The start and resume callbacks also load the playlist
     * into the session.
     */
    private class SessionManagerListenerImpl implements SessionManagerListener {

        @Override
        public void onSessionStarting(Session session) {
            try {
                // Pauses local playback before the receiver takes over.
                ZUVideoPlayerHelper.getInstance().pauseVideo();
                isCasting = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onSessionStarted(Session session, String sessionId) {
            isCasting = true;
            loadMediaChromecast(activity);
        }

        @Override
        public void onSessionStartFailed(Session session, int error) {
            isCasting = false;
        }

        @Override
        public void onSessionEnding(Session session) {
            isCasting = false;
            Intent intent = new Intent(activity, MainActivity.class);
            // CLEAR_TOP brings an existing MainActivity to the front and closes the screens above
            // it, including the video screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }

        @Override
        public void onSessionResumed(Session session, boolean wasSuspended) {
            isCasting = true;
            loadMediaChromecast(activity);
        }

        @Override
        public void onSessionResumeFailed(Session session, int error) {
            isCasting = false;
        }

        @Override
        public void onSessionSuspended(Session session, int reason) {
            isCasting = false;
        }

        @Override
        public void onSessionEnded(Session session, int error) {
            isCasting = false;
        }

        @Override
        public void onSessionResuming(Session session, String sessionId) {
            // While a session is resuming, casting counts only if the session is already
            // connected.
            isCasting = session.isConnected();
        }
    }

}
