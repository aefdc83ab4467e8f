/*
 * Tests casting end to end: picking the only listed route starts casting the play queue, closes
 * the video screen and opens expanded controls, and ending the session returns to the main screen.
 * Before each test the Wi-Fi connection info is given the loopback address, so the address the app
 * publishes for its media server can be reached by this test. After each test the session is
 * ended, device availability restored and the casting flag cleared, so no test inherits another's
 * cast state. get fetches from the media server directly to check what it serves.
 */
package br.com.belvizo.ospequerruchosalmanaque;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import br.com.belvizo.balboa.ZUApplication;
import br.com.belvizo.balboa.addons.videoplayer.chromecast.ExpandedControlsActivity;
import br.com.belvizo.ospequerruchosalmanaque.videoplayer.ZUPlaylistManager;
import br.com.belvizo.ospequerruchosalmanaque.videoplayer.chromecast.ZUChromecastManager;

import com.google.android.gms.cast.framework.CastContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Casts to the stand-in's one device, which fetches the videos from the app's media server; the
 * device's Wi-Fi address is this machine's loopback.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CastTest extends VideoTestBase {

    @Before
    public void wifiOnThisMachine() throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The loopback address makes the app's reported IP one this machine's HTTP client can
        // reach.
        shadowOf(info).setInetAddress(java.net.InetAddress.getLoopbackAddress());
        WifiManager wifi = (WifiManager) ZUApplication.getContext().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(info);
    }

    @After
    public void endCasting() {
        // Ends any session still open and makes the device available again, since a test may have
        // ended with either changed.
        CastContext castContext = CastContext.getSharedInstance(ZUApplication.getContext());
        castContext.getSessionManager().endCurrentSession(true);
        castContext.setDeviceAvailable(true);
        // The casting flag is static and shared, so it is reset by hand.
        ZUChromecastManager.isCasting = false;
    }

    static String get(String path, String[] type) throws Exception {
        URL url = new URL("http://" + ZUApplication.getIpAddress() + ":" + ZUApplication.getIpPort() + path);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // A non-200 answer is returned as its code as text, for example "404", and type[0] is left
        // unchanged.
        if (connection.getResponseCode() != 200) return "" + connection.getResponseCode();
        type[0] = connection.getContentType();
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return new String(out.toByteArray(), "ISO-8859-1");
    }

    void pickTheDevice(VideoActivity activity) {
        // The route button opens a chooser dialog; item 0 is the first device listed.
        activity.findViewById(R.id.media_route_button).performClick();
        AlertDialog picker = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        shadowOf(picker).clickOnItem(0);
    }

    @Test
    public void pickingTheDeviceCastsTheQueueAndOpensTheExpandedControlsUntilTheSessionEnds() throws Exception {
        installEmbeddedVideo(product("cachorro"));
        installEmbeddedVideo(product("circulo"));
        VideoActivity activity = play(1, product("cachorro"), product("circulo"));
        assertTrue(isPlaying());

        pickTheDevice(activity);
        // Picking the device sets the casting flag and stops playback on the phone.
        assertTrue(ZUChromecastManager.isCasting);
        assertFalse(isPlaying());
        // The video screen finishes asynchronously, so the test waits before reading the activity
        // it started next.
        waitFor(() -> activity.isFinishing());
        Intent expanded = nextStarted(activity);
        assertEquals(ExpandedControlsActivity.class.getName(), expanded.getComponent().getClassName());

        ExpandedControlsActivity controls = Robolectric.buildActivity(ExpandedControlsActivity.class, expanded).setup().get();
        assertFalse(controls.isFinishing());
        // Ending the session must close the controls screen, clear the flag and send the user to
        // the main screen.
        CastContext.getSharedInstance(activity).getSessionManager().endCurrentSession(true);
        assertTrue(controls.isFinishing());
        assertFalse(ZUChromecastManager.isCasting);
        Intent main = nextStarted(activity);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TOP brings the existing main screen forward instead of stacking
        // another on top.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void aSessionStoppedOnTheExpandedControlsLetsTheNextVideoPlayOnThePhone() throws Exception {
        installEmbeddedVideo(product("cachorro"));
        VideoActivity video = play(0, product("cachorro"));
        pickTheDevice(video);
        waitFor(() -> video.isFinishing());
        Intent expanded = nextStarted(video);
        // The video screen is torn down so only the controls screen remains while the session is
        // stopped.
        controller.pause().stop().destroy();

        ExpandedControlsActivity controls = open(ExpandedControlsActivity.class, expanded).get();
        // The stop control is reached by its position in the controls layout, so moving views in
        // that layout changes what this click hits.
        ViewGroup content = controls.findViewById(android.R.id.content);
        ((ViewGroup) content.getChildAt(0)).getChildAt(1).performClick();
        assertTrue(controls.isFinishing());

        MainActivity main = start(MainActivity.class);
        // The main screen first starts the promo, so that intent is taken off the queue before
        // checking for the video screen.
        nextStarted(main); // the promo
        MainScreenTest.tile(main, "cachorro").findViewById(R.id.hm_thumb).performClick();
        assertEquals(VideoActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        play(0, product("cachorro"));
        // After the stop the phone plays the next video itself instead of casting it.
        assertTrue(isPlaying());
    }

    @Test
    public void routeButtonShowsOnlyWhileADeviceIsThereOnTheOpenVideoScreen() throws Exception {
        installEmbeddedVideo(product("cachorro"));
        // The first screen's button is kept to check later that a destroyed screen no longer
        // reacts to device changes.
        View closedButton = play(0, product("cachorro")).findViewById(R.id.media_route_button);
        controller.pause().stop().destroy();
        VideoActivity activity = play(0, product("cachorro"));
        View button = activity.findViewById(R.id.media_route_button);
        assertEquals(View.VISIBLE, button.getVisibility());
        // Turning device availability off and on again must hide and then show the open screen's
        // button.
        CastContext.getSharedInstance(activity).setDeviceAvailable(false);
        assertEquals(View.GONE, button.getVisibility());
        // The closed screen's listener is gone, so nothing holds that screen any more.
        assertEquals(View.VISIBLE, closedButton.getVisibility());
        CastContext.getSharedInstance(activity).setDeviceAvailable(true);
        assertEquals(View.VISIBLE, button.getVisibility());
    }

    @Test
    public void aPlaylistTapWhileCastingCastsTheQueueFromThatRow() throws Exception {
        installEmbeddedVideo(product("cachorro"));
        installEmbeddedVideo(product("letra_a"));
        VideoActivity video = play(0, product("cachorro"));
        pickTheDevice(video);
        assertTrue(ZUChromecastManager.isCasting);
        // While casting, a new surface plays nothing on the device itself.
        video.surfaceCreated(video.holder);
        idle();
        assertFalse(isPlaying());
        // The video screen is paused before the playlist opens, as it would be when leaving it.
        controller.pause();

        PlaylistActivity playlist = start(PlaylistActivity.class);
        ListView list = playlist.findViewById(R.id.pl_listview);
        // populateItems builds the list rows so performItemClick(2) reaches a real row, here
        // "Letra A".
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(2);
        assertEquals("Letra A", ZUPlaylistManager.getInstance().getProduct().getName());
        // The tap re-queues the cast from that row and closes the playlist before the controls
        // open.
        waitFor(() -> playlist.isFinishing());
        assertEquals(ExpandedControlsActivity.class.getName(), nextStarted(playlist).getComponent().getClassName());
    }

    @Test
    public void mediaServerServesVideosAndIconsAndNothingElse() throws Exception {
        installEmbeddedVideo(product("cachorro"));
        // Writes known bytes to the zuobb file that the server reads for an embedded product with
        // no raw video, so the response body can be compared exactly.
        java.nio.file.Files.write(new java.io.File(ZUApplication.getContext().getFilesDir(), "zuobb/cachorro_video.m4v").toPath(), "video bytes".getBytes());
        String[] type = new String[1];
        assertEquals("video bytes", get("/video/cachorro", type));
        assertEquals("video/mp4", type[0]);

        String icon = get("/icon/cachorro", type);
        assertEquals("image/png", type[0]);
        // A PNG file starts with byte 0x89 followed by "PNG".
        assertTrue(icon.startsWith("\u0089PNG"));

        // Each of these three paths must end in a 404, the last two covering an unknown bundle and
        // an unknown first segment.
        assertEquals("404", get("/video/pato", type));
        assertEquals("404", get("/video/unknown", type));
        assertEquals("404", get("/other/cachorro", type));
    }
}
