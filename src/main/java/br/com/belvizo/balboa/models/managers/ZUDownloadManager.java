/*
 * Download coordinator: downloadProduct registers the tile under the product ID. A worker thread
 * then fetches the zip into a .part folder and swaps it in for the bundle folder only after the
 * whole stream has arrived. Progress, success and failure are posted to the main handler, which
 * looks the tile up at that moment, so attachView can redirect events to a newly bound tile. The
 * entry is removed when the final event is delivered.
 */
package br.com.belvizo.balboa.models.managers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import br.com.belvizo.balboa.R;
import br.com.belvizo.balboa.ZUApplication;
import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.support.ZUFileHelper;
import br.com.belvizo.balboa.support.ui.ZUProductView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads a product's bundle, &lt;bundles address&gt;&lt;bundle&gt;.zip, off the main thread and
 * unzips it into &lt;bundles path&gt;/&lt;bundle&gt;/. Events go, on the main thread, to the tile
 * that currently shows the product.
 */
public class ZUDownloadManager {

    /**
     * The setting that points at the content server: the "settings" preferences override the
     * string resource.
     */
    public static final String SETTINGS = "settings";
    /**
     * Key, inside the SETTINGS preferences, whose value is the address prefix that the bundle name
     * and .zip are appended to.
     */
    public static final String BUNDLES_ADDRESS = "bundles_address";

    private static ZUDownloadManager instance;

    /**
     * Product ID to the tile that receives events; an entry exists while a download runs. Worker
     * threads touch the map only inside runnables posted to the main looper.
     */
    private final Map<String, ZUProductView> downloads = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static ZUDownloadManager getInstance() {
        if (instance == null) {
            instance = new ZUDownloadManager();
        }
        return instance;
    }

    public boolean isDownloadingProduct(ZUProduct product) {
        return downloads.containsKey(product.getProductID());
    }

    public void attachView(ZUProduct product, ZUProductView view) {
        // Only replaces the tile of a running download; for an idle product nothing is stored.
        if (isDownloadingProduct(product)) downloads.put(product.getProductID(), view);
    }

    public void downloadProduct(final ZUProduct product, ZUProductView view) {
        // A second request for a product already downloading is ignored, so a product never has
        // two workers.
        if (isDownloadingProduct(product)) return;
        downloads.put(product.getProductID(), view);
        view.onDownloadStarted();
        final String address = bundlesAddress() + product.getBundle() + ".zip";
        new Thread(new Runnable() {
            @Override
            public void run() {
                File folder = new File(ZUFileHelper.getBlundesPath(), product.getBundle());
                File partial = new File(ZUFileHelper.getBlundesPath(), product.getBundle() + ".part");
                try {
                    // The old folder is deleted only after the full download, so a failed update
                    // leaves the previous bundle in place.
                    download(product, address, partial);
                    deleteRecursive(folder);
                    if (!partial.renameTo(folder)) throw new IOException("Cannot move " + partial);
                    post(product, true);
                } catch (IOException e) {
                    e.printStackTrace();
                    // Only the partial folder is removed on failure, and the tile then gets
                    // onDownloadFailed.
                    deleteRecursive(partial);
                    post(product, false);
                }
            }
        }).start();
    }

    private String bundlesAddress() {
        Context context = ZUApplication.getContext();
        return context.getSharedPreferences(SETTINGS, 0).getString(BUNDLES_ADDRESS, context.getString(R.string.bundles_address));
    }

    /**
     * Unzips the stream as it arrives into the folder, reporting the bytes read so far against the
     * length the server gives.
     */
    private void download(final ZUProduct product, String address, File folder) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + connection.getResponseCode() + " for " + address);
        }
        // getContentLength gives -1 when the server sends no length, and in that case the cut-off
        // check at the end cannot fail.
        final long total = connection.getContentLength();
        final CountingInputStream counting = new CountingInputStream(connection.getInputStream());
        ZipInputStream zip = new ZipInputStream(counting);
        folder.mkdirs();
        byte[] buffer = new byte[8192];
        ZipEntry entry;
        boolean empty = true;
        while ((entry = zip.getNextEntry()) != null) {
            empty = false;
            File file = new File(folder, entry.getName());
            if (entry.isDirectory()) {
                file.mkdirs();
                continue;
            }
            file.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(file);
            int read;
            while ((read = zip.read(buffer)) > 0) {
                out.write(buffer, 0, read);
                // done counts compressed bytes taken from the network, not bytes written, so it is
                // comparable with the server's total.
                final long done = counting.count;
                // One runnable is posted per buffer written, and the tile is looked up when it
                // runs, so a tile attached mid-download gets the later updates.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ZUProductView view = downloads.get(product.getProductID());
                        if (view != null) view.onProgress(done, total);
                    }
                });
            }
            out.close();
        }
        // The rest (the zip's directory) is read too: fewer bytes than the server gave is a
        // download cut off, however many entries came.
        while (counting.read(buffer) > 0) ;
        zip.close();
        // A stream with no zip entries is rejected even though it arrived whole.
        if (empty) throw new IOException("Not a bundle: " + address);
        if (counting.count < total) throw new IOException("Cut off: " + address);
    }

    private void post(final ZUProduct product, final boolean finished) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Removing the entry here ends isDownloadingProduct for the product; if no tile is
                // registered, nobody is notified.
                ZUProductView view = downloads.remove(product.getProductID());
                if (view == null) return;
                if (finished) view.onDownloadFinished();
                else view.onDownloadFailed();
            }
        });
    }

    public static void deleteRecursive(File file) {
        // listFiles returns null for a plain file or a missing path, so the recursion stops there;
        // the result of delete is ignored.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) deleteRecursive(child);
        }
        file.delete();
    }

    /**
     * Counts bytes as the zip reader pulls them, so progress and the final length check both see
     * the compressed size.
     */
    private static class CountingInputStream extends java.io.FilterInputStream {
        volatile long count;

        CountingInputStream(InputStream in) {
            super(in);
        }

        @Override
        public int read() throws IOException {
            int b = super.read();
            if (b >= 0) count++;
            return b;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            int read = super.read(b, off, len);
            // Only positive reads count; the -1 at end of stream adds nothing.
            if (read > 0) count += read;
            return read;
        }
    }
}
