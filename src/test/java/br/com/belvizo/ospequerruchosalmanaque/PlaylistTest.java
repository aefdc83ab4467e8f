/*
 * Tests PlaylistActivity and the ZUProductManager queries it depends on: which products are
 * playable, which are downloaded and so deletable, and how collections are listed per language. A
 * product counts as downloaded once a file exists at its video path, so the tests make it
 * downloaded by creating an empty file there. List contents are compared as names joined with ';'.
 */
package br.com.belvizo.ospequerruchosalmanaque;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.models.managers.ZUProductManager;
import br.com.belvizo.ospequerruchosalmanaque.videoplayer.ZUPlaylistManager;

import org.junit.Test;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlaylistTest extends AppTestBase {

    /**
     * Adds ';' after every name, so order is kept and an empty adapter gives "".
     */
    static String names(ListAdapter adapter) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) names.append(((ZUProduct) adapter.getItem(i)).getName()).append(';');
        return names.toString();
    }

    @Test
    public void playlistShowsAllPlayableOrOneCollectionAndATapPlaysFromThatRow() throws Exception {
        ZUProduct gato = product("gato");
        // Only the parent directories and an empty file are created; that is enough for gato to
        // join the playable list.
        new File(gato.getVideoPath()).getParentFile().mkdirs();
        new File(gato.getVideoPath()).createNewFile();

        PlaylistActivity activity = start(PlaylistActivity.class);
        ListView list = activity.findViewById(R.id.pl_listview);
        assertTrue(activity.findViewById(R.id.pl_btn_all).isSelected());
        // The All filter starts selected and shows six products in catalog order; pl_btn_1 narrows
        // the list to Bichos and pl_btn_5 to Cores.
        assertEquals("Cachorro;Gato;Círculo;Letra A;Número Um;Vermelho;", names(list.getAdapter()));

        activity.findViewById(R.id.pl_btn_1).performClick();
        assertTrue(activity.findViewById(R.id.pl_btn_1).isSelected());
        assertFalse(activity.findViewById(R.id.pl_btn_all).isSelected());
        assertEquals("Cachorro;Gato;", names(list.getAdapter()));
        activity.findViewById(R.id.pl_btn_5).performClick();
        assertEquals("Vermelho;", names(list.getAdapter()));

        activity.findViewById(R.id.pl_btn_1).performClick();
        // populateItems makes the ListView create its row views, so getChildAt(1) returns a row.
        shadowOf(list).populateItems();
        assertEquals("Gato", ((TextView) list.getChildAt(1).findViewById(R.id.pl_title)).getText().toString());
        // Tapping row 1 starts VideoActivity. The playlist holds both Bichos items, with gato as
        // the current product, so playback starts from the tapped row.
        shadowOf(list).performItemClick(1);
        Intent video = nextStarted(activity);
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(2, ZUPlaylistManager.getInstance().getItems().size());
        assertEquals(gato, ZUPlaylistManager.getInstance().getProduct());
    }

    @Test
    public void onlyPurchasedAndDownloadedProductsArePlayableAndOnlyDownloadsAreDeletable() throws Exception {
        // With no files created there are five playable products and no downloads; gato's file in
        // the test above raised the list to six.
        assertEquals(5, ZUProductManager.getInstance().playableProducts().size());
        assertEquals(0, ZUProductManager.getInstance().downloadedProducts().size());

        // Bought but not downloaded: not playable yet.
        ZUProductManager.getInstance().recordPurchase(P + "pato");
        // A purchase alone does not change the playable count.
        assertEquals(5, ZUProductManager.getInstance().playableProducts().size());

        // Downloaded but not bought (a bundle left behind): deletable, not playable.
        ZUProduct vaca = product("vaca");
        new File(vaca.getVideoPath()).getParentFile().mkdirs();
        // The parent directory alone does not count as a download; the file itself must exist.
        assertFalse(vaca.isDownloaded());
        new File(vaca.getVideoPath()).createNewFile();
        assertTrue(vaca.isDownloaded());
        assertFalse(ZUProductManager.getInstance().playableProducts().contains(vaca));
        assertTrue(ZUProductManager.getInstance().downloadedProducts().contains(vaca));
        // cachorro is playable yet does not count as downloaded.
        assertFalse(ZUProductManager.getInstance().downloadedProducts().contains(product("cachorro")));
    }

    @Test
    public void catalogListsTheFiveCollectionsInOrderWithTheirProductCounts() {
        // The two counts differ per collection: Bichos has 2 against 4, the rest 2 against 3. The
        // five false counts add up to 10, the same total as pato's promo.
        String[] names = {"Bichos", "Formas", "Letras", "Números", "Cores"};
        int[] paid = {2, 2, 2, 2, 2};
        int[] all = {4, 3, 3, 3, 3};
        java.util.ArrayList<br.com.belvizo.balboa.models.entities.ZUCollection> collections =
                ZUProductManager.getInstance().collectionsWithLanguage("pt");
        assertEquals(5, collections.size());
        for (int i = 0; i < 5; i++) {
            assertEquals(names[i], collections.get(i).getName());
            assertEquals(paid[i], collections.get(i).getTotalProducts(false));
            assertEquals(all[i], collections.get(i).getTotalProducts(true));
        }
        assertEquals(10, product("pato").getPromo().getTotalProducts());
        // Collections are filtered by language, and none exist for "en".
        assertEquals(0, ZUProductManager.getInstance().collectionsWithLanguage("en").size());
    }
}
