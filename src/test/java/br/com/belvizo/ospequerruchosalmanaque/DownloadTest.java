/*
 * Tests product downloads against a local HTTP server that serves zip bundles from an in-memory
 * map. serveBundles starts the server on a free port and writes its address into the download
 * manager's settings, so every download in these tests reaches it. The hold latch can delay
 * responses and cut can shorten them, letting a test watch a download in progress or feed it a
 * broken archive. The tests cover the tile's progress display, progress values, cleanup and retry
 * after a failure, a tile rebuilt mid-download, use of a bundle's files, and deleting downloads.
 */
package br.com.belvizo.ospequerruchosalmanaque;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;

import br.com.belvizo.balboa.ZUApplication;
import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.models.managers.ZUDownloadManager;
import br.com.belvizo.balboa.models.managers.ZUProductManager;
import br.com.belvizo.balboa.support.ZUFileHelper;
import br.com.belvizo.ospequerruchosalmanaque.games.MagicFingerView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Downloads bundles from a content server of the test's own on this machine, which the bundles'
 * address setting points at.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DownloadTest extends VideoTestBase {

    private HttpServer server;
    private final Map<String, byte[]> bundles = new HashMap<>();
    /**
     * A count of 0 lets every response through at once; a test swaps in a latch of 1 to block
     * responses until it counts down. Volatile, since the server's threads read it.
     */
    private volatile CountDownLatch hold = new CountDownLatch(0);
    /** Where the server cuts a bundle off (none when negative), and where a bundle's first entry ends. */
    private volatile int cut = -1;
    /**
     * Set by bundle to the archive's byte size just after its first entry is closed.
     */
    private int firstEntryEnd;

    @Before
    public void serveBundles() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // "/gato.zip" becomes the key "gato.zip"; a missing key gives a 404.
            byte[] zip = bundles.get(exchange.getRequestURI().getPath().substring(1));
            try {
                // Blocks here before any headers are sent, so the client stays waiting while the
                // latch is up.
                hold.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // A length of -1 sends headers with no body.
            exchange.sendResponseHeaders(zip == null ? 404 : 200, zip == null ? -1 : zip.length);
            if (zip != null) {
                OutputStream out = exchange.getResponseBody();
                // With cut set, fewer bytes are written than the announced length, so the client
                // gets a truncated archive; for example, cut = firstEntryEnd stops right after the
                // video entry.
                out.write(zip, 0, cut < 0 ? zip.length : cut);
                out.close();
            }
            exchange.close();
        });
        server.start();
        // The server address is stored before any tile is clicked, so the download manager builds
        // bundle URLs against this server.
        ZUApplication.getContext().getSharedPreferences(ZUDownloadManager.SETTINGS, 0).edit()
                .putString(ZUDownloadManager.BUNDLES_ADDRESS, "http://127.0.0.1:" + server.getAddress().getPort() + "/").commit();
    }

    @After
    public void stopServer() {
        // Releases any blocked request first, so stopping the server does not leave a handler
        // thread waiting.
        hold.countDown();
        server.stop(0);
    }

    static byte[] png(int color) throws Exception {
        // A small 64 by 36 image in one flat colour, which later lets a test tell the bundle's
        // picture apart by one pixel.
        Bitmap bitmap = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** A bundle as the content server holds it: the video and the magic finger pictures. */
    void bundle(String name, byte[] video) throws Exception {
        // The zip is built in memory, one entry per file: the video, then the back and front magic
        // finger pictures.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry(name + "_video.m4v"));
        zip.write(video);
        zip.closeEntry();
        // closeEntry flushes the first entry's compressed data, so the size here is where that
        // entry ends in the archive.
        firstEntryEnd = bytes.size();
        zip.putNextEntry(new ZipEntry("magic_finger_" + name + "_back.png"));
        zip.write(png(Color.GREEN));
        // putNextEntry closes the entry still open, so no closeEntry is needed between these
        // entries.
        zip.putNextEntry(new ZipEntry("magic_finger_" + name + "_front.png"));
        zip.write(png(Color.GRAY));
        zip.close();
        // Stored under name + ".zip", the path the server looks up.
        bundles.put(name + ".zip", bytes.toByteArray());
    }

    @Test
    public void tappingAFreeTileDownloadsItsBundleWithProgressAndThenItPlays() throws Exception {
        // 50000 zero bytes as the video, whose unzipped length is checked later.
        bundle("gato", new byte[50000]);
        MainActivity main = start(MainActivity.class);
        ProductView tile = MainScreenTest.tile(main, "gato");
        tile.findViewById(R.id.hm_thumb).performClick();
        // While downloading, the tile shows its progress bar and dims the thumbnail to half
        // opacity.
        assertEquals(View.VISIBLE, tile.findViewById(R.id.download_progressbar).getVisibility());
        assertEquals(0.5f, tile.findViewById(R.id.hm_thumb).getAlpha(), 0);

        // Waits until the product counts as downloaded and the manager no longer lists it as
        // downloading.
        waitFor(() -> product("gato").isDownloaded() && !ZUDownloadManager.getInstance().isDownloadingProduct(product("gato")));
        assertEquals(View.INVISIBLE, tile.findViewById(R.id.hm_downloading).getVisibility());
        assertEquals(View.INVISIBLE, tile.findViewById(R.id.download_progressbar).getVisibility());
        // The unzipped video keeps all 50000 bytes that were zipped.
        assertEquals(50000, new File(product("gato").getVideoPath()).length());
        assertTrue(ZUProductManager.getInstance().playableProducts().contains(product("gato")));

        // The promo intent is taken off the queue so the next start read is the video screen.
        nextStarted(main); // the promo
        tile.findViewById(R.id.hm_thumb).performClick();
        assertEquals(VideoActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void progressReportsTheBytesReadAgainstTheBundleLength() throws Exception {
        bundle("gato", new byte[200000]);
        final ArrayList<long[]> events = new ArrayList<>();
        // The tile records each progress call's arguments together with the bar's value after the
        // base class has handled the call.
        ProductView tile = new ProductView(ZUApplication.getContext(), product("gato")) {
            @Override
            public void onProgress(long lengthOfFile, long total) {
                super.onProgress(lengthOfFile, total);
                events.add(new long[]{lengthOfFile, total, ((android.widget.ProgressBar) findViewById(R.id.download_progressbar)).getProgress()});
            }
        };
        tile.findViewById(R.id.hm_thumb).performClick();
        waitFor(() -> !ZUDownloadManager.getInstance().isDownloadingProduct(product("gato")));
        long total = bundles.get("gato.zip").length;
        // A 200000-byte bundle must give more than one progress event.
        assertTrue(events.size() > 1);
        for (int i = 1; i < events.size(); i++) {
            assertTrue(events.get(i)[0] >= events.get(i - 1)[0]);
            assertEquals(total, events.get(i)[1]);
        }
        long[] last = events.get(events.size() - 1);
        // The last count lies above half the bundle length and not past it; the bar shows
        // (int)(count * 100.0 / total), so a count equal to the total shows 100.
        assertTrue(last[0] <= total && last[0] > total / 2);
        assertEquals((int) (last[0] * 100.0 / total), last[2]);
    }

    @Test
    public void aFailedDownloadLeavesNoHalfBundleShowsTheIconAgainAndASecondTapRetries() throws Exception {
        // Recording the purchase makes the tap download instead of opening the shop.
        ZUProductManager.getInstance().recordPurchase(P + "azul");
        MainActivity main = start(MainActivity.class);
        // This button changes the main screen's section before the azul tile is looked up.
        main.findViewById(R.id.hm_bt_5).performClick();
        ProductView tile = MainScreenTest.tile(main, "azul");
        // The body is not a zip, so unpacking fails.
        bundles.put("azul.zip", "not a zip".getBytes());
        tile.findViewById(R.id.hm_thumb).performClick();
        waitFor(() -> !ZUDownloadManager.getInstance().isDownloadingProduct(product("azul")));
        assertFalse(product("azul").isDownloaded());
        // No folder is left behind under the bundles path after the failure.
        assertArrayEquals(new String[0], new File(ZUFileHelper.getBlundesPath()).list());
        assertEquals(View.VISIBLE, tile.findViewById(R.id.hm_downloading).getVisibility());
        assertEquals(View.INVISIBLE, tile.findViewById(R.id.download_progressbar).getVisibility());
        assertEquals(main.getString(R.string.download_failed), ShadowToast.getTextOfLatestToast());

        // A real bundle is served for the second tap, which must succeed.
        bundle("azul", new byte[1000]);
        tile.findViewById(R.id.hm_thumb).performClick();
        waitFor(() -> !ZUDownloadManager.getInstance().isDownloadingProduct(product("azul")));
        assertTrue(product("azul").isDownloaded());
    }

    @Test
    public void aDownloadCutOffBetweenEntriesFailsAndLeavesNothingThenARetryGetsItAll() throws Exception {
        bundle("gato", new byte[1000]);
        // Cutting right after the first entry gives a whole video entry but an incomplete archive,
        // and the download must still fail.
        cut = firstEntryEnd;
        ProductView tile = new ProductView(ZUApplication.getContext(), product("gato"));
        tile.findViewById(R.id.hm_thumb).performClick();
        waitFor(() -> !ZUDownloadManager.getInstance().isDownloadingProduct(product("gato")));
        assertFalse(product("gato").isDownloaded());
        assertArrayEquals(new String[0], new File(ZUFileHelper.getBlundesPath()).list());
        assertEquals(View.VISIBLE, tile.findViewById(R.id.hm_downloading).getVisibility());

        cut = -1;
        tile.findViewById(R.id.hm_thumb).performClick();
        waitFor(() -> !ZUDownloadManager.getInstance().isDownloadingProduct(product("gato")));
        // The retry unpacks every entry, including the last one written.
        assertTrue(new File(ZUFileHelper.getBlundesPath(), "gato/magic_finger_gato_front.png").exists());
    }

    @Test
    public void aTileBuiltDuringTheDownloadShowsItAndGetsItsEnd() throws Exception {
        bundle("gato", new byte[1000]);
        // Holds the server's response so the download stays in progress while the tiles are
        // rebuilt.
        hold = new CountDownLatch(1);
        MainActivity main = start(MainActivity.class);
        MainScreenTest.tile(main, "gato").findViewById(R.id.hm_thumb).performClick();
        // Switching sections and back builds a new tile for the same product, which registers with
        // the download manager in its constructor.
        main.findViewById(R.id.hm_bt_2).performClick();
        main.findViewById(R.id.hm_bt_1).performClick();
        ProductView rebuilt = MainScreenTest.tile(main, "gato");
        assertEquals(View.VISIBLE, rebuilt.findViewById(R.id.download_progressbar).getVisibility());
        // The rebuilt tile shows the download: bar visible and thumbnail not clickable.
        assertFalse(rebuilt.findViewById(R.id.hm_thumb).isClickable());

        hold.countDown();
        waitFor(() -> !ZUDownloadManager.getInstance().isDownloadingProduct(product("gato")));
        // The rebuilt tile receives the download's end and goes back to its normal state.
        assertEquals(View.INVISIBLE, rebuilt.findViewById(R.id.download_progressbar).getVisibility());
        assertTrue(rebuilt.findViewById(R.id.hm_thumb).isClickable());
    }

    @Test
    public void aDownloadedProductPlaysItsBundlesVideoAndMagicFingerPictures() throws Exception {
        ZUProductManager.getInstance().recordPurchase(P + "numero_dois");
        bundle("numero_dois", new byte[1000]);
        ProductView tile = new ProductView(ZUApplication.getContext(), product("numero_dois"));
        tile.findViewById(R.id.hm_thumb).performClick();
        waitFor(() -> product("numero_dois").isDownloaded());

        VideoActivity activity = play(0, product("numero_dois"));
        assertTrue(isPlaying());
        // After 2200 ms the test expects the magic finger overlay to be shown.
        advance(2200);
        MagicFingerView finger = GamesTest.overlay(activity, "magicFingerGame").findViewById(R.id.ga_magic);
        Bitmap colored = ReflectionHelpers.getField(finger, "coloredBitmap");
        assertNotNull(colored);
        // Green is the back picture packed in the bundle, which shows the game loaded it from the
        // downloaded folder.
        assertEquals(Color.GREEN, colored.getPixel(10, 10));
    }

    @Test
    public void deleteContentListsDownloadsAndDeletesTheBundle() throws Exception {
        DeleteActivity empty = start(DeleteActivity.class);
        ListView emptyList = empty.findViewById(R.id.del_listview);
        assertEquals(0, emptyList.getAdapter().getCount());
        assertEquals(View.VISIBLE, empty.findViewById(R.id.del_no_content).getVisibility());

        ZUProduct gato = product("gato");
        // An empty file at the video path is enough for the product to count as downloaded.
        new File(gato.getVideoPath()).getParentFile().mkdirs();
        new File(gato.getVideoPath()).createNewFile();
        assertEquals(1, ZUProductManager.getInstance().downloadedProducts().size());

        DeleteActivity activity = start(DeleteActivity.class);
        ListView list = activity.findViewById(R.id.del_listview);
        // Lets the list's adapter fill on the main looper before it is counted.
        idle();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.del_no_content).getVisibility());
        // Deleting the only row empties the list, removes the bundle folder and shows the
        // no-content message.
        list.getChildAt(0).findViewById(R.id.del_button).performClick();
        idle();
        assertEquals(0, list.getAdapter().getCount());
        assertFalse(gato.isDownloaded());
        assertFalse(new File(ZUFileHelper.getBlundesPath(), "gato").exists());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.del_no_content).getVisibility());
    }
}
