/*
 * Tests MainActivity's home screen and OptionsActivity under several screen qualifiers. The checks
 * cover the collection selector, the product tiles with their lock and download marks, the screens
 * the buttons open, the cross-app fragment and the promo. Tiles are found by walking the view tree
 * under the horizontal scroll. Started intents are read one by one through nextStarted, so a test
 * that does not check the promo consumes its intent first. The default configuration gives the
 * phone layout with a single selected-collection button. The sw800dp configuration gives tabs and
 * a grid of rows.
 */
package br.com.belvizo.ospequerruchosalmanaque;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.belvizo.balboa.activities.ZUMainActivity;
import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.ospequerruchosalmanaque.Fragments.CrossAppFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends AppTestBase {

    /**
     * Depth-first, in layout order, which the tests rely on when they take get(0). The search does
     * not go inside a ProductView, so tiles nested in another tile would not be counted.
     */
    static ArrayList<ProductView> tiles(View view) {
        ArrayList<ProductView> found = new ArrayList<>();
        if (view instanceof ProductView) found.add((ProductView) view);
        else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) found.addAll(tiles(((ViewGroup) view).getChildAt(i)));
        }
        return found;
    }

    /**
     * Matches on the product ID P + name. If no tile matches, it throws AssertionError carrying
     * that name, so the failure says which tile is missing.
     */
    static ProductView tile(MainActivity activity, String name) {
        for (ProductView tile : tiles(activity.findViewById(R.id.hm_horizontal_scroll))) {
            if (tile.getProduct().getProductID().equals(P + name)) return tile;
        }
        throw new AssertionError("no tile " + name);
    }

    @Test
    public void phoneShowsTheActiveCollectionAndSwitchesItInTheBox() {
        MainActivity activity = start(MainActivity.class);
        // The first collection, BICHOS, has four tiles on the phone, and the per-collection tab
        // buttons are hidden.
        assertEquals(4, tiles(activity.findViewById(R.id.hm_horizontal_scroll)).size());
        TextView selected = activity.findViewById(R.id.hm_bt_selected);
        assertEquals("BICHOS", selected.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.hm_bt_1).getVisibility());

        // Opening the selector shows black_view. Back then closes the selector without finishing
        // the activity.
        selected.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.black_view).getVisibility());
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(View.GONE, activity.findViewById(R.id.black_view).getVisibility());

        selected.performClick();
        // hm_bt_5 picks the fifth collection. The box closes, the label and its colour change, and
        // its three tiles start with vermelho.
        activity.findViewById(R.id.hm_bt_5).performClick();
        assertEquals("CORES", selected.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.black_view).getVisibility());
        ArrayList<ProductView> cores = tiles(activity.findViewById(R.id.hm_horizontal_scroll));
        assertEquals(3, cores.size());
        assertEquals(P + "vermelho", cores.get(0).getProduct().getProductID());
        assertEquals(activity.getResources().getColor(R.color.hm_col_5_smartphone), selected.getCurrentTextColor());
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void largeTabletShowsTabsAndTwoLinesOfTiles() {
        MainActivity activity = start(MainActivity.class);
        // The first tab starts selected, and the labels of unselected tabs are INVISIBLE, keeping
        // their space.
        assertTrue(activity.findViewById(R.id.hm_bt_1).isSelected());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.hm_txt_2).getVisibility());

        HorizontalScrollView scroll = activity.findViewById(R.id.hm_horizontal_scroll);
        // The scroll holds a vertical LinearLayout with two rows; the first row has two tiles.
        LinearLayout grid = (LinearLayout) scroll.getChildAt(0);
        assertEquals(LinearLayout.VERTICAL, grid.getOrientation());
        assertEquals(2, grid.getChildCount());
        assertEquals(2, ((ViewGroup) grid.getChildAt(0)).getChildCount());

        // Selecting tab 3 moves the selection and shows its label; its first tile is letra_a.
        activity.findViewById(R.id.hm_bt_3).performClick();
        assertTrue(activity.findViewById(R.id.hm_bt_3).isSelected());
        assertFalse(activity.findViewById(R.id.hm_bt_1).isSelected());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.hm_txt_3).getVisibility());
        assertEquals(P + "letra_a", tiles(scroll).get(0).getProduct().getProductID());
    }

    @Test
    public void tilesShowLockOrDownloadAndOpenShopOrVideo() {
        MainActivity activity = start(MainActivity.class);
        // Consumes the promo's intent so that the next read gets the intent of the tile tap.
        nextStarted(activity); // the promo

        // pato is locked; gato is unlocked but shows the downloading mark; cachorro shows neither
        // mark.
        ProductView pato = tile(activity, "pato");
        assertEquals(View.VISIBLE, pato.findViewById(R.id.hm_lock).getVisibility());
        ProductView gato = tile(activity, "gato");
        assertEquals(View.INVISIBLE, gato.findViewById(R.id.hm_lock).getVisibility());
        assertEquals(View.VISIBLE, gato.findViewById(R.id.hm_downloading).getVisibility());
        ProductView cachorro = tile(activity, "cachorro");
        assertEquals(View.INVISIBLE, cachorro.findViewById(R.id.hm_downloading).getVisibility());
        TextView name = cachorro.findViewById(R.id.hm_title);
        assertEquals("Cachorro", name.getText().toString());
        assertEquals(activity.getResources().getColor(R.color.hm_col_1), name.getCurrentTextColor());

        // A locked tile opens ShopActivity with the product ID as an extra, and an unlocked tile
        // with a video opens VideoActivity.
        pato.findViewById(R.id.hm_thumb).performClick();
        Intent shop = nextStarted(activity);
        assertEquals(ShopActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals(P + "pato", shop.getStringExtra(ZUMainActivity.EXTRA_PRODUCT_ID));

        cachorro.findViewById(R.id.hm_thumb).performClick();
        assertEquals(VideoActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void crossAppOpensTheInstalledAppOrSlidesInItsStoreLink() {
        MainActivity activity = start(MainActivity.class);
        nextStarted(activity);
        // Fragment transactions commit later on the main looper, so each click that adds or
        // removes the fragment is followed by idle before the check.
        activity.findViewById(R.id.hm_btn_crossapp).performClick();
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frag_crossapp) instanceof CrossAppFragment);
        activity.findViewById(R.id.cr_download).performClick();
        Intent store = nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(activity.getString(R.string.link_cross_app), store.getDataString());
        activity.findViewById(R.id.cr_close).performClick();
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.frag_crossapp));

        activity.findViewById(R.id.hm_btn_crossapp).performClick();
        idle();
        // Back removes the cross-app fragment as well.
        activity.onBackPressed();
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.frag_crossapp));

        // Once the other package is installed, the options button launches that app's MainActivity
        // instead of opening the store link.
        PackageInfo info = new PackageInfo();
        info.packageName = "br.com.belvizo.pequerruchosandroid";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        OptionsActivity options = start(OptionsActivity.class);
        options.findViewById(R.id.op_crossapp).performClick();
        Intent app = nextStarted(options);
        assertEquals("br.com.belvizo.pequerruchosandroid.MainActivity", app.getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "sw600dp-w1024dp-h600dp-land")
    public void tabletCrossAppDimsTheBackgroundAndItsBackgroundCloses() {
        // On a sw600dp tablet, isFragmentOn tracks the fragment, and a click on its background
        // cr_bg removes it.
        OptionsActivity activity = start(OptionsActivity.class);
        activity.findViewById(R.id.op_crossapp).performClick();
        idle();
        assertTrue(activity.isFragmentOn);
        activity.findViewById(R.id.cr_bg).performClick();
        idle();
        assertFalse(activity.isFragmentOn);
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.frag_crossapp));
    }

    @Test
    public void mainButtonsOpenPlaylistOptionsAndTheMakersPageAndThePromoShowsOncePerStart() {
        MainActivity activity = start(MainActivity.class);
        assertEquals(PromoActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        activity.findViewById(R.id.hm_playlist).performClick();
        assertEquals(PlaylistActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        activity.findViewById(R.id.hm_options).performClick();
        assertEquals(OptionsActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        activity.findViewById(R.id.hm_moreapps).performClick();
        assertEquals(activity.getString(R.string.link_more_apps), nextStarted(activity).getDataString());

        // A second MainActivity started in the same test starts nothing, so the promo is not shown
        // again with each new instance.
        MainActivity again = start(MainActivity.class);
        assertNull(nextStarted(again));
    }

    @Test
    public void promoIsNotShownWhenTheLanguageBundleIsOwned() {
        // Records as a purchase the ID P with its last character dropped; after that, start shows
        // no promo.
        br.com.belvizo.balboa.models.managers.ZUProductManager.getInstance().recordPurchase(P.substring(0, P.length() - 1));
        MainActivity activity = start(MainActivity.class);
        assertNull(nextStarted(activity));
    }

    @Test
    public void optionsShowTheAppNameAndVersion() {
        OptionsActivity activity = start(OptionsActivity.class);
        TextView version = activity.findViewById(R.id.op_version);
        // The version label starts with the app name and ends with 1.0.
        assertTrue(version.getText().toString().startsWith(activity.getString(R.string.app_name)));
        assertTrue(version.getText().toString().endsWith("1.0"));
        activity.findViewById(R.id.op_delete).performClick();
        assertEquals(DeleteActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }
}
