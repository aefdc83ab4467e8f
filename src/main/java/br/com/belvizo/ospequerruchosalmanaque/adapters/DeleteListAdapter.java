/*
 * Binds each product in a deletable list to a row showing its thumbnail, its name, an alternating
 * background and a delete button. The parent adapter supplies the inflater, the context and the
 * delete listener.
 */
package br.com.belvizo.ospequerruchosalmanaque.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.belvizo.balboa.adapters.ZUDeleteContentAdapter;
import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.ospequerruchosalmanaque.R;

import java.util.ArrayList;

public class DeleteListAdapter extends ZUDeleteContentAdapter{
    public DeleteListAdapter(Context context, ArrayList<ZUProduct> products){
        super(context,products);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ZUProduct product = (ZUProduct) getItem(i);
        if(view==null){
            view = inflater.inflate(R.layout.row_delete, null);
        }
        ImageView img = (ImageView) view.findViewById(R.id.del_thumb);
        // The thumbnail is a drawable looked up by name from the product's asset key, with the
        // hm_th_ prefix replacing pl_th_ on large tablets; getIdentifier returns 0 when no
        // drawable matches.
        String imgName = "pl_th_"+product.getAssets();
        if(context.getResources().getBoolean(R.bool.is_large_tablet)){
            imgName = "hm_th_"+product.getAssets();
        }
        int resId = context.getResources().getIdentifier(imgName, "drawable", context.getPackageName());
        img.setImageResource(resId);
        TextView txt = (TextView) view.findViewById(R.id.del_title);
        txt.setText(product.getName());
        // The listener is set again on every call because a recycled row may still carry the
        // listener for the product it showed before.
        view.findViewById(R.id.del_button).setOnClickListener(deleteContentListener(product));
        // Even positions get pl_row1 and odd ones pl_row2, so index 3 gets pl_row2.
        if(i%2==0){
            view.setBackgroundResource(R.color.pl_row1);
        }else{
            view.setBackgroundResource(R.color.pl_row2);
        }
        return view;
    }
}
