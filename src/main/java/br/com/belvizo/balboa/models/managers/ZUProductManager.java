/*
 * Singleton catalog: its constructor parses products.json from assets once. It builds collections
 * first, then promos, then products, because each product looks up its collection and promo by ID.
 * Queries scan these in-memory lists on every call. Ownership is kept apart from the catalog, as a
 * string set in the purchases preferences: isPurchased and the screens read it, and recordPurchase
 * adds to it.
 */
package br.com.belvizo.balboa.models.managers;

import android.content.SharedPreferences;

import br.com.belvizo.balboa.ZUApplication;
import br.com.belvizo.balboa.models.entities.ZUCollection;
import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.models.entities.ZUPromo;
import br.com.belvizo.balboa.support.ZUFileHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The catalog of assets/products.json, and the purchases recorded from the store.
 */
public class ZUProductManager {

    private static final String PURCHASES = "purchases";
    private static final String OWNED = "owned";

    /**
     * Created on the first getInstance, which the application's onCreate triggers, so the catalog
     * is loaded before any screen.
     */
    private static ZUProductManager instance;

    private final ArrayList<ZUCollection> collections = new ArrayList<>();
    private final Map<String, ZUPromo> promos = new LinkedHashMap<>();
    private final ArrayList<ZUProduct> products = new ArrayList<>();

    public static ZUProductManager getInstance() {
        if (instance == null) {
            instance = new ZUProductManager();
        }
        return instance;
    }

    private ZUProductManager() {
        try {
            JSONObject json = new JSONObject(ZUFileHelper.loadJSONFromAssets("products.json"));
            // Lookup table used only while products are read; collections keeps the file's order
            // for later queries.
            Map<String, ZUCollection> byID = new LinkedHashMap<>();
            JSONArray array = json.getJSONArray("collections");
            for (int i = 0; i < array.length(); i++) {
                ZUCollection collection = new ZUCollection(array.getJSONObject(i));
                collections.add(collection);
                byID.put(collection.getCollectionID(), collection);
            }
            array = json.getJSONArray("promos");
            for (int i = 0; i < array.length(); i++) {
                ZUPromo promo = new ZUPromo(array.getJSONObject(i));
                promos.put(promo.getPromoID(), promo);
            }
            array = json.getJSONArray("products");
            for (int i = 0; i < array.length(); i++) {
                JSONObject product = array.getJSONObject(i);
                // A product whose collectionID is unknown gets a null collection, and one whose
                // promoID matches no promo gets a null promo, which isPurchased checks for.
                products.add(new ZUProduct(product, byID.get(product.getString("collectionID")), promos.get(product.optString("promoID"))));
            }
        } catch (JSONException e) {
            // A parse error stops loading where it happened and keeps whatever was read so far,
            // possibly an empty catalog; the error is only logged.
            e.printStackTrace();
        }
    }

    /**
     * The collections of one language, by their order.
     */
    public ArrayList<ZUCollection> collectionsWithLanguage(String language) {
        ArrayList<ZUCollection> result = new ArrayList<>();
        for (ZUCollection collection : collections) {
            if (collection.getLanguage().equals(language)) result.add(collection);
        }
        Collections.sort(result, new Comparator<ZUCollection>() {
            @Override
            public int compare(ZUCollection a, ZUCollection b) {
                // Ascending order: orders 3, 1, 2 come back as 1, 2, 3. Equal orders keep the
                // file's order, since the sort is stable.
                return a.getOrder() - b.getOrder();
            }
        });
        return result;
    }

    public ArrayList<ZUProduct> productsWithCollection(String collectionID) {
        ArrayList<ZUProduct> result = new ArrayList<>();
        for (ZUProduct product : products) {
            if (product.getCollection().getCollectionID().equals(collectionID)) result.add(product);
        }
        return result;
    }

    public ArrayList<ZUProduct> productsWithCollection(ZUCollection collection) {
        return productsWithCollection(collection.getCollectionID());
    }

    /**
     * Purchased and downloaded: what the video screen can play now.
     */
    public ArrayList<ZUProduct> playableProducts() {
        ArrayList<ZUProduct> result = new ArrayList<>();
        for (ZUProduct product : products) {
            // isPurchased reads the purchases preferences for each product, so this costs
            // preference lookups for every catalog entry.
            if (product.isPurchased() && product.isDownloaded()) result.add(product);
        }
        return result;
    }

    /**
     * Downloaded bundles, the ones that can be deleted (embedded products are not).
     */
    public ArrayList<ZUProduct> downloadedProducts() {
        ArrayList<ZUProduct> result = new ArrayList<>();
        for (ZUProduct product : products) {
            if (!product.isEmbedded() && product.isDownloaded()) result.add(product);
        }
        return result;
    }

    public ZUProduct getProductWithID(String productID) {
        for (ZUProduct product : products) {
            if (product.getProductID().equals(productID)) return product;
        }
        return null;
    }

    public ZUProduct getProductWithBundle(String bundle) {
        for (ZUProduct product : products) {
            if (product.getBundle().equals(bundle)) return product;
        }
        return null;
    }

    public ZUPromo getPromoWithLanguage(String language) {
        // Promos keep the file's order, so if two promos share a language, the first one listed
        // wins.
        for (ZUPromo promo : promos.values()) {
            if (promo.getLanguage().equals(language)) return promo;
        }
        return null;
    }

    private SharedPreferences purchases() {
        return ZUApplication.getContext().getSharedPreferences(PURCHASES, 0);
    }

    public boolean isOwned(String id) {
        // The set is read afresh on each call, so a purchase recorded elsewhere shows at once; a
        // missing set means nothing is owned.
        return purchases().getStringSet(OWNED, Collections.<String>emptySet()).contains(id);
    }

    /**
     * Records an ID that the store says is owned.
     */
    public void recordPurchase(String id) {
        // Copied because the set that SharedPreferences returns must not be changed in place;
        // adding an ID that is already owned leaves the set as it was.
        Set<String> owned = new HashSet<>(purchases().getStringSet(OWNED, Collections.<String>emptySet()));
        owned.add(id);
        // commit writes to disk before returning.
        purchases().edit().putStringSet(OWNED, owned).commit();
    }
}
