package com.google.android.gms.cast.framework.media;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Cast framework (not served): the cast device's player. A queue load makes the
 * device request the start item's URL, and the result is reported on the main thread.
 */
public class RemoteMediaClient {

    public interface Listener {
        void onStatusUpdated();

        void onMetadataUpdated();

        void onQueueStatusUpdated();

        void onPreloadStatusUpdated();

        void onSendingRemoteMediaRequest();

        void onAdBreakStatusUpdated();
    }

    public interface MediaChannelResult {
        Status getStatus();
    }

    private final List<Listener> listeners = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private MediaInfo mediaInfo;

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    /**
     * repeatMode and customData are ignored, and only the start item is fetched, over HTTP on a
     * new thread; the Cast SDK sends the whole queue to the receiver.
     */
    public PendingResult<MediaChannelResult> queueLoad(final MediaQueueItem[] items, final int startIndex, int repeatMode, JSONObject customData) {
        final PendingResult<MediaChannelResult> pending = new PendingResult<>();
        for (Listener listener : new ArrayList<>(listeners)) listener.onSendingRemoteMediaRequest();
        final MediaInfo media = items[startIndex].getMedia();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Status status = new Status(fetch(media.getContentId()));
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (status.isSuccess()) mediaInfo = media;
                        pending.setResult(result(status));
                        for (Listener listener : new ArrayList<>(listeners)) listener.onStatusUpdated();
                        if (status.isSuccess()) {
                            for (Listener listener : new ArrayList<>(listeners)) listener.onMetadataUpdated();
                        }
                    }
                });
            }
        }).start();
        return pending;
    }

    /**
     * The position is ignored and the call only checks that media is loaded; in the Cast SDK a
     * seek moves playback on the receiver.
     */
    public PendingResult<MediaChannelResult> seek(long position) {
        PendingResult<MediaChannelResult> pending = new PendingResult<>();
        pending.setResult(result(new Status(mediaInfo == null ? Status.FAILED : Status.SUCCESS)));
        return pending;
    }

    /**
     * Reads the whole answer at the URL, as the device does when it starts playing; gives the
     * status code, or FAILED when nothing answers.
     */
    private static int fetch(String address) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) return code;
            InputStream in = connection.getInputStream();
            byte[] buffer = new byte[8192];
            while (in.read(buffer) > 0) {
                // the device consumes the stream
            }
            in.close();
            return Status.SUCCESS;
        } catch (IOException e) {
            return Status.FAILED;
        }
    }

    private static MediaChannelResult result(final Status status) {
        return new MediaChannelResult() {
            @Override
            public Status getStatus() {
                return status;
            }
        };
    }
}
