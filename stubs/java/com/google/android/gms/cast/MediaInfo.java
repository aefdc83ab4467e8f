/*
 * Content type and stream type are stored but have no getters here, unlike the Cast SDK's
 * getContentType and getStreamType.
 */
package com.google.android.gms.cast;

/**
 * Stand-in for the Cast SDK (not served): what a queue item plays.
 */
public class MediaInfo {

    public static final int STREAM_TYPE_BUFFERED = 1;

    private final String contentId;
    private String contentType;
    private int streamType;
    private MediaMetadata metadata;

    private MediaInfo(String contentId) {
        this.contentId = contentId;
    }

    public String getContentId() {
        return contentId;
    }

    public MediaMetadata getMetadata() {
        return metadata;
    }

    public static class Builder {

        private final MediaInfo mediaInfo;

        public Builder(String contentId) {
            mediaInfo = new MediaInfo(contentId);
        }

        public Builder setContentType(String contentType) {
            mediaInfo.contentType = contentType;
            return this;
        }

        public Builder setStreamType(int streamType) {
            mediaInfo.streamType = streamType;
            return this;
        }

        public Builder setMetadata(MediaMetadata metadata) {
            mediaInfo.metadata = metadata;
            return this;
        }

        public MediaInfo build() {
            return mediaInfo;
        }
    }
}
