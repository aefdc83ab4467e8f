package br.com.belvizo.balboa.support;

import android.util.Log;

import br.com.belvizo.balboa.models.entities.ZUProduct;

/**
 * Plain stand-in for the analytics service, which is not rebuilt here: each event is written to
 * the log.
 */
public class ZUAnalytics {

    private static final String TAG = "ZUAnalytics";

    public static void logVideoStartedWithZUVideoAsset(ZUProduct product) {
        Log.i(TAG, "video started: " + product.getProductID());
    }

    public static void logVideoEndedWithZUVideoAsset(ZUProduct product) {
        Log.i(TAG, "video ended: " + product.getProductID());
    }
}
