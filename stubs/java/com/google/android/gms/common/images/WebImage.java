package com.google.android.gms.common.images;

import android.net.Uri;

/**
 * Stand-in for Play services (not served): an image at a URL.
 */
public class WebImage {

    private final Uri url;

    public WebImage(Uri url) {
        this.url = url;
    }
}
