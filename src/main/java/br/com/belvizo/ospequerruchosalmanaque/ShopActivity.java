/*
 * Purchase screen for one product that offers three choices: the single video, its whole
 * collection and the language bundle promo. productsID gives the base ZUShopActivity the three
 * store IDs. When loading finishes, the prices and discount texts are filled in and faded in,
 * while onCreate separately sets the thumbnail and the upper-cased names.
 */
package br.com.belvizo.ospequerruchosalmanaque;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.belvizo.balboa.activities.ZUShopActivity;

import java.util.ArrayList;

public class ShopActivity extends ZUShopActivity {

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_shop;
    }

    @Override
    protected ArrayList<String> productsID () {

        ArrayList<String> productsID = new ArrayList<>();

        // Lists the single product, then its collection, then its promo: the same three offers
        // whose prices didFinishLoadingProducts shows.
        productsID.add(mProduct.getProductID());
        productsID.add(mProduct.collection.getCollectionID());
        productsID.add(mProduct.getPromo().getPromoID());

        return productsID;
    }

    @Override
    protected void didFinishLoadingProducts () {

        TextView buySingle = (TextView) findViewById(R.id.sh_single_button);

        TextView buyColDesc = (TextView) findViewById(R.id.sh_col_desc);
        TextView buyAllDesc = (TextView) findViewById(R.id.sh_all_desc);

        // Both descriptions share the sh_discount format, with the item count first and the
        // discount second. It is used once for the collection and once for the promo.
        buyColDesc.setText(getString(R.string.sh_discount, mProduct.getCollection().getTotalProducts(false), discountForCollection()));
        buyAllDesc.setText(getString(R.string.sh_discount, mProduct.getPromo().getTotalProducts(), discountForLanguageBundle()));

        buySingle.setText(priceSingle);

        TextView buyBundle = (TextView) findViewById(R.id.sh_col_button);
        buyBundle.setText(priceBundle);

        TextView buyAll = (TextView) findViewById(R.id.sh_all_bt);
        buyAll.setText(priceLanguageBundle);

        // Unlike PromoActivity, each fade calls start() explicitly. The animation still uses the
        // default duration.
        buySingle.animate().alpha(1.0f).start();
        buyColDesc.animate().alpha(1.0f).start();
        buyBundle.animate().alpha(1.0f).start();
        buyAllDesc.animate().alpha(1.0f).start();
        buyAll.animate().alpha(1.0f).start();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setupInterface reads mProduct, so mProduct must be set by the time this line runs.
        setupInterface();
    }

    private void setupInterface() {

        int drawableID = 0;

        // Large tablets use the sh_th_ image, and other devices reuse the hm_th_ thumbnail that
        // ProductView tiles show. If the name is not found, getIdentifier returns 0.
        if (getResources().getBoolean(R.bool.is_large_tablet))
            drawableID = getResources().getIdentifier("sh_th_" + mProduct.getAssets(), "drawable", getPackageName());
        else
            drawableID = getResources().getIdentifier("hm_th_" + mProduct.getAssets(), "drawable", getPackageName());

        ((ImageView)findViewById(R.id.sh_thumb)).setImageResource(drawableID);

        ((TextView)findViewById(R.id.sh_video_name)).setText(mProduct.getName().toUpperCase());
        ((TextView)findViewById(R.id.sh_collection_title)).setText(mProduct.getCollection().getName().toUpperCase());
    }

}
