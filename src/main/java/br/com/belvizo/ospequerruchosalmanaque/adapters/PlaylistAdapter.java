/*
 * Serves a list of products to a list view, drawing each row with a named thumbnail, the product
 * name and a background that alternates by position. The list passed in is kept by reference, not
 * copied.
 */
package br.com.belvizo.ospequerruchosalmanaque.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.ospequerruchosalmanaque.R;

import java.util.ArrayList;

public class PlaylistAdapter extends BaseAdapter {

	private ArrayList<ZUProduct> playable;

	public PlaylistAdapter(Context context, ArrayList<ZUProduct> products) {
		this.playable = products;
	}

	@Override
	public int getCount() {
		return playable.size();
	}

	@Override
	public Object getItem(int i) {
		return playable.get(i);
	}

	@Override
	public long getItemId(int i) {
		// Item ids are just positions, so an id follows the slot rather than the product when the
		// list is reordered.
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		ZUProduct product = (ZUProduct) getItem(i);
        Context context = viewGroup.getContext();
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.row_playlist, null);
        }
        ImageView img = (ImageView) view.findViewById(R.id.pl_thumb);
        // The thumbnail name is pl_th_ plus the asset key, or hm_th_ plus the key on large
        // tablets; a missing drawable yields id 0 from getIdentifier.
        String imgName = "pl_th_" + product.getAssets();
        if (context.getResources().getBoolean(R.bool.is_large_tablet)) {
            imgName = "hm_th_" + product.getAssets();
        }
        int resId = context.getResources().getIdentifier(imgName, "drawable", context.getPackageName());
        img.setImageResource(resId);
        TextView txt = (TextView) view.findViewById(R.id.pl_title);
        txt.setText(product.getName());
		// Colours alternate by position: position 0 uses pl_row1, position 1 uses pl_row2, and so
		// on.
		if (i%2 == 0) {
			view.setBackgroundResource(R.color.pl_row1);
		} else {
			view.setBackgroundResource(R.color.pl_row2);
		}
		return view;
	}

}
