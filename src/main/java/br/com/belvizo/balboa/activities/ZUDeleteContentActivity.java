/*
 * A list screen whose subclass supplies both the ListView and the adapter of downloaded products.
 * Creating the screen binds the two once the base class has set the layout.
 */
package br.com.belvizo.balboa.activities;

import android.os.Bundle;
import android.widget.ListView;

import br.com.belvizo.balboa.adapters.ZUDeleteContentAdapter;

/**
 * Lists the downloaded content so that it can be deleted.
 */
public abstract class ZUDeleteContentActivity extends ZUActivity {

    protected abstract ListView getListViewResourceId();

    protected abstract ZUDeleteContentAdapter getAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getListViewResourceId().setAdapter(getAdapter());
    }
}
