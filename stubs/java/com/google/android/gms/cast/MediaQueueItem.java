/*
 * Autoplay, preload time and start time are stored unreadable, unlike the Cast SDK's getAutoplay,
 * getPreloadTime and getStartTime.
 */
package com.google.android.gms.cast;

/**
 * Stand-in for the Cast SDK (not served): one item of the device's queue.
 */
public class MediaQueueItem {

    private final MediaInfo media;
    private boolean autoplay;
    private double preloadTime;
    private double startTime;

    private MediaQueueItem(MediaInfo media) {
        this.media = media;
    }

    public MediaInfo getMedia() {
        return media;
    }

    public static class Builder {

        private final MediaQueueItem item;

        public Builder(MediaInfo media) {
            item = new MediaQueueItem(media);
        }

        public Builder setAutoplay(boolean autoplay) {
            item.autoplay = autoplay;
            return this;
        }

        public Builder setPreloadTime(double preloadTime) {
            item.preloadTime = preloadTime;
            return this;
        }

        public Builder setStartTime(double startTime) {
            item.startTime = startTime;
            return this;
        }

        public MediaQueueItem build() {
            return item;
        }
    }
}
