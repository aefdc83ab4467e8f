/*
 * Exercises VideoActivity over the playlist held by the ZUPlaylistManager singleton, with
 * Robolectric's ShadowMediaPlayer reporting installed files as playable through VideoTestBase.
 * Each test installs empty video files for the products it plays and opens the screen at a queue
 * index with play. It then drives clicks, touches, looper time and media player callbacks, and
 * checks the playlist index, the playing state and which views are visible. Static flags such as
 * VideoActivity.isLocked and isGameRunning, and the singleton managers, outlive a single test.
 * That is why the base class finishes the activity and resets isGameRunning after each test.
 */
package br.com.belvizo.ospequerruchosalmanaque;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import br.com.belvizo.ospequerruchosalmanaque.videoplayer.ZUPlaylistManager;
import br.com.belvizo.ospequerruchosalmanaque.videoplayer.ZUVideoPlayerHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VideoTest extends VideoTestBase {

    @Test
    public void playsTheQueueWithDetailsPlayPauseNextAndPrevious() throws Exception {
        // Each product needs a file on disk, or the media info provider reports it unplayable.
        installEmbeddedVideo(product("cachorro"));
        installEmbeddedVideo(product("circulo"));
        // Index 0 of a two-item queue: next is shown and prev is hidden because nothing comes
        // before it.
        VideoActivity activity = play(0, product("cachorro"), product("circulo"));
        assertTrue(isPlaying());
        assertEquals("Cachorro", ((TextView) activity.findViewById(R.id.video_name)).getText().toString());
        assertEquals("Bichos", ((TextView) activity.findViewById(R.id.video_collection)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.next).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.prev).getVisibility());

        // The pause button toggles: the first click pauses and swaps its image to the play icon,
        // and the second resumes and swaps the image back.
        ImageButton pause = activity.findViewById(R.id.pause);
        pause.performClick();
        assertFalse(isPlaying());
        assertEquals(R.drawable.play_bt_play, shadowOf(pause.getDrawable()).getCreatedFromResId());
        pause.performClick();
        assertTrue(isPlaying());
        assertEquals(R.drawable.play_bt_pause, shadowOf(pause.getDrawable()).getCreatedFromResId());

        // Next moves to index 1, the last item, so prev appears and next hides; prev then returns
        // the queue to 0.
        activity.findViewById(R.id.next).performClick();
        assertEquals(1, ZUPlaylistManager.getInstance().getIndex());
        assertEquals("Círculo", ((TextView) activity.findViewById(R.id.video_name)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.prev).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.next).getVisibility());
        activity.findViewById(R.id.prev).performClick();
        assertEquals(0, ZUPlaylistManager.getInstance().getIndex());
    }

    @Test
    public void lockedScreenIgnoresBackAndUnlocksOnlyAfterAFullHold() throws Exception {
        installEmbeddedVideo(product("cachorro"));
        VideoActivity activity = play(0, product("cachorro"));
        // Locking sets the static isLocked flag and shows the locked overlay, and back is then
        // ignored, so the activity does not finish.
        activity.findViewById(R.id.lock).performClick();
        assertTrue(VideoActivity.isLocked);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.vi_locked_container).getVisibility());
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        View unlock = activity.findViewById(R.id.unlock_button);
        // A hold of 1000, with event times matching the advanced looper time, is released too
        // early: the screen stays locked and the locked bar ends up invisible.
        unlock.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        advance(1000);
        unlock.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 10, 10, 0));
        assertTrue(VideoActivity.isLocked);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.locked_bar_container).getVisibility());

        // A hold of 2300 is long enough: the lock clears, the overlay is GONE and the normal
        // controls are back. The unlock threshold therefore lies above 1000 and at most 2300.
        unlock.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_DOWN, 10, 10, 0));
        advance(2300);
        unlock.dispatchTouchEvent(MotionEvent.obtain(0, 4300, MotionEvent.ACTION_UP, 10, 10, 0));
        assertFalse(VideoActivity.isLocked);
        assertEquals(View.GONE, activity.findViewById(R.id.vi_locked_container).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.vi_controller_container).getVisibility());
    }

    @Test
    public void controlsHideAboutFourSecondsAfterShowingAndATapShowsThem() throws Exception {
        installEmbeddedVideo(product("cachorro"));
        VideoActivity activity = play(0, product("cachorro"));
        View controls = activity.findViewById(R.id.vi_containers_container);
        assertEquals(View.VISIBLE, controls.getVisibility());
        // Both real time (the sleep) and looper time are moved past the four-second mark, so the
        // hide happens whichever clock its delay uses.
        Thread.sleep(4300);
        idle();
        advance(500);
        assertEquals(View.GONE, controls.getVisibility());
        // onClickShow is called directly with the video view, as a tap on it would; 100 of looper
        // time lets the showing run.
        activity.onClickShow(activity.findViewById(R.id.video_view));
        advance(100);
        assertEquals(View.VISIBLE, controls.getVisibility());
        activity.findViewById(R.id.vi_bt_close).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void systemBarsComingBackWhileTheControlsShowLeaveNoHideTimerPastAPause() throws Exception {
        installEmbeddedVideo(product("cachorro"));
        VideoActivity activity = play(0, product("cachorro"));
        View controls = activity.findViewById(R.id.vi_containers_container);
        // Visibility 0 has no SYSTEM_UI flags set, so it reports the system bars as shown again
        // while the controls are visible.
        activity.getWindow().getDecorView().dispatchSystemUiVisibilityChanged(0);
        // After a pause, the same wait that hides the controls above must leave them visible, so
        // no hide timer may outlive the pause.
        controller.pause();
        Thread.sleep(4300);
        idle();
        advance(500);
        assertEquals(View.VISIBLE, controls.getVisibility());
    }

    @Test
    public void completionPlaysTheNextVideoAndClosesAfterTheLast() throws Exception {
        installEmbeddedVideo(product("cachorro"));
        installEmbeddedVideo(product("circulo"));
        VideoActivity activity = play(0, product("cachorro"), product("circulo"));
        // Completion of the first video moves to index 1 and keeps the screen open; completion of
        // the last leaves the index at 1 and finishes the activity.
        shadowOf(ZUVideoPlayerHelper.getInstance().mediaPlayer).invokeCompletionListener();
        assertEquals(1, ZUPlaylistManager.getInstance().getIndex());
        assertFalse(activity.isFinishing());
        shadowOf(ZUVideoPlayerHelper.getInstance().mediaPlayer).invokeCompletionListener();
        assertEquals(1, ZUPlaylistManager.getInstance().getIndex());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aMediaErrorIsIgnoredOnlyForTheHarmlessCode() throws Exception {
        installEmbeddedVideo(product("cachorro"));
        installEmbeddedVideo(product("circulo"));
        play(0, product("cachorro"), product("circulo"));
        // An error of what -38 with extra 0 is ignored and the queue stays at 0. The error with
        // MEDIA_ERROR_UNKNOWN (1) and MEDIA_ERROR_IO (-1004) skips to the next item.
        shadowOf(ZUVideoPlayerHelper.getInstance().mediaPlayer).invokeErrorListener(-38, 0);
        assertEquals(0, ZUPlaylistManager.getInstance().getIndex());
        shadowOf(ZUVideoPlayerHelper.getInstance().mediaPlayer).invokeErrorListener(1, -1004);
        assertEquals(1, ZUPlaylistManager.getInstance().getIndex());
    }

    @Test
    public void aVideoThatCannotBePlayedShowsAToastAndCloses() {
        // No file is installed for pato, so the provider reports it unplayable; the screen toasts
        // video_fail and finishes.
        VideoActivity activity = play(0, product("pato"));
        assertEquals(activity.getString(R.string.video_fail), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
