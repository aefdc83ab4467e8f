/*
 * Shared setup for VideoActivity tests. Before each test, Robolectric's ShadowMediaPlayer is made
 * to treat a set of data sources as playable media of length DURATION, and installEmbeddedVideo
 * adds the files it creates to that set. play seeds the playlist singleton, opens the activity and
 * hands it window focus, a surface and a video size by hand, while advance drives the main looper.
 * After each test the activity is finished and destroyed and the game timers are stopped, so
 * nothing leaks into the next test.
 */
package br.com.belvizo.ospequerruchosalmanaque;

import android.net.Uri;
import android.os.Looper;

import br.com.belvizo.balboa.ZUApplication;
import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.ospequerruchosalmanaque.videoplayer.ZUPlaylistManager;
import br.com.belvizo.ospequerruchosalmanaque.videoplayer.ZUVideoPlayerHelper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays videos as the host does: each video file that exists is a 20 s video of 1280x720, which
 * the media player (the host's part) is told about.
 */
public abstract class VideoTestBase extends AppTestBase {

    /**
     * Length given to ShadowMediaPlayer.MediaInfo for every playable source; the second argument
     * there, 0, is the preparation delay.
     */
    static final int DURATION = 20000;

    /**
     * Sources the media info provider accepts; any other source gets no media info from it.
     */
    private final Set<DataSource> playable = new HashSet<>();
    ActivityController<VideoActivity> controller;

    @Before
    public void hostPlaysExistingVideos() {
        // Every file descriptor source maps to one fixed key, and that key is made playable, so
        // any video opened through a descriptor counts as existing.
        DataSource.setFileDescriptorTransform((fd, offset) -> "file descriptor");
        playable.add(DataSource.toDataSource("file descriptor"));
        ShadowMediaPlayer.setMediaInfoProvider(source -> playable.contains(source) ? new ShadowMediaPlayer.MediaInfo(DURATION, 0) : null);
    }

    @After
    public void closeVideo() {
        // Tears down only an activity that still lives, so one a test already destroyed is not
        // destroyed again.
        if (controller != null && !controller.get().isDestroyed()) {
            controller.get().finish();
            controller.pause().stop().destroy();
        }
        // The games' real-time timers would otherwise reach the next test's video screen.
        if (controller != null) {
            VideoActivity activity = controller.get();
            if (activity.chooseOneGame != null) activity.chooseOneGame.destroyTimer();
            if (activity.soundsGame != null) activity.soundsGame.destroyTimer();
            if (activity.tapToRevealGame != null) activity.tapToRevealGame.destroyTimer();
            if (activity.magicFingerGame != null) activity.magicFingerGame.destroyTimer();
        }
        // A static flag, so it would otherwise carry into the next test.
        VideoActivity.isGameRunning = false;
    }

    /** An embedded product's video, as installed under files/zuobb. */
    void installEmbeddedVideo(ZUProduct product) throws Exception {
        // The file stays empty because only its existence matters; mkdirs creates zuobb on first
        // use.
        File file = new File(ZUApplication.getContext().getFilesDir(), "zuobb/" + product.getBundle() + "_video.m4v");
        file.getParentFile().mkdirs();
        new FileOutputStream(file).close();
        // Registered as a URI source built from the absolute path, so only a source built the same
        // way from this path matches.
        playable.add(DataSource.toDataSource(ZUApplication.getContext(), Uri.parse(file.getAbsolutePath())));
    }

    /** Opens the video screen on the playlist, as a tap in the app does, with its surface and focus. */
    VideoActivity play(int index, ZUProduct... products) {
        // The queue and start index are set before the activity opens, so they are in place when
        // the screen starts.
        ZUPlaylistManager.getInstance().setItems(new ArrayList<>(Arrays.asList(products)), index);
        controller = open(VideoActivity.class, null);
        VideoActivity activity = controller.get();
        ShadowMediaPlayer player = shadowOf(ZUVideoPlayerHelper.getInstance().mediaPlayer);
        // The video size is written into the shadow player's fields by reflection.
        ReflectionHelpers.setField(player, "videoWidth", 1280);
        ReflectionHelpers.setField(player, "videoHeight", 720);
        // Window focus and surface creation are delivered by hand; idle then runs pending tasks.
        controller.windowFocusChanged(true);
        activity.surfaceCreated(activity.holder);
        idle();
        return activity;
    }

    /**
     * Runs the main looper's tasks that fall due within the given span of simulated time.
     */
    static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static int position() {
        return ZUVideoPlayerHelper.getInstance().mediaPlayer.getCurrentPosition();
    }

    static boolean isPlaying() {
        return ZUVideoPlayerHelper.getInstance().mediaPlayer.isPlaying();
    }
}
