/*
 * Main screen base: on creation it may open the promo, at most once per app process. Between pause
 * and resume it unlocks the product tiles bought in the meantime. onPause walks the whole view
 * tree for tiles whose products are not purchased yet, and onResume asks each of them again and
 * calls onRestore on those now purchased. Other screens are opened by class name through
 * intentForScreen, and the shop receives the tapped product's ID as an extra.
 */
package br.com.belvizo.balboa.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import br.com.belvizo.balboa.R;
import br.com.belvizo.balboa.ZUApplication;
import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.models.entities.ZUPromo;
import br.com.belvizo.balboa.models.managers.ZUProductManager;
import br.com.belvizo.balboa.support.ui.ZUProductView;

import java.util.ArrayList;

/**
 * The main screen: the collections' tiles and the buttons to the other screens.
 */
public abstract class ZUMainActivity extends ZUActivity {

    /**
     * Extra key that ZUShopActivity reads to find the product to sell.
     */
    public static final String EXTRA_PRODUCT_ID = "productID";

    protected int activeCollection = 0;

    private final ArrayList<ZUProductView> lockedTiles = new ArrayList<>();

    protected abstract void loadCollection();

    public abstract void onClickCollection(View v);

    protected abstract void openVideo(ZUProduct product);

    protected abstract void openFragment(Fragment oldFragment, String tag, boolean isTablet);

    public abstract void openShopOnResume();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ZUPromo promo = ZUProductManager.getInstance().getPromoWithLanguage(ZUApplication.mLanguage);
        ZUApplication application = (ZUApplication) getApplication();
        // The flag lives on the Application object, so it survives the screen being recreated but
        // resets when the process restarts. It is set before opening, so a second onCreate does
        // not open the promo again.
        if (!application.promoShown && promo != null && !ZUProductManager.getInstance().isOwned(promo.getPromoID())) {
            application.promoShown = true;
            openPromoModal();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        lockedTiles.clear();
        // Collected at pause, so the list holds the tiles that were locked when the user left, for
        // example for the shop.
        collectLockedTiles(getWindow().getDecorView());
    }

    /**
     * Back from a purchase or a restore, the tiles whose products became purchased unlock.
     */
    @Override
    protected void onResume() {
        super.onResume();
        for (ZUProductView tile : lockedTiles) {
            if (tile.getProduct().isPurchased()) tile.onRestore();
        }
        lockedTiles.clear();
    }

    /**
     * Depth-first walk: a tile is not searched further, and any other view group is descended
     * child by child.
     */
    private void collectLockedTiles(View view) {
        if (view instanceof ZUProductView) {
            if (!((ZUProductView) view).getProduct().isPurchased()) lockedTiles.add((ZUProductView) view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectLockedTiles(group.getChildAt(i));
        }
    }

    protected void openShop(ZUProduct product) {
        startActivity(intentForScreen("ShopActivity").putExtra(EXTRA_PRODUCT_ID, product.getProductID()));
    }

    public void openPromoActivity() {
        startActivity(intentForScreen("PromoActivity"));
    }

    /**
     * The promo over the main screen, shown once per app start while the language bundle is not
     * owned.
     */
    public void openPromoModal() {
        startActivity(intentForScreen("PromoActivity"));
    }

    public void onClickPlaylist(View v) {
        startActivity(intentForScreen("PlaylistActivity"));
    }

    public void onClickOptions(View v) {
        startActivity(intentForScreen("OptionsActivity"));
    }

    public void onClickMoreApps(View v) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.link_more_apps))));
    }
}
