/*
 * Drives the home screen, where the selected collection index (activeCollection, from the base
 * class) picks the drawables, colors and products shown. updateResources restyles the shared
 * buttons, then either the tablet or the smartphone controls, then rebuilds the product list
 * through CollectionGrid inside a horizontal scroll view. On smartphones a menu box slides up and
 * down under animateBox, and the Back key closes it before anything else. A cross-app button
 * launches a companion package when it is installed and otherwise shows CrossAppFragment.
 */
package br.com.belvizo.ospequerruchosalmanaque;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnticipateInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.belvizo.balboa.activities.ZUMainActivity;
import br.com.belvizo.balboa.models.entities.ZUCollection;
import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.models.managers.ZUProductManager;
import br.com.belvizo.balboa.support.ui.ZUProductView;
import br.com.belvizo.balboa.support.ui.ZUTextView;
import br.com.belvizo.ospequerruchosalmanaque.Fragments.CrossAppFragment;
import br.com.belvizo.ospequerruchosalmanaque.videoplayer.ZUPlaylistManager;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends ZUMainActivity {


	/**
	 * Whether the smartphone menu box is slid up. It is read by onBackPressed and flipped only by
	 * animateBox.
	 */
	private boolean isOpen = false;
	public View fragCrossApp;
	/**
	 * Set only on tablets when the cross-app fragment is shown, and cleared on Back.
	 */
	public boolean isFragmentOn;

	/**
	 * Static, so the value outlives this activity instance; each shop or promo launch below sets
	 * it to true.
	 */
	public static boolean isComingBackFromShop = true;
	private boolean hasCrossApp;
	/**
	 * Last collection color computed by the tablet or smartphone update, reused for every text
	 * restyled in that pass.
	 */
	int txtColor;

	//resources per collection
	String[] collectionsResources;
	/**
	 * Index-aligned with collectionsResources: position i holds the view ids for collection i.
	 */
	int txtId[];
	int btnId[];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The shared language is set before setupInterface, which ends by loading the collections
		// for the same "pt" code.
		Application.mLanguage = "pt";

		setupInterface();
        checkIfHasCrossApp();
	}

    @Override
    public void onStart() {
        super.onStart();
        // Rechecked on every start, so installing or removing the companion package while this
        // activity is stopped is reflected on return.
        checkIfHasCrossApp();
		enableImmersiveMode(getWindow().getDecorView());
    }

	public void checkIfHasCrossApp() {
		PackageManager pm = getPackageManager();
		try {
			// getPackageInfo throws NameNotFoundException when the package is not installed, and
			// that exception is the only "absent" signal here.
			pm.getPackageInfo("br.com.belvizo.pequerruchosandroid", 0);
			hasCrossApp = true;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			hasCrossApp = false;
		}
	}

	private void setupInterface() {

		//define arrays for collection resources
		if (collectionsResources == null)
		{
			// activeCollection indexes all three arrays, so it must stay within 0-4 and the arrays
			// must keep the same order. The null check builds them only once.
			collectionsResources = new String[] {"_animals", "_forms", "_letters", "_numbers", "_colors", };
			txtId = new int[] { R.id.hm_txt_1, R.id.hm_txt_2, R.id.hm_txt_3, R.id.hm_txt_4, R.id.hm_txt_5 };
			btnId = new int[] {R.id.hm_bt_1, R.id.hm_bt_2, R.id.hm_bt_3, R.id.hm_bt_4, R.id.hm_bt_5};
		}

		fragCrossApp = findViewById(R.id.frag_crossapp);

		updateResources();

	}

	private void updateResources()
	{
		updateCommonResources();

		// is_tablet is a resource boolean, so the branch follows the device configuration.
		if (getResources().getBoolean(R.bool.is_tablet) == true)
		{
			updateTabletResources();
		}
		else
		{
			updateSmartphoneResources();
		}

		//load collection
		loadCollection();

	}

	private void updateCommonResources()
	{
		RelativeLayout hm_bg = (RelativeLayout) findViewById(R.id.hm_bg);
		// Drawable names are a prefix plus the collection suffix; with activeCollection 2, this
		// looks up "hm_bg_letters". getIdentifier returns 0 when no resource has that name.
		String rsc = "hm_bg" + collectionsResources[activeCollection];
		hm_bg.setBackgroundResource(getResources().getIdentifier(rsc, "drawable", getPackageName()));

		//My Playlist - Buttons
		ImageButton btn = (ImageButton) findViewById(R.id.hm_playlist);
		rsc = "hm_btn_myvideos" + collectionsResources[activeCollection];

		int ident = getResources().getIdentifier(rsc, "drawable", getPackageName());

		btn.setImageResource(ident);
		// Each button gets the shared press-scale listener, which returns false so that click
		// handling still runs.
		btn.setOnTouchListener(onTouchButtons(btn));

		//Options - Buttons
		ImageButton options = (ImageButton) findViewById(R.id.hm_options);
		rsc = "hm_btn_options" + collectionsResources[activeCollection];

		ident = getResources().getIdentifier(rsc, "drawable", getPackageName());

		options.setImageResource(ident);
		options.setOnTouchListener(onTouchButtons(options));

		//More apps - Buttons
		ImageButton moreapps = (ImageButton) findViewById(R.id.hm_moreapps);

		rsc = "hm_btn_moreapps" + collectionsResources[activeCollection];

		ident = getResources().getIdentifier(rsc, "drawable", getPackageName());

		moreapps.setImageResource(ident);
		moreapps.setOnTouchListener(onTouchButtons(moreapps));
	}

	private void updateSmartphoneResources() {

		// First Element Image
		ImageView img = (ImageView) findViewById(R.id.hm_element_1);
		String rsc = "hm_elements_1" + collectionsResources[activeCollection];
		img.setImageResource(getIdentifier(rsc));

		//arrows
		img = (ImageView) findViewById(R.id.hm_arrow_1);
		rsc = "hm_arrow" + collectionsResources[activeCollection];
		img.setImageResource(getIdentifier(rsc));

		img = (ImageView) findViewById(R.id.hm_arrow_2);
		img.setImageResource(getIdentifier(rsc));

		//Selected button
		TextView box = (TextView) findViewById(R.id.hm_bt_selected);
		rsc = "hm_btn_menu" + collectionsResources[activeCollection];
		box.setBackgroundResource(getIdentifier(rsc));

		//Select TextView color
		rsc = "hm_col_" + (activeCollection + 1) + "_smartphone";
		// Color names use a 1-based number, so activeCollection 0 reads "hm_col_1_smartphone".
		int color_ID = getResources().getIdentifier(rsc, "color", getPackageName());
		txtColor = getResources().getColor(color_ID);
		box.setTextColor(txtColor);

		//Buttons on Box
		rsc = "hm_bt" + collectionsResources[activeCollection] + "_smartphone";

		// The active collection's button is hidden and its label is copied, upper-cased, into the
		// selected box. The other buttons stay visible with the collection's color and background.
		for (int i = 0; i < btnId.length; i++)
		{
			TextView btn = (TextView) findViewById(btnId[i]);
			//if its the active collection, put the text on box
			if (i == activeCollection)
			{
				btn.setVisibility(View.GONE);
				box.setText(btn.getText().toString().toUpperCase());
			}
			else //else: show buttons and decide color and back image
			{
				btn.setVisibility(View.VISIBLE);
				btn.setTextColor(txtColor);
				btn.setBackgroundResource(getIdentifier(rsc));
			}

		}

		//Cross app resource
		rsc = "hm_col_" + (activeCollection + 1);
		// The cross-app label uses the plain "hm_col_n" color, not the smartphone variant.
		color_ID = getResources().getIdentifier(rsc, "color", getPackageName());
		ZUTextView view = (ZUTextView) findViewById(R.id.hm_btn_crossapp);
		view.setTextColor(getResources().getColor(color_ID));

	}

	private void updateTabletResources() {

		// Tablets use the plain "hm_col_n" color for everything; activeCollection 3 reads
		// "hm_col_4".
		int color_ID = getResources().getIdentifier("hm_col_" + (activeCollection + 1), "color", getPackageName());
		txtColor = getResources().getColor(color_ID);

		//Buttons
		for (int i = 0; i < txtId.length; i++)
		{
			TextView txt = (TextView) findViewById(txtId[i]);
			View btn = findViewById(btnId[i]);
			//if its active, let it visible
			if (i == activeCollection)
			{
				txt.setTextColor(txtColor);
				txt.setVisibility(View.VISIBLE);
				btn.setSelected(true);
			}
			else //else: put invisible on state disabled (slug)
			{
				// INVISIBLE rather than GONE keeps each hidden label's space, so the buttons do
				// not shift when the selection changes.
				txt.setVisibility(View.INVISIBLE);
				btn.setSelected(false);
			}
		}

		//change image title of current collection
		ImageView img = (ImageView) findViewById(R.id.hm_img_collection);
		String rsc = "hm_title" + collectionsResources[activeCollection];
		img.setImageResource(getIdentifier(rsc));

		//text of opened box
		TextView txt = (TextView) findViewById(R.id.hm_txt_playlist);
		txt.setTextColor(txtColor);

		txt = (TextView) findViewById(R.id.hm_txt_moreapps);
		txt.setTextColor(txtColor);

		txt = (TextView) findViewById(R.id.hm_txt_options);
		txt.setTextColor(txtColor);

		//set Cross app color
		ZUTextView view = (ZUTextView) findViewById(R.id.hm_btn_crossapp);
		view.setTextColor(txtColor);

	}

	@Override
	public void onClickCollection(View v)
	{
		// Each collection button's tag must be its 0-based index as text; a non-numeric tag throws
		// NumberFormatException.
		int id = Integer.parseInt(v.getTag().toString());
		activeCollection = id;

		updateResources();

		// On smartphones this toggles the box, so an open box closes after a choice. On tablets
		// animateBox changes nothing.
		animateBox();

	}

	@Override
	public void loadCollection() {

		// The returned list is indexed by activeCollection, so its order must match the resource
		// arrays.
		List<ZUCollection> collections = ZUProductManager.getInstance().collectionsWithLanguage("pt");
		//horizontal scroll view
		HorizontalScrollView scroll = (HorizontalScrollView) findViewById(R.id.hm_horizontal_scroll);
		// Scrolling to the left edge before swapping the content makes the new list start at its
		// beginning.
		scroll.fullScroll(android.widget.ScrollView.FOCUS_LEFT);
		// The old grid is removed first because HorizontalScrollView accepts only one direct
		// child.
		scroll.removeAllViews();

		ArrayList<ZUProductView> views = new ArrayList<ZUProductView>();

		//look for the products and add them to the view
		ArrayList<ZUProduct> products = ZUProductManager.getInstance().productsWithCollection(collections.get(activeCollection));
		for (ZUProduct product : products)
		{
			// New views are built on every call, since a view that already has a parent cannot be
			// added to another.
			ZUProductView productView = new ProductView(getApplicationContext(), product);

			productView.onProductClickListener = new ZUProductView.OnProductClickListener() {

				@Override
				public void openShopWithProduct(ZUProduct product) {
					openShop(product);
				}

				@Override
				public void openVideoWithProduct(ZUProduct product) {
					openVideo(product);
				}
			};

			views.add(productView);
		}

		LinearLayout collectionList = null;

		// Large tablets split the products into two stacked groups; other devices get a single
		// row.
		if (getResources().getBoolean(R.bool.is_large_tablet)) {
			collectionList = new CollectionGrid(MainActivity.this, views, 2);
		}
		else
		{
			collectionList = new CollectionGrid(MainActivity.this, views, 1);
		}

        scroll.addView(collectionList);
	}

	@Override
	protected int getLayoutResourceId() {
		return R.layout.activity_main;
	}


	public void onClickBox(View v)
	{
		animateBox();
	}

	private int getIdentifier(String resource)
	{
		return getResources().getIdentifier(resource, "drawable", getPackageName());
	}


	@Override
	protected void openFragment(Fragment oldFragment, String tag, boolean isTablet) {
	}

	@Override
	protected void openVideo(ZUProduct product) {
		// The product reaches VideoActivity only through the playlist manager singleton, because
		// the intent carries no extras, so setItems must come first.
		ZUPlaylistManager.getInstance().setItems(product);
		Intent intent = new Intent(this, VideoActivity.class);


		startActivity(intent);

	}

	public void onClickCrossApp(View v) {
		if (hasCrossApp) {
			// The explicit class name targets the companion app's MainActivity directly.
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setClassName("br.com.belvizo.pequerruchosandroid","br.com.belvizo.pequerruchosandroid.MainActivity");
			startActivity(intent);
		} else {

			// Only tablets tint the container and set isFragmentOn. On phones, Back just pops the
			// fragment through super.
			if (getResources().getBoolean(R.bool.is_tablet))
			{
				isFragmentOn = true;
				fragCrossApp.setBackgroundColor(getResources().getColor(R.color.cr_alpha_bg));
			}


			CrossAppFragment frag = new CrossAppFragment();
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			// Adding the transaction to the back stack makes Back remove the fragment instead of
			// closing the activity.
			transaction.addToBackStack("to");

			// Called before replace, since custom animations apply only to operations added after
			// them.
			transaction.setCustomAnimations(R.anim.anim_up, R.anim.anim_down, R.anim.anim_up, R.anim.anim_down);
			transaction.replace(R.id.frag_crossapp, frag);
			transaction.commit();
		}
	}

	@Override
	public void onBackPressed() {
		// An open box consumes Back: the box closes and nothing else happens.
		if (isOpen)
		{
			animateBox();
		}
		else
		{
			if (isFragmentOn)
			{
				// The tint and flag are cleared before super pops the fragment from the back
				// stack.
				fragCrossApp.setBackgroundColor(Color.TRANSPARENT);
				isFragmentOn = false;
				super.onBackPressed();
			}
			else
			{
				super.onBackPressed();
			}
		}
	}

	@SuppressLint("WrongViewCast")
	public void animateBox()
	{
		// Only smartphones have the sliding box; on tablets the method returns without changes.
		if (getResources().getBoolean(
				R.bool.is_tablet) == false) 
		{

			final View box = findViewById(R.id.hm_box);
			final View blackView = findViewById(R.id.black_view);
			View selected = findViewById(R.id.hm_bt_selected);

			if (isOpen)
			{
				box.animate().translationY(0)
				.setInterpolator(new AccelerateDecelerateInterpolator());

				// close down arrow
				findViewById(R.id.hm_arrow_1).animate().rotation(180);
				findViewById(R.id.hm_arrow_2).animate().rotation(180);

				isOpen = false;

				blackView.setClickable(false);
				blackView.setVisibility(View.GONE);

			} 
			else
			{
				// Moves the box up by its height minus the selected strip; for example, a 400 px
				// box with an 80 px strip goes to translationY -320. Both heights are 0 before the
				// first layout pass.
				box.animate().translationY(-(box.getHeight() - selected.getHeight()))
				.setInterpolator(new AccelerateDecelerateInterpolator());

				// The arrows rotate to 0 degrees while the box is open and to 180 while it is
				// closed.
				isOpen = true;

				// open up arrow
				findViewById(R.id.hm_arrow_1).animate().rotation(0);
				findViewById(R.id.hm_arrow_2).animate().rotation(0);

				// blackView is shown and clickable only while the box is open.
				blackView.setClickable(true);
				blackView.setVisibility(View.VISIBLE);
			}
		} 
	}

	private OnTouchListener onTouchButtons(View item)
	{
		final View button = item;

		return new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Both animate() calls configure the same ViewPropertyAnimator, so X and Y scale
				// together over 55 ms.
				switch (event.getAction()) {

					case MotionEvent.ACTION_DOWN:
						button.animate().scaleX(0.85f).setDuration(55).setInterpolator(new AnticipateInterpolator());
						button.animate().scaleY(0.85f).setDuration(55).setInterpolator(new AnticipateInterpolator());
						break;


					// UP and CANCEL both restore full scale, so dragging off the button does not
					// leave it shrunk.
					case MotionEvent.ACTION_UP:
						button.animate().scaleX(1.0f).setDuration(55).setInterpolator(new AnticipateInterpolator());
						button.animate().scaleY(1.0f).setDuration(55).setInterpolator(new AnticipateInterpolator());
						break;

					case MotionEvent.ACTION_CANCEL:
						button.animate().scaleX(1.0f).setDuration(55).setInterpolator(new AnticipateInterpolator());
						button.animate().scaleY(1.0f).setDuration(55).setInterpolator(new AnticipateInterpolator());
						break;

					default:
						break;
				}


				// Returning false leaves the event unconsumed, so the button's own click handling
				// still receives it.
				return false;
			}
		};
	}

	@Override
	public void openShopOnResume()
	{

	}

	@Override
	protected void openShop(ZUProduct product) {
		// Set before the base call so the flag is already true while the base method runs.
		isComingBackFromShop = true;
		super.openShop(product);
	}

	@Override
	public void openPromoModal() {
		isComingBackFromShop = true;
		super.openPromoModal();
	}

	@Override
	public void openPromoActivity() {
		isComingBackFromShop = true;
		super.openPromoActivity();
	}
}
