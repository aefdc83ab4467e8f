package br.com.belvizo.balboa.models.entities;

import br.com.belvizo.balboa.models.managers.ZUProductManager;
import br.com.belvizo.balboa.support.ZUFileHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * A video of the catalog. Embedded products ship with the app; the others are bought and then
 * downloaded as a bundle.
 */
public class ZUProduct {

    private final String productID;
    private final String name;
    private final String bundle;
    private final String assets;
    private final boolean embedded;
    private final boolean free;
    public ZUCollection collection;
    private final ZUPromo promo;

    public ZUProduct(JSONObject json, ZUCollection collection, ZUPromo promo) throws JSONException {
        productID = json.getString("productID");
        name = json.getString("name");
        bundle = json.getString("bundle");
        assets = json.getString("assets");
        embedded = json.getBoolean("embedded");
        free = json.getBoolean("free");
        this.collection = collection;
        this.promo = promo;
    }

    public String getProductID() {
        return productID;
    }

    public String getName() {
        return name;
    }

    public String getAssets() {
        return assets;
    }

    public String getBundle() {
        return bundle;
    }

    public boolean isEmbedded() {
        return embedded;
    }

    public boolean isFree() {
        return free;
    }

    public ZUCollection getCollection() {
        return collection;
    }

    public ZUPromo getPromo() {
        return promo;
    }

    public String getVideoPath() {
        return String.format("%s/%s/%s_video.m4v", ZUFileHelper.getBlundesPath(), bundle, bundle);
    }

    /**
     * Embedded and free products are always purchased; any other is purchased when the store owns
     * its own ID, its collection's or its promo's.
     */
    public boolean isPurchased() {
        ZUProductManager manager = ZUProductManager.getInstance();
        return embedded || free || manager.isOwned(productID) || manager.isOwned(collection.getCollectionID())
                || (promo != null && manager.isOwned(promo.getPromoID()));
    }

    public boolean isDownloaded() {
        return embedded || new File(getVideoPath()).exists();
    }
}
