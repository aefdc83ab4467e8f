/*
 * Supplies the base delete-content screen with its layout, its list view, and an adapter built
 * over the products that the product manager reports as downloaded.
 */
package br.com.belvizo.ospequerruchosalmanaque;

import android.widget.ListView;

import br.com.belvizo.balboa.activities.ZUDeleteContentActivity;
import br.com.belvizo.balboa.adapters.ZUDeleteContentAdapter;
import br.com.belvizo.balboa.models.managers.ZUProductManager;
import br.com.belvizo.ospequerruchosalmanaque.adapters.DeleteListAdapter;

public class DeleteActivity extends ZUDeleteContentActivity {

	@Override
	protected ListView getListViewResourceId() {
		// Returns the ListView itself. ListView shows the attached empty view whenever the adapter
		// has no items.
		ListView listview = (ListView) findViewById(R.id.del_listview);
		listview.setEmptyView(findViewById(R.id.del_no_content));
		return listview;
	}

	@Override
	protected ZUDeleteContentAdapter getAdapter() {
		return new DeleteListAdapter(this, ZUProductManager.getInstance().downloadedProducts());
	}

	@Override
	protected int getLayoutResourceId() {
		return R.layout.activity_delete;
	}

}
