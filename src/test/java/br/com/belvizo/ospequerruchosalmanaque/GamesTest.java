/*
 * Tests the mini-games that appear over VideoActivity's playback. Each test installs one product's
 * embedded video, plays it from the start and moves the clock forward with advance. It then checks
 * three things: the game overlay, found by its tag; whether the video is paused; and what a touch
 * or a click does. A game counts as finished when its tagged overlay is gone and the video plays
 * again. The magic finger's countdown is run at once through reflection instead of being waited
 * out.
 */
package br.com.belvizo.ospequerruchosalmanaque;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.belvizo.ospequerruchosalmanaque.games.MagicFingerView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.TimerTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode makes bitmaps hold real pixels, which the magic finger test reads with
 * getPixel.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GamesTest extends VideoTestBase {

    /**
     * Searches the whole window's view tree by tag. It returns null when no overlay carries that
     * tag, which is how a test tells that a game has not started yet or has already been removed.
     */
    static View overlay(VideoActivity activity, String tag) {
        return activity.getWindow().getDecorView().findViewWithTag(tag);
    }

    static void touch(View view, int action, float x, float y) {
        // Down time and event time are both 0 and metaState is 0. The event goes through
        // dispatchTouchEvent, so the view's own touch listeners and onTouchEvent handle it like a
        // real touch.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void chooseOneStartsAtItsTimePausesAtItsPauseTimeAndTheRightOptionResumes() throws Exception {
        installEmbeddedVideo(product("cachorro"));
        VideoActivity activity = play(0, product("cachorro"));
        // At 1500 the choose-one overlay is not up yet; 700 more (2200 in all) brings it in while
        // the video keeps playing.
        advance(1500);
        assertNull(overlay(activity, "chooseOneGame"));
        advance(700);
        ViewGroup game = (ViewGroup) overlay(activity, "chooseOneGame");
        assertNotNull(game);
        assertTrue(isPlaying());
        // Another 1000 brings the total to 3200, past the game's pause time. The check allows any
        // position from 3000 up to just below 3200, since the pause can land anywhere inside that
        // last step.
        advance(1000);
        assertFalse(isPlaying());
        assertTrue(position() >= 3000 && position() < 3200);
        // The tictac sound has been played on the shadowed Application.soundPool by the time the
        // video pauses.
        assertTrue(shadowOf(Application.soundPool).wasResourcePlayed(R.raw.tictac));

        int children = game.getChildCount();
        // A tap on the overlay's empty area adds exactly one child view but does not resume the
        // video.
        touch(game, MotionEvent.ACTION_DOWN, 20, 20);
        assertEquals(children + 1, game.getChildCount());
        assertFalse(isPlaying());

        ViewGroup options = game.findViewById(R.id.choose_linear);
        // The option at index 1 is wrong and leaves the video paused. The one at index 0 resumes
        // it and also clears the static isGameRunning flag.
        options.getChildAt(1).performClick();
        assertFalse(isPlaying());
        options.getChildAt(0).performClick();
        assertTrue(isPlaying());
        assertFalse(VideoActivity.isGameRunning);
    }

    @Test
    public void soundsGameWaitsForTheRightButtonThenShowsItsPictureAndResumes() throws Exception {
        installEmbeddedVideo(product("cachorro"));
        VideoActivity activity = play(0, product("cachorro"));
        // Reaches the choose-one pause and answers it correctly so that playback goes on to the
        // sounds game, which has paused the video after another 3200.
        advance(3200);
        ((ViewGroup) overlay(activity, "chooseOneGame").findViewById(R.id.choose_linear)).getChildAt(0).performClick();
        advance(3200);
        View sounds = overlay(activity, "soundsGame");
        assertNotNull(sounds);
        assertFalse(isPlaying());

        // The first sound's right answer is the other button.
        sounds.findViewById(R.id.bt_right).performClick();
        assertFalse(isPlaying());
        // A wrong answer does not reveal bt_wrong_correct.
        assertEquals(View.GONE, sounds.findViewById(R.id.bt_wrong_correct).getVisibility());
        sounds.findViewById(R.id.bt_wrong).performClick();
        // The right answer resumes the video, shows bt_wrong_correct and hides bt_right; 2000
        // later the overlay has been removed.
        assertTrue(isPlaying());
        assertEquals(View.VISIBLE, sounds.findViewById(R.id.bt_wrong_correct).getVisibility());
        assertEquals(View.GONE, sounds.findViewById(R.id.bt_right).getVisibility());
        advance(2000);
        assertNull(overlay(activity, "soundsGame"));
    }

    @Test
    public void tapToRevealPlacesTargetsOverTheVideoAndResumesWhenAllAreTapped() throws Exception {
        installEmbeddedVideo(product("vermelho"));
        VideoActivity activity = play(0, product("vermelho"));
        // By 2200 the tap-to-reveal game has already paused the video; its targets are tagged
        // view0, view1 and so on inside the canvas.
        advance(2200);
        assertFalse(isPlaying());
        ViewGroup canvas = overlay(activity, "TapToRevealGame").findViewById(R.id.canvas);
        View first = canvas.findViewWithTag("view0");
        View second = canvas.findViewWithTag("view1");
        // Corners (0.1, 0.15) and (0.3, 0.45) of the fitted video, below its top margin.
        assertEquals(0.1f * VideoActivity.videoSize.x, first.getX(), 1);
        assertEquals((int) (0.15f * VideoActivity.videoSize.y) + VideoActivity.dy, first.getY(), 1);
        // The width runs from the first corner to the second, both truncated to int. For example,
        // a video 1000 wide gives x = 100 and width 300 - 100 = 200.
        assertEquals((int) (0.3 * VideoActivity.videoSize.x) - (int) first.getX(), first.getLayoutParams().width);
        // This product's game has no tap counter.
        assertNull(canvas.findViewWithTag("counter"));

        int children = canvas.getChildCount();
        // Two taps on the same target add a single child, so a repeated tap adds nothing more; the
        // video stays paused until every target has been tapped.
        first.performClick();
        first.performClick();
        assertEquals(children + 1, canvas.getChildCount());
        assertFalse(isPlaying());
        second.performClick();
        // Playback resumes asynchronously after the last tap, so the test polls with waitFor
        // instead of asserting at once.
        waitFor(() -> isPlaying());
        assertNull(overlay(activity, "TapToRevealGame"));
    }

    @Test
    public void magicFingerScratchesTheGreyLayerAwayAndFadesOutAfterItsTimer() throws Exception {
        installEmbeddedVideo(product("numero_um"));
        VideoActivity activity = play(0, product("numero_um"));
        // The overlay is already attached at 2200, but the video only pauses 1000 later.
        advance(2200);
        View game = overlay(activity, "magicFingerGame");
        MagicFingerView finger = game.findViewById(R.id.ga_magic);
        advance(1000);
        assertFalse(isPlaying());
        // Reads two private fields of the view. A touch at x = dx + 100 clears bitmap pixels from
        // x = 100 onward, so bitmap x equals view x minus dx.
        Bitmap layer = ReflectionHelpers.getField(finger, "canvasBitmap");
        int dx = ReflectionHelpers.getField(finger, "dx");
        // The top byte of a pixel (>>> 24) is its alpha. 0xFF means the grey layer is fully opaque
        // before any scratch.
        assertEquals(0xFF, layer.getPixel(100, 100) >>> 24);

        touch(finger, MotionEvent.ACTION_DOWN, dx + 100, 100);
        touch(finger, MotionEvent.ACTION_MOVE, dx + 140, 100);
        touch(finger, MotionEvent.ACTION_UP, dx + 140, 100);
        // The stroke along y = 100 from x = 100 to 140 clears its midpoint (120, 100) to alpha 0.
        // The far point (400, 300) stays opaque, and the tutorial hint is hidden once the user has
        // touched the view.
        assertEquals(0, layer.getPixel(120, 100) >>> 24);
        assertEquals(0xFF, layer.getPixel(400, 300) >>> 24);
        assertEquals(View.GONE, game.findViewById(R.id.ga_tutorial).getVisibility());

        // The countdown is fired on the spot. idle then runs the work it posted to the main
        // looper, and the video resumes, but the fade-out runs in real time, hence waitFor for the
        // overlay to go.
        fireMagicFingerTimer(activity);
        idle();
        assertTrue(isPlaying());
        waitFor(() -> overlay(activity, "magicFingerGame") == null);
    }

    @Test
    public void lettersCountTheTapsAndSpeakTheNumbers() throws Exception {
        installEmbeddedVideo(product("letra_a"));
        VideoActivity activity = play(0, product("letra_a"));
        // For this product the magic finger comes first: it is ended with its timer, and 3200 more
        // brings up the tap-to-reveal game with its counter.
        advance(3200);
        fireMagicFingerTimer(activity);
        idle();
        advance(3200);
        ViewGroup canvas = overlay(activity, "TapToRevealGame").findViewById(R.id.canvas);
        TextView counter = canvas.findViewWithTag("counter");
        // The counter starts hidden. Each tap sets its text to the number of taps so far and plays
        // the sound for that number.
        assertEquals(View.GONE, counter.getVisibility());
        canvas.findViewWithTag("view0").performClick();
        assertEquals("1", counter.getText().toString());
        assertTrue(shadowOf(Application.soundPool).wasResourcePlayed(R.raw.um));
        canvas.findViewWithTag("view1").performClick();
        assertEquals("2", counter.getText().toString());
        assertTrue(shadowOf(Application.soundPool).wasResourcePlayed(R.raw.dois));
        waitFor(() -> isPlaying());
        // The magic finger's fade runs in real time: it ends here, not over the next test's game.
        waitFor(() -> overlay(activity, "magicFingerGame") == null);
    }

    /** The magic finger's countdown runs out, as it does 20 s after the first touch on a phone. */
    private static void fireMagicFingerTimer(VideoActivity activity) {
        // Runs the TimerTask's run directly on the test thread, so its effects happen
        // synchronously; anything it posts still needs an idle of the main looper.
        Object game = ReflectionHelpers.getField(activity, "magicFingerGame");
        ((TimerTask) ReflectionHelpers.getField(game, "timerTask")).run();
    }
}
