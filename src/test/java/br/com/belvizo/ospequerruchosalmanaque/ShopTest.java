/*
 * Tests buying: ShopActivity opened from a locked tile, PromoActivity, and the restore button in
 * OptionsActivity. The store's ownership is set with storeOwns. A buy click completes only when
 * the store already owns the ID. Otherwise a toast shows sh_unpaid and the screen stays open. A
 * recorded ID unlocks one product, one collection or the whole language bundle.
 */
package br.com.belvizo.ospequerruchosalmanaque;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import br.com.belvizo.balboa.models.managers.ZUProductManager;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ShopTest extends AppTestBase {

    /**
     * ID of the first collection, Bichos; ALL is the language bundle.
     */
    static final String BICHOS = P + "collection.1";
    static final String ALL = "br.com.belvizo.ospequerruchosalmanaque.pt";

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Skips any other started intents, such as the promo, until the ShopActivity one. When nothing
     * more was started, intent becomes null and the loop condition throws NullPointerException.
     */
    ShopActivity openShopFromTile(ActivityController<MainActivity> main, String name) throws Exception {
        MainScreenTest.tile(main.get(), name).findViewById(R.id.hm_thumb).performClick();
        Intent intent;
        do {
            intent = nextStarted(main.get());
        } while (!intent.getComponent().getClassName().equals(ShopActivity.class.getName()));
        // The main screen is paused while the shop is on top, so a later resume lets it refresh
        // its tiles.
        main.pause();
        ShopActivity shop = open(ShopActivity.class, intent).get();
        // Store prices fill in asynchronously; the bundle button's text being non-empty shows they
        // have arrived.
        waitFor(() -> text(shop, R.id.sh_all_bt).length() > 0);
        return shop;
    }

    @Test
    public void shopShowsTheProductAndTheStorePricesWithTheBundlesDiscounts() throws Exception {
        ShopActivity shop = openShopFromTile(open(MainActivity.class, null), "pato");
        assertEquals("PATO", text(shop, R.id.sh_video_name));
        assertEquals("BICHOS", text(shop, R.id.sh_collection_title));
        assertEquals("R$ 4,99", text(shop, R.id.sh_single_button));
        assertEquals("R$ 7,99", text(shop, R.id.sh_col_button));
        assertEquals("R$ 29,99", text(shop, R.id.sh_all_bt));
        // 7.99 against 2 x 4.99 saves 20%; 29.99 against 10 x 4.99 saves 40%.
        assertEquals(shop.getString(R.string.sh_discount, 2, 20), text(shop, R.id.sh_col_desc));
        assertEquals(shop.getString(R.string.sh_discount, 10, 40), text(shop, R.id.sh_all_desc));
        VideoTestBase.advance(1000);
        // After 1000 the single-video button is at full alpha.
        assertEquals(1.0f, shop.findViewById(R.id.sh_single_button).getAlpha(), 0);
    }

    @Test
    public void unpaidPurchasesLeaveEverythingLockedAndTheShopOpen() throws Exception {
        ShopActivity shop = openShopFromTile(open(MainActivity.class, null), "pato");
        for (int id : new int[]{R.id.sh_single_button, R.id.sh_col_button, R.id.sh_all_bt}) {
            // Resetting before each click makes the latest toast come from that click.
            ShadowToast.reset();
            shop.findViewById(id).performClick();
            assertEquals(shop.getString(R.string.sh_unpaid), ShadowToast.getTextOfLatestToast());
            assertFalse(shop.isFinishing());
        }
        // Neither pato nor vaca, from the same collection, was recorded.
        assertFalse(product("pato").isPurchased());
        assertFalse(product("vaca").isPurchased());
    }

    @Test
    public void anOwnedCollectionIsRecordedAndItsTilesUnlockBackOnTheMainScreen() throws Exception {
        ActivityController<MainActivity> main = open(MainActivity.class, null);
        ShopActivity shop = openShopFromTile(main, "pato");
        // With the collection owned, its button finishes the shop. Resuming the main screen
        // unlocks pato, which now shows the downloading mark. vaca from the same collection is
        // purchased too, but quadrado from another collection is not.
        storeOwns(BICHOS);
        shop.findViewById(R.id.sh_col_button).performClick();
        assertTrue(shop.isFinishing());
        main.resume();
        View pato = MainScreenTest.tile(main.get(), "pato");
        assertEquals(View.INVISIBLE, pato.findViewById(R.id.hm_lock).getVisibility());
        assertEquals(View.VISIBLE, pato.findViewById(R.id.hm_downloading).getVisibility());
        assertTrue(product("vaca").isPurchased());
        assertFalse(product("quadrado").isPurchased());
    }

    @Test
    public void eachOwnedIdUnlocksItsProductItsCollectionOrTheWholeLanguage() {
        // cachorro and gato are purchased from the start, while pato is not.
        assertTrue(product("cachorro").isPurchased());
        assertTrue(product("gato").isPurchased());
        assertFalse(product("pato").isPurchased());

        ZUProductManager.getInstance().recordPurchase(P + "pato");
        assertTrue(product("pato").isPurchased());
        assertFalse(product("vaca").isPurchased());

        // Collection 3 unlocks quadrado and triangulo but not azul.
        ZUProductManager.getInstance().recordPurchase(P + "collection.3");
        assertTrue(product("quadrado").isPurchased());
        assertTrue(product("triangulo").isPurchased());
        assertFalse(product("azul").isPurchased());

        ZUProductManager.getInstance().recordPurchase(ALL);
        assertTrue(product("azul").isPurchased());
        assertTrue(product("numero_tres").isPurchased());
    }

    @Test
    public void promoShowsItsDiscountTextAndPriceAndBuysTheLanguageBundle() throws Exception {
        PromoActivity promo = start(PromoActivity.class);
        waitFor(() -> text(promo, R.id.pr_bt).length() > 0);
        // The promo shows the same 40% as the shop's bundle, for ten products at the same R$
        // 29,99.
        assertEquals("40", text(promo, R.id.pr_discount));
        assertEquals(promo.getString(R.string.pr_discount_bottom, 10, 40), text(promo, R.id.pr_desc));
        assertEquals("R$ 29,99", text(promo, R.id.pr_bt));

        promo.findViewById(R.id.pr_bt).performClick();
        assertEquals(promo.getString(R.string.sh_unpaid), ShadowToast.getTextOfLatestToast());
        assertFalse(promo.isFinishing());

        // Once the store owns the bundle, the same button finishes the promo and unlocks a product
        // such as amarelo.
        storeOwns(ALL);
        promo.findViewById(R.id.pr_bt).performClick();
        assertTrue(promo.isFinishing());
        assertTrue(product("amarelo").isPurchased());
    }

    @Test
    public void restoreRecordsWhatTheStoreOwnsAndSaysWhatItFound() {
        OptionsActivity options = start(OptionsActivity.class);
        options.findViewById(R.id.op_restore).performClick();
        // With nothing owned, restore reports that nothing was restored.
        assertEquals(options.getString(R.string.op_nothing_restored), ShadowToast.getTextOfLatestToast());

        // Only the single owned product is counted and recorded; amarelo stays locked.
        storeOwns(P + "azul");
        options.findViewById(R.id.op_restore).performClick();
        assertEquals(options.getString(R.string.op_restored, 1), ShadowToast.getTextOfLatestToast());
        assertTrue(product("azul").isPurchased());
        assertFalse(product("amarelo").isPurchased());
    }
}
