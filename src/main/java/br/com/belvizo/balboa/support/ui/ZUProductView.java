/*
 * Base for a product tile that inflates a layout chosen by its subclass into itself and registers
 * with the download manager when built. Its click listener picks among shop, download and video
 * from the product's purchased and downloaded state. The download callbacks are empty hooks for
 * subclasses, except failure, which shows a toast.
 */
package br.com.belvizo.balboa.support.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import br.com.belvizo.balboa.R;
import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.models.managers.ZUDownloadManager;
import br.com.belvizo.balboa.support.ZUUIHelper;

/**
 * A product's tile. A click opens the shop when the product is not purchased, downloads it when it
 * is purchased but not downloaded, and opens its video otherwise.
 */
public abstract class ZUProductView extends FrameLayout {

    public interface OnProductClickListener {
        void openShopWithProduct(ZUProduct product);

        void openVideoWithProduct(ZUProduct product);
    }

    protected ZUProduct product;
    public OnProductClickListener onProductClickListener;

    public ZUProductView(Context context, ZUProduct product) {
        super(context);
        this.product = product;
        // This runs inside the constructor, before a subclass's own fields are set, so
        // getLayoutResourceId must return a value that does not depend on those fields.
        LayoutInflater.from(context).inflate(getLayoutResourceId(), this, true);
        // A tile rebuilt during its product's download takes the download's remaining events.
        ZUDownloadManager.getInstance().attachView(product, this);
    }

    protected abstract int getLayoutResourceId();

    public ZUProduct getProduct() {
        return product;
    }

    /**
     * Subclasses decide which child view gets this listener; onProductClickListener must be set
     * before a click reaches the shop or video branch.
     */
    protected OnClickListener onClickProductView() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!product.isPurchased()) {
                    onProductClickListener.openShopWithProduct(product);
                } else if (!product.isDownloaded()) {
                    // Passes this tile so the manager can send its download events back to it.
                    ZUDownloadManager.getInstance().downloadProduct(product, ZUProductView.this);
                } else {
                    onProductClickListener.openVideoWithProduct(product);
                }
            }
        };
    }

    /**
     * Empty hooks that subclasses override to show the start, the progress and the end of a
     * download.
     */
    public void onDownloadStarted() {
    }

    public void onProgress(long lengthOfFile, long total) {
    }

    public void onDownloadFinished() {
    }

    public void onDownloadFailed() {
        // Only failure has default behaviour: a long toast with the download_failed string.
        ZUUIHelper.showToast(getContext().getString(R.string.download_failed));
    }

    public void onRestore() {
    }
}
