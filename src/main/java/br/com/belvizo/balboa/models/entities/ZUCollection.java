/*
 * A catalog collection read from one JSON object whose collectionID, name, order and language are
 * all required; getString and getInt throw when any of them is missing. getTotalProducts asks
 * ZUProductManager, so it needs the catalog loaded.
 */
package br.com.belvizo.balboa.models.entities;

import br.com.belvizo.balboa.models.managers.ZUProductManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ZUCollection {

    private final String collectionID;
    private final String name;
    private final int order;
    private final String language;

    public ZUCollection(JSONObject json) throws JSONException {
        collectionID = json.getString("collectionID");
        name = json.getString("name");
        order = json.getInt("order");
        language = json.getString("language");
    }

    public String getCollectionID() {
        return collectionID;
    }

    public String getName() {
        return name;
    }

    public int getOrder() {
        return order;
    }

    public String getLanguage() {
        return language;
    }

    /**
     * Counts the collection's products; without includeFree, only those that are sold (neither
     * embedded nor free).
     */
    public int getTotalProducts(boolean includeFree) {
        int total = 0;
        // Each call scans the whole catalog. With includeFree false, a collection of 4 products of
        // which 1 is free counts 3.
        for (ZUProduct product : ZUProductManager.getInstance().productsWithCollection(this)) {
            if (includeFree || (!product.isEmbedded() && !product.isFree())) total++;
        }
        return total;
    }
}
