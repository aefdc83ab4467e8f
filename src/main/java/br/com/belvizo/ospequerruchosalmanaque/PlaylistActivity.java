/*
 * Shows playable videos in a ListView, either all playable products or those of one collection
 * picked from the footer buttons. Picking a button rebuilds the adapter for that collection.
 * Tapping a row loads the shown list into the shared playlist, starting at that row, and then
 * either sends it to an active Chromecast session or opens VideoActivity.
 */
package br.com.belvizo.ospequerruchosalmanaque;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import br.com.belvizo.balboa.activities.ZUPlaylistActivity;
import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.models.managers.ZUProductManager;
import br.com.belvizo.ospequerruchosalmanaque.adapters.PlaylistAdapter;
import br.com.belvizo.ospequerruchosalmanaque.videoplayer.ZUPlaylistManager;
import br.com.belvizo.ospequerruchosalmanaque.videoplayer.chromecast.ZUChromecastManager;

import java.util.ArrayList;

public class PlaylistActivity extends ZUPlaylistActivity {

    /**
     * Indexed by the numeric tag of a footer button. Entry 0 matches the check in getPlayables
     * that returns every playable product. The other entries are not in numeric order: tag 2 maps
     * to collection.3 and tag 5 maps to collection.2.
     */
    final String [] collectionsID = {"",
                                    "br.com.belvizo.ospequerruchosalmanaque.pt.collection.1",
                                    "br.com.belvizo.ospequerruchosalmanaque.pt.collection.3",
                                    "br.com.belvizo.ospequerruchosalmanaque.pt.collection.4",
                                    "br.com.belvizo.ospequerruchosalmanaque.pt.collection.5",
                                    "br.com.belvizo.ospequerruchosalmanaque.pt.collection.2"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.pl_btn_all).setSelected(true);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_playlist;
    }

    @Override
    protected ListView getListViewResourceId() {
        return (ListView) findViewById(R.id.pl_listview);
    }

    @Override
    protected void updatePlaylistData(String collectionID) {

        try {

            // The click listener captures this list, so a row tap refers to the list built in the
            // same call that set that listener.
            final ArrayList<ZUProduct> playableProducts = getPlayables(collectionID);

            // Cria o adapter
            final PlaylistAdapter adapter = new PlaylistAdapter(this, playableProducts);

            // Define o Adapter
            getListViewResourceId().setAdapter(adapter);
            getListViewResourceId().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick (AdapterView<?> parent, View view, int position, long id) {

                    // The click position indexes playableProducts directly. This holds because the
                    // adapter was built from the same list.
                    ZUPlaylistManager.getInstance().setItems(playableProducts, position);

                    if (ZUChromecastManager.isCasting) {

                        ZUChromecastManager.loadMediaChromecast(PlaylistActivity.this);

                    } else {

                        Intent intent = new Intent(getApplicationContext(), VideoActivity.class);
                        startActivity(intent);
                    }
                }
            });
            adapter.notifyDataSetChanged();

        } catch (Exception e) {
            // Any failure while building the list is printed and swallowed, which leaves the
            // ListView with whatever adapter it had before.
            e.printStackTrace();
        }
    }

    private ArrayList<ZUProduct> getPlayables(String collectionID) {

        ArrayList<ZUProduct> playables = new ArrayList<>();

        // Only collection results are filtered to downloaded products here. The all-products case
        // takes playableProducts() as it is, without this isDownloaded check.
        if (collectionID.equalsIgnoreCase(""))
            playables = ZUProductManager.getInstance().playableProducts();
        else {

            for (ZUProduct product: ZUProductManager.getInstance().productsWithCollection(collectionID))
                if (product.isDownloaded()) playables.add(product);
        }

        return playables;
    }

    @Override
    public void onClickPlaylistLanguage(View v) {

        // Unset all and set the selected one
        LinearLayout languageLayout = (LinearLayout) findViewById(R.id.pl_linear_footer);
        // Every footer child is cast to ImageButton, so the footer must hold only ImageButtons.
        for (int i = 0; i < languageLayout.getChildCount(); i++) ((ImageButton) languageLayout.getChildAt(i)).setSelected(false);
        v.setSelected(true);

        // Get the CollectionTag (ID) and updates the data
        final int collectionTag = Integer.parseInt(v.getTag().toString());
        // The tag must parse to an integer from 0 to 5, the range of collectionsID. Otherwise
        // parseInt or the array lookup throws.
        updatePlaylistData(collectionsID[collectionTag]);
    }
}
