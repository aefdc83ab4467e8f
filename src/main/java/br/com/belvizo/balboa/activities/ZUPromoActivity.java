/*
 * Shop variant for the language bundle: it takes the promo of the current language and reuses
 * ZUShopActivity's price loading and buying. It asks the store for one single product's price and
 * the promo's price.
 */
package br.com.belvizo.balboa.activities;

import android.os.Bundle;

import br.com.belvizo.balboa.ZUApplication;
import br.com.belvizo.balboa.models.entities.ZUCollection;
import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.models.entities.ZUPromo;
import br.com.belvizo.balboa.models.managers.ZUProductManager;

import java.util.ArrayList;

/**
 * The promo of the current language's bundle; it shares the shop's prices and purchase.
 */
public abstract class ZUPromoActivity extends ZUShopActivity {

    protected ZUPromo mPromo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, because the shop's onCreate starts loading prices, and that
        // calls productsID and languagePromo.
        mPromo = ZUProductManager.getInstance().getPromoWithLanguage(ZUApplication.mLanguage);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected ZUPromo languagePromo() {
        return mPromo;
    }

    /**
     * The language's first product that is sold alone.
     */
    @Override
    protected ZUProduct singleProduct() {
        // Collections come by their order and products in catalog order, so the first paid product
        // of the lowest-ordered collection wins.
        for (ZUCollection collection : ZUProductManager.getInstance().collectionsWithLanguage(mPromo.getLanguage())) {
            for (ZUProduct product : ZUProductManager.getInstance().productsWithCollection(collection)) {
                if (!product.isEmbedded() && !product.isFree()) return product;
            }
        }
        return null;
    }

    @Override
    protected ArrayList<String> productsID() {
        ArrayList<String> ids = new ArrayList<>();
        // Its price is the base that discountForLanguageBundle compares the promo against.
        ids.add(singleProduct().getProductID());
        ids.add(mPromo.getPromoID());
        return ids;
    }
}
