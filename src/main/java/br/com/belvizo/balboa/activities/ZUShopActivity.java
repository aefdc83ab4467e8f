/*
 * Shop base: onCreate looks up the product from the intent extra, sets the layout, then asks the
 * store for the prices of productsID() on a worker thread. The answer is posted back to the main
 * thread, where the price strings are filled and didFinishLoadingProducts tells the subclass. Each
 * buy button goes through purchase, which records the ID locally only when the store reports it as
 * bought.
 */
package br.com.belvizo.balboa.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import br.com.belvizo.balboa.R;
import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.models.entities.ZUPromo;
import br.com.belvizo.balboa.models.managers.ZUProductManager;
import br.com.belvizo.balboa.support.ZUUIHelper;

import com.android.vending.billing.BillingStore;

import java.util.ArrayList;
import java.util.Map;

/**
 * The shop of one product: the product alone, its collection, or every product of its language.
 * Prices come from the store; a purchase that the store owns is recorded and closes the screen.
 */
public abstract class ZUShopActivity extends ZUActivity {

    protected ZUProduct mProduct;
    protected String priceSingle;
    protected String priceBundle;
    protected String priceLanguageBundle;

    /**
     * Store prices in micros by ID, set on the main thread when the query returns. price and
     * discount read it, so they work only from didFinishLoadingProducts onward.
     */
    private Map<String, Long> priceMicros;

    protected abstract ArrayList<String> productsID();

    protected abstract void didFinishLoadingProducts();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mProduct = ZUProductManager.getInstance().getProductWithID(getIntent().getStringExtra(ZUMainActivity.EXTRA_PRODUCT_ID));
        super.onCreate(savedInstanceState);
        loadProducts();
    }

    /**
     * The bundle that holds every product of the language.
     */
    protected ZUPromo languagePromo() {
        return mProduct.getPromo();
    }

    /**
     * The product whose price the bundles' discounts are measured against.
     */
    protected ZUProduct singleProduct() {
        return mProduct;
    }

    private void loadProducts() {
        final ArrayList<String> ids = productsID();
        // The store query blocks, so it runs off the main thread; the handler brings the result
        // back to the thread that owns the views.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Map<String, Long> prices = BillingStore.getInstance().queryPriceMicros(ids);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        priceMicros = prices;
                        // Without a product extra, as in the promo screen, mProduct is null, so
                        // only the language bundle's price is filled.
                        if (mProduct != null) {
                            priceSingle = price(mProduct.getProductID());
                            priceBundle = price(mProduct.getCollection().getCollectionID());
                        }
                        priceLanguageBundle = price(languagePromo().getPromoID());
                        didFinishLoadingProducts();
                    }
                });
            }
        }).start();
    }

    private String price(String id) {
        Long micros = priceMicros.get(id);
        // An ID the store did not price gives an empty string rather than null.
        return micros == null ? "" : BillingStore.formatPrice(micros);
    }

    /**
     * Whole percent saved by the bundle against its products bought one by one at the single
     * price.
     */
    private int discount(String bundleID, int totalProducts) {
        Long bundle = priceMicros.get(bundleID);
        Long single = priceMicros.get(singleProduct().getProductID());
        // A missing price, or a bundle with no paid products, gives 0; the second case also avoids
        // dividing by zero.
        if (bundle == null || single == null || totalProducts == 0) return 0;
        // Example: a single product at 2,000,000 micros and a collection of 5 at 8,000,000 gives
        // 100 - 80 = 20. A bundle dearer than its parts gives a negative number.
        return (int) Math.round(100 - bundle * 100.0 / (single * totalProducts));
    }

    protected int discountForCollection() {
        return discount(mProduct.getCollection().getCollectionID(), mProduct.getCollection().getTotalProducts(false));
    }

    protected int discountForLanguageBundle() {
        ZUPromo promo = languagePromo();
        return discount(promo.getPromoID(), promo.getTotalProducts());
    }

    public void onClickBuySingle(View v) {
        purchase(mProduct.getProductID());
    }

    public void onClickBuyCollection(View v) {
        purchase(mProduct.getCollection().getCollectionID());
    }

    public void onClickBuyAll(View v) {
        purchase(languagePromo().getPromoID());
    }

    private void purchase(String id) {
        if (BillingStore.getInstance().purchase(id)) {
            ZUProductManager.getInstance().recordPurchase(id);
            finish();
        } else {
            ZUUIHelper.showToast(getString(R.string.sh_unpaid));
        }
    }
}
