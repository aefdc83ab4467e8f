/*
 * Grid tile for one product. After the base ZUProductView constructor runs, it wires the
 * thumbnail, the lock and download icons, the title colour and the progress bar from the product's
 * purchase, download and collection data. Overridden download callbacks keep these widgets in
 * step. A started download disables and dims the thumbnail and shows the bar, progress fills the
 * bar, and finish, failure or restore re-enable the thumbnail and set the download icon.
 */
package br.com.belvizo.ospequerruchosalmanaque;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnticipateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.models.managers.ZUDownloadManager;
import br.com.belvizo.balboa.support.ui.ZUProductView;

public class ProductView extends ZUProductView {

    private ImageView lock;
    private ImageView downloading;
    private ProgressBar progressBar;
    private ImageButton thumb;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.product_view;
    }

    public ProductView(Context context, ZUProduct product) {
        super(context, product);

        setupInterface();
    }

    private void setupInterface() {

        // Init
        thumb = (ImageButton) findViewById(R.id.hm_thumb);

        // Lock or Download
        lock = (ImageView) findViewById(R.id.hm_lock);
        downloading = (ImageView) findViewById(R.id.hm_downloading);
        progressBar = (ProgressBar) findViewById(R.id.download_progressbar);

        // Configure according to product
        if (product.isPurchased()) {
            if (product.isDownloaded()) {
                downloading.setVisibility(View.INVISIBLE);
            } else {
                downloading.setVisibility(View.VISIBLE);
            }
        } else {
            lock.setVisibility(View.VISIBLE);
        }

        // Thumb image
        int drawableId  = getResources().getIdentifier("hm_th_" + product.getAssets(), "drawable", getContext().getPackageName());
        thumb.setImageResource(drawableId);

        // Ensure all the things are set
        thumb.setOnClickListener(onClickProductView());
        // The touch listener animates the product_thumb container rather than the button itself,
        // while the base class's listener handles the click.
        thumb.setOnTouchListener(onTouchButtons(findViewById(R.id.product_thumb)));

        // This comes after thumb, lock and progressBar are found, because onDownloadStarted uses
        // them. It restores the in-progress look for a tile created while its product is already
        // downloading.
        if (ZUDownloadManager.getInstance().isDownloadingProduct(product)) onDownloadStarted();

        // Text: Name and Color
        int colorId = getResources().getIdentifier("hm_col_" + product.getCollection().getOrder(), "color", getContext().getPackageName());
        TextView productName = (TextView) findViewById(R.id.hm_title);
        productName.setText(product.getName());
        productName.setTextColor(getResources().getColor(colorId));

        // Progress Bar
        int progressBarId  = getResources().getIdentifier("hm_progressbar_" + product.getCollection().getOrder(), "drawable", getContext().getPackageName());
        progressBar.setProgressDrawable(getResources().getDrawable(progressBarId));
    }

    @Override
    public void onDownloadStarted () {

        super.onDownloadStarted();

        thumb.setClickable(false);
        // The thumbnail stays unclickable until finish, failure or restore resets it.
        thumb.setAlpha(0.5f);
        lock.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDownloadFinished () {

        super.onDownloadFinished();

        thumb.setClickable(true);
        thumb.setAlpha(1.0f);
        downloading.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        progressBar.setProgress(0);
    }

    @Override
    public void onDownloadFailed () {

        super.onDownloadFailed();

        thumb.setClickable(true);
        thumb.setAlpha(1.0f);
        progressBar.setVisibility(View.INVISIBLE);
        progressBar.setProgress(0);
        // A failed download shows the download icon again and hides the bar, returning the tile to
        // its not-downloaded look.
        downloading.setVisibility(View.VISIBLE);
    }

    @Override
    public void onProgress(long lengthOfFile, long total)  {

        super.onProgress(lengthOfFile, total);

        // Brings back full opacity as soon as progress arrives, undoing the dimming from
        // onDownloadStarted.
        thumb.setAlpha(1.0f);
        // Double arithmetic avoids integer division: 250 of 1000 gives 0.25 * 100 = 25. If total
        // is 0, the result is Infinity, which casts to Integer.MAX_VALUE, or NaN when both are 0,
        // which casts to 0.
        progressBar.setProgress((int)(lengthOfFile * 1.0/total * 100));
    }

    @Override
    public void onRestore () {

        super.onRestore();

        thumb.setClickable(true);
        thumb.setAlpha(1.0f);
        // Restore always hides the lock, and shows the download icon only for products not yet on
        // the device.
        if (!product.isDownloaded()) downloading.setVisibility(View.VISIBLE);
        lock.setVisibility(View.INVISIBLE);
    }

    private View.OnTouchListener onTouchButtons (final View view) {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Down shrinks the container to 85% over 55 ms. Up and cancel scale it back to
                // full size, so an interrupted touch also restores it.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        view.animate().scaleX(0.85f).setDuration(55).setInterpolator(new AnticipateInterpolator());
                        view.animate().scaleY(0.85f).setDuration(55).setInterpolator(new AnticipateInterpolator());
                        // Returning false leaves the event unconsumed, so the button still gets
                        // its pressed state and its click.
                        return false;
                    case MotionEvent.ACTION_UP:
                        view.animate().scaleX(1.0f)
                                .setDuration(55)
                                .setInterpolator(new AnticipateInterpolator());
                        view.animate().scaleY(1.0f)
                                .setDuration(55)
                                .setInterpolator(new AnticipateInterpolator());
                        return false;
                    case MotionEvent.ACTION_CANCEL:
                        view.animate().scaleX(1.0f)
                                .setDuration(55)
                                .setInterpolator(new AnticipateInterpolator());
                        view.animate().scaleY(1.0f)
                                .setDuration(55)
                                .setInterpolator(new AnticipateInterpolator());
                        return false;
                }

                return false;
            }
        };
    }
}
