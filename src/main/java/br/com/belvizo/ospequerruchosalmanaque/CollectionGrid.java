/*
 * Lays out product views either as a single horizontal row or split into a given number of inner
 * LinearLayouts stacked vertically. In the split case, the views are divided into consecutive runs
 * of equal size, and the last run may be shorter.
 */
package br.com.belvizo.ospequerruchosalmanaque;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import br.com.belvizo.balboa.support.ui.ZUProductView;

import java.util.ArrayList;

public class CollectionGrid extends LinearLayout {

	/**
	 * Private, so every instance is built with its views and group count.
	 */
	private CollectionGrid(Context context) {
		super(context);
	}
	
	public CollectionGrid(Context context, ArrayList<ZUProductView> productsViews, double numberOfColumns) {
		// null attributes and default style 0 are passed down the constructor chain.
		this(context, null, productsViews, numberOfColumns);
	}
	
	public CollectionGrid(Context context, AttributeSet attrs, ArrayList<ZUProductView> productsViews, double numberOfColumns) {
		this(context, attrs, 0, productsViews, numberOfColumns);
	}
	
	
	public CollectionGrid(Context context, AttributeSet attrs, int defStyle, ArrayList<ZUProductView> productsViews, double numberOfColumns) {
		super(context, attrs, defStyle);
		
		if (numberOfColumns == 1) 
		{
			this.setOrientation(LinearLayout.HORIZONTAL);
			this.setGravity(Gravity.CENTER_VERTICAL);
			
			for (View view : productsViews)
			{
				this.addView(view);
			}
		}
		else 
		{
			this.setOrientation(LinearLayout.VERTICAL);
			this.setGravity(Gravity.CENTER);
			
			
			// Views per group, rounded up. For example, 5 views in 2 groups gives ceil(2.5) = 3,
			// so views 0-2 go to the first group and views 3-4 to the second. With no views, split
			// is 0, but the loop below never runs, so the modulo never divides by zero.
			int split = (int) Math.ceil(((double) productsViews.size() / (double) numberOfColumns));
			
			int column = 0;
			
			ArrayList<LinearLayout> columns = new ArrayList<LinearLayout>();
			
			for (int c = 0; c < numberOfColumns; c++) 
			{
				// Inner layouts keep LinearLayout's default horizontal orientation, so each
				// group's views sit side by side.
				LinearLayout columnLayout = new LinearLayout(context);
				
				LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				
				columnLayout.setLayoutParams(params);
				
				columns.add(columnLayout); 
			}
			
			
			for (int v = 0; v < productsViews.size(); v++) 
			{
				if (v != 0)
				{
					// Moves to the next group at every multiple of split. v = 0 is excluded so the
					// first group is not skipped.
					if (v % split == 0) 
					{
						column++;
					}
				}
				
				columns.get(column).addView(productsViews.get(v));
			}
			
			// All groups are added, even empty ones.
			for (LinearLayout columnLayout : columns)
			{
				this.addView(columnLayout);
			}
		}

	}

}
