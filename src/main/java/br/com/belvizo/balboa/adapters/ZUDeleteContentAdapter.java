/*
 * Adapter base over a list of products, which subclasses turn into rows. The delete listener it
 * builds removes the product's folder under the bundles path, drops the product from the list and
 * refreshes the rows.
 */
package br.com.belvizo.balboa.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;

import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.models.managers.ZUDownloadManager;
import br.com.belvizo.balboa.support.ZUFileHelper;

import java.io.File;
import java.util.ArrayList;

/**
 * Rows of downloaded products; each row's delete removes the product's bundle and the row.
 */
public abstract class ZUDeleteContentAdapter extends BaseAdapter {

    protected Context context;
    protected LayoutInflater inflater;
    private final ArrayList<ZUProduct> products;

    public ZUDeleteContentAdapter(Context context, ArrayList<ZUProduct> products) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // The list is kept as passed in, so deletions also change the caller's list.
        this.products = products;
    }

    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public Object getItem(int i) {
        return products.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Row IDs are positions, so they shift after a deletion.
        return i;
    }

    protected View.OnClickListener deleteContentListener(final ZUProduct product) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the bundle folder is removed; the product stays in the catalog, and
                // isDownloaded turns false.
                ZUDownloadManager.deleteRecursive(new File(ZUFileHelper.getBlundesPath(), product.getBundle()));
                products.remove(product);
                notifyDataSetChanged();
            }
        };
    }
}
