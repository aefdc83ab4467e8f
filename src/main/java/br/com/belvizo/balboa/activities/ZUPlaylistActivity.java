package br.com.belvizo.balboa.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

/**
 * The playlist of playable videos; it opens with all of them.
 */
public abstract class ZUPlaylistActivity extends ZUActivity {

    protected abstract ListView getListViewResourceId();

    protected abstract void updatePlaylistData(String collectionID);

    public abstract void onClickPlaylistLanguage(View v);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        updatePlaylistData("");
    }
}
