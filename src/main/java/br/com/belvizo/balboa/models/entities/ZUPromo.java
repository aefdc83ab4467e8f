/*
 * A promo read from JSON with a required promoID and language. Its paid product count is summed
 * over its language's collections through ZUProductManager.
 */
package br.com.belvizo.balboa.models.entities;

import br.com.belvizo.balboa.models.managers.ZUProductManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The bundle of every product of one language.
 */
public class ZUPromo {

    private final String promoID;
    private final String language;

    public ZUPromo(JSONObject json) throws JSONException {
        promoID = json.getString("promoID");
        language = json.getString("language");
    }

    public String getPromoID() {
        return promoID;
    }

    public String getLanguage() {
        return language;
    }

    /**
     * The paid products of the promo's language.
     */
    public int getTotalProducts() {
        int total = 0;
        for (ZUCollection collection : ZUProductManager.getInstance().collectionsWithLanguage(language)) {
            // Free and embedded products are left out, so collections with 3 and 2 paid products
            // give 5, the count that the language discount divides by.
            total += collection.getTotalProducts(false);
        }
        return total;
    }
}
