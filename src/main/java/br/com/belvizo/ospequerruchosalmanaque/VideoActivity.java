/*
 * Full-screen video player activity that also runs timed mini games over the video. onCreate hides
 * the system bars, creates the shared media player, adds the controller, details and locked
 * fragments, and copies the game queue for the current product. From onResume a 100 ms polling
 * loop reads the playback position. When a queued game's start time is reached it starts the game,
 * and when the running game's pause time is reached it pauses the video and loops a ticking sound.
 * The controls fade in on show and are hidden again after SHOW_UI_DURATION by the static
 * hideUiTimer. Static fields share the current instance and its state with other classes.
 */
package br.com.belvizo.ospequerruchosalmanaque;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import br.com.belvizo.balboa.ZUApplication;
import br.com.belvizo.balboa.activities.ZUActivity;
import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.ospequerruchosalmanaque.games.ChooseOneGame;
import br.com.belvizo.ospequerruchosalmanaque.games.GameModel;
import br.com.belvizo.ospequerruchosalmanaque.games.MagicFingerGame;
import br.com.belvizo.ospequerruchosalmanaque.games.SoundsGame;
import br.com.belvizo.ospequerruchosalmanaque.games.TapToRevealGame;
import br.com.belvizo.ospequerruchosalmanaque.videoplayer.ZUPlaylistManager;
import br.com.belvizo.ospequerruchosalmanaque.videoplayer.ZUVideoPlayerHelper;
import br.com.belvizo.ospequerruchosalmanaque.videoplayer.chromecast.ZUChromecastManager;
import br.com.belvizo.ospequerruchosalmanaque.videoplayer.fragments.ZUVideoControllerFragment;
import br.com.belvizo.ospequerruchosalmanaque.videoplayer.fragments.ZUVideoDetailsFragment;
import br.com.belvizo.ospequerruchosalmanaque.videoplayer.fragments.ZUVideoLockedFragment;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class VideoActivity extends ZUActivity implements SurfaceHolder.Callback {

    /**
     * Delay in milliseconds before the system bars or the controls hide again, used by both hide
     * timers.
     */
    private static final int SHOW_UI_DURATION = 4000;
    /**
     * Set by setVideoSize to the surface width and the height scaled to the video's aspect ratio.
     */
    public static Point videoSize;
    /**
     * Vertical offset set by setVideoSize, half the height left over between the screen and the
     * scaled video, which is negative when the video is taller.
     */
    public static int dy;
    public ZUChromecastManager chromecastManager;
    /**
     * Set in onCreate so code outside this class, and the noisy receiver unregistration in onStop,
     * can reach the live instance.
     */
    public static VideoActivity activity;
    public static boolean isCasting;
    public static boolean isFocused;
    /**
     * Set by switchToLocked and cleared by switchToUnlocked and onDestroy; while true,
     * onBackPressed does nothing and the close button stays hidden.
     */
    public static boolean isLocked;
    /**
     * Set by startGame and cleared in onStop; while true, show skips the fade-in and the polling
     * loop checks the pause time.
     */
    public static boolean isGameRunning = false;
    /**
     * Stream id returned by SoundPool.play for the looping tick, which stopTictac needs to stop
     * it.
     */
    private int streamID;
    /**
     * Reset to true in onDestroy only when the activity is finishing.
     */
    public static boolean isNew = true;
    protected FrameLayout controller;
    protected FrameLayout details;
    protected FrameLayout locked;

    /**
     * Per-activity copy of the product's games, used as a queue: refreshGameList removes the head
     * as each game starts.
     */
    ArrayList<GameModel> games;
    /**
     * Guards playTicTac so repeated calls from the polling loop do not start a second looping
     * stream.
     */
    boolean isPlaying;
    public SurfaceHolder holder;
    private SurfaceView surfaceView;

    /**
     * Static, so it is shared by every instance; each place that replaces it cancels and nulls the
     * old timer first.
     */
    private static Timer hideUiTimer;
    private LinearLayout containers;
    public boolean isResumed;
    protected BroadcastReceiver mReceiver;
    /**
     * Registered in surfaceCreated for ACTION_AUDIO_BECOMING_NOISY, which Android sends when audio
     * output is about to move to the speaker, such as when headphones are unplugged; it pauses the
     * video and updates the play button.
     */
    public BroadcastReceiver mNoisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ZUVideoPlayerHelper.getInstance().pauseVideo();
            ZUVideoControllerFragment.setPlayButton();
        }
    };

    /**
     * The game last passed to startGame; onStop reads its type to choose which game's timer to
     * destroy.
     */
    GameModel gameModel;
    SoundsGame soundsGame;
    MagicFingerGame magicFingerGame;
    TapToRevealGame tapToRevealGame;
    ChooseOneGame chooseOneGame;
    /**
     * Positions in milliseconds, compared with MediaPlayer.getCurrentPosition in the polling loop.
     */
    double timeToStartNextGame;
    double timeToPauseCurrentGame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View decorView = getWindow().getDecorView();
        // Immersive sticky full screen: the bars appear on a swipe and the listener below hides
        // them again.
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);

        decorView.setOnSystemUiVisibilityChangeListener
                (new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        // The system bars came back. They are hidden again after
                        // SHOW_UI_DURATION, on the pending hide timer if there is one, so that
                        // timer stays cancellable.
                        if (visibility == View.SYSTEM_UI_FLAG_VISIBLE) {
                            TimerTask timerTask = new TimerTask() {
                                @Override
                                public void run() {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            getWindow().getDecorView().setSystemUiVisibility(
                                                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                                            | View.SYSTEM_UI_FLAG_FULLSCREEN);
                                        }
                                    });
                                }
                            };
                            if (hideUiTimer == null)
                                hideUiTimer = new Timer();
                            hideUiTimer.schedule(timerTask, SHOW_UI_DURATION);
                        }
                    }
                });

        // Assigned before the player and fragments are created so the static reference is valid
        // while they set up.
        activity = this;
        gameModel = null;
        chooseOneGame = null;
        magicFingerGame = null;
        tapToRevealGame = null;

        // The player is created before the fragments attach, and the game queue is built from the
        // playlist's product. The handler is created last, which works because it is first used
        // when onResume runs the polling loop.
        ZUVideoPlayerHelper.getInstance().createMediaPlayer(this);
        setupInterface();
        setupGame();

        handler = new Handler();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.zu_activity_video;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs one poll immediately; the runnable reposts itself every 100 ms while its loop
        // condition holds.
        runnable.run();
        isResumed = true;
        surfaceView = (SurfaceView) findViewById(R.id.video_view);
        holder = surfaceView.getHolder();
        // surfaceCreated fires once the surface exists, and that is where local playback starts.
        holder.addCallback(this);
        chromecastManager.onResume(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Recomputed on every focus change because the window's size is final by then; regaining
        // focus also brings the controls back.
        setVideoSize();
        if (hasFocus) {
            show();
        }

        isFocused = hasFocus;
    }

    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;
        chromecastManager.onPause(this);
        try {
            // Cancels any pending hide so no task runs on the UI after the activity is paused.
            if (hideUiTimer != null) {
                hideUiTimer.cancel();
                hideUiTimer.purge();
                hideUiTimer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ZUVideoPlayerHelper.getInstance().onPause(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        isGameRunning = false;

        if (gameModel != null) {
            // Only the timer of the current type is destroyed.
            switch (gameModel.type) {
                case GameModel.CHOOSE_ONE:
                    if (chooseOneGame != null)
                        chooseOneGame.destroyTimer();
                    break;
                case GameModel.SOUNDS:
                    if (soundsGame != null)
                        soundsGame.destroyTimer();
                    break;
                case GameModel.MAGIC_FINGER:
                    if (magicFingerGame != null)
                        magicFingerGame.destroyTimer();
                    break;
                case GameModel.TAP_TO_REVEAL:
                    if (tapToRevealGame != null)
                        tapToRevealGame.destroyTimer();
                    break;
            }
        }

        // unregisterReceiver throws IllegalArgumentException when the receiver was never
        // registered, as when casting or when there was no video to play, so the failure is
        // caught.
        try {
            unregisterReceiver(activity.mNoisyReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        stopTictac();
    }

    @Override
    public void onDestroy() {
        // Stops the polling loop so it no longer posts to this activity.
        handler.removeCallbacks(runnable);
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }

        // Only a real finish releases the shared player; when the activity is recreated, for
        // example on a configuration change, the player singleton is kept.
        if (this.isFinishing()) {
            ZUVideoPlayerHelper.getInstance().onDestroy();
            isNew = true;
            containers = null;
        }

        stopTictac();
        isLocked = false;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through closeActivity and skips the isLocked check in onBackPressed,
        // so hardware back still closes while locked.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // While casting, the local surface is not used and playback is not started here.
        if (!ZUChromecastManager.isCasting) {
            boolean hasVideoToPlay = ZUVideoPlayerHelper.getInstance().startVideo(this);
            // startVideo returning false means there is nothing to play, so the activity closes.
            if (!hasVideoToPlay) {
                closeActivity();
            } else {
                IntentFilter intentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
                registerReceiver(mNoisyReceiver, intentFilter);

                this.holder = holder;
                // The helper's player can be null at this point, so it is recreated before the
                // display is attached.
                if (ZUVideoPlayerHelper.getInstance().mediaPlayer == null) {
                    ZUVideoPlayerHelper.getInstance().createMediaPlayer(this);
                }
                ZUVideoPlayerHelper.getInstance().mediaPlayer.setDisplay(this.holder);
                ZUVideoPlayerHelper.getInstance().mediaPlayer.setScreenOnWhilePlaying(true);
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        ZUVideoPlayerHelper.getInstance().setTime();
        // Stops the tick when the surface goes away so it does not keep sounding over a hidden
        // video.
        stopTictac();
    }

    public void onClickShow(View v) {
        // Toggles the controls. When containers is null the else branch calls hide, whose try
        // block catches the failure.
        if (containers != null && containers.getVisibility() == View.GONE) {
            show();
        } else {
            hide();
        }

    }

    @Override
    public void onClickClose(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // While locked, back does nothing; hardware back is handled in onKeyDown instead.
        if (!isLocked) {
            showInterstitial();
            super.onBackPressed();
        }
    }

    public void closeActivity() {
        // The interstitial is shown only when the window has focus.
        if (isFocused)
            showInterstitial();
        finish();
    }

    public void hide() {
        // Cancelling first stops the repeating task that show scheduled, so hide also ends the
        // auto-hide cycle.
        try {
            if (hideUiTimer != null) {
                hideUiTimer.cancel();
                hideUiTimer.purge();
                hideUiTimer = null;
            }

            final View closeBt = findViewById(R.id.vi_bt_close);
            // Fades out only when not casting and the controls are showing, so repeated calls do
            // nothing.
            if (!ZUChromecastManager.isCasting && containers.getVisibility() == View.VISIBLE) {
                Animation anim = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        try {
                            // Setting GONE at the end keeps the views hidden once the fade-out
                            // animation finishes.
                            containers.setVisibility(View.GONE);
                            closeBt.setVisibility(View.GONE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                containers.startAnimation(anim);
                // When locked the close button is already gone, so it is set GONE directly instead
                // of being animated.
                if (!isLocked)
                    closeBt.startAnimation(anim);
                else
                    closeBt.setVisibility(View.GONE);
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                | View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void show() {
        // Views become visible in onAnimationStart, so when a game is running and the animation is
        // skipped, their visibility is left as it was.
        try {
            final View closeBt = findViewById(R.id.vi_bt_close);
            Animation anim = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    try {
                        containers.setVisibility(View.VISIBLE);
                        if (!isLocked)
                            closeBt.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            if (!isGameRunning) {
                containers.startAnimation(anim);
                if (!isLocked)
                    closeBt.startAnimation(anim);
            }

            // Replaces any existing timer so only one hide task is ever pending.
            if (hideUiTimer != null) {
                hideUiTimer.cancel();
                hideUiTimer.purge();
                hideUiTimer = null;
            }
            hideUiTimer = new Timer();
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hide();
                        }
                    });
                }
            };

            // Repeats every SHOW_UI_DURATION, but the first run calls hide, which cancels this
            // timer, so it acts as a single 4000 ms delay.
            hideUiTimer.schedule(timerTask, SHOW_UI_DURATION, SHOW_UI_DURATION);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void showCastingBg() {
        findViewById(R.id.casting_image).setVisibility(View.VISIBLE);
    }

    public void hideCastingBg() {
        findViewById(R.id.casting_image).setVisibility(View.GONE);
    }

    /**
     * Records the game and sets isGameRunning before calling hide, so the controls fade out and
     * show will not bring them back during the game.
     */
    public void startGame(GameModel gameModel) {
        this.gameModel = gameModel;
        isGameRunning = true;
        hide();

        // Sounds and tap-to-reveal pause the video and start the tick at once. Choose-one and
        // magic finger keep playing until the polling loop reaches the pause time.
        switch (gameModel.type) {
            case GameModel.CHOOSE_ONE:
                // Choose-one and magic finger let the video keep playing; the polling loop pauses
                // it once timeToPauseCurrentGame is reached.
                chooseOneGame = new ChooseOneGame(gameModel.correctOption);
                chooseOneGame.startGame(this, this);
                break;
            case GameModel.SOUNDS:
                ZUVideoPlayerHelper.getInstance().pauseVideo();
                activity.playTicTac();
                soundsGame = new SoundsGame(gameModel.isCorrectOption);
                soundsGame.startGame(this, this);
                break;
            case GameModel.MAGIC_FINGER:
                magicFingerGame = new MagicFingerGame();
                magicFingerGame.startGame(this, this);
                break;
            case GameModel.TAP_TO_REVEAL:
                ZUVideoPlayerHelper.getInstance().pauseVideo();
                activity.playTicTac();
                tapToRevealGame = new TapToRevealGame(gameModel.objects, gameModel.showCounter);
                tapToRevealGame.startGame(this, this);
                break;
        }
    }

    private void playTicTac() {
        if (!isPlaying) {
            isPlaying = true;
            try {
                // Arguments are sound id, left and right volume 1, priority 0, loop -1 (repeat
                // until stopped) and rate 1. isPlaying is reset only when an exception is thrown.
                streamID = Application.soundPool.play(Application.ticTacID, 1, 1, 0, -1, 1);
                Log.d("svn", "isPlaying");
            } catch (Exception ex) {
                Log.d("svn", "play error" + ex);
                isPlaying = false;
            }
        }
    }

    public void stopTictac() {
        // Clears the guard first so the tick can be started again even if stop throws.
        isPlaying = false;
        try {
            Application.soundPool.stop(streamID);
            Log.d("svn", "stop Playing ");
        } catch (Exception ex) {
            Log.d("svn", "stop error " + ex);
        }
    }

    /**
     * Hides the close button, controller and details and shows the locked panel; any exception is
     * caught, so isLocked stays false if a view is missing.
     */
    public void switchToLocked() {
        try {
            findViewById(R.id.vi_bt_close).setVisibility(View.GONE);
            controller.setVisibility(View.GONE);
            details.setVisibility(View.GONE);
            locked.setVisibility(View.VISIBLE);
            isLocked = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores the controller and details; the close button comes back on the next show.
     */
    public void switchToUnlocked() {
        controller.setVisibility(View.VISIBLE);
        details.setVisibility(View.VISIBLE);
        locked.setVisibility(View.GONE);
        isLocked = false;
    }

    private void setupInterface() {

        loadInterstitial();

        // Views are looked up only while containers is null; a finishing onDestroy nulls it.
        if (containers == null) {
            controller = (FrameLayout) findViewById(R.id.vi_controller_container);
            containers = (LinearLayout) findViewById(R.id.vi_containers_container);
            details = (FrameLayout) findViewById(R.id.vi_details_container);
            locked = (FrameLayout) findViewById(R.id.vi_locked_container);
        }

        // The tag check stops the three fragments from being added again when the fragment manager
        // has restored them after recreation.
        if (getSupportFragmentManager().findFragmentByTag("ZUController") == null) {
            ZUVideoControllerFragment controllerFragment = new ZUVideoControllerFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.vi_controller_container, controllerFragment, "ZUController").commit();

            ZUVideoDetailsFragment detailsFragment = new ZUVideoDetailsFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.vi_details_container, detailsFragment).commit();

            ZUVideoLockedFragment lockedFragment = new ZUVideoLockedFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.vi_locked_container, lockedFragment).commit();
        }
    }

    public void setupGame() {
        games = new ArrayList<>();
        // Copies the product's list so removing started games does not change Application.games.
        // This needs an entry for the product with at least one game, or get(0) below throws.
        for (GameModel g : Application.games.get(ZUPlaylistManager.getInstance().getProduct().getProductID())) {
            games.add(g);
        }

        timeToStartNextGame = games.get(0).startTime;
        timeToPauseCurrentGame = games.get(0).pauseTime;
    }

    public int getImageResouce(ZUProduct product) {
        return getResources().getIdentifier("pl_th_" + product.getAssets(), "drawable", ZUApplication.getContext().getPackageName());
    }

    private void setVideoSize() {
        try {
            // Example: a 1280x720 video gives 1.777; a 1920x1200 screen gives 1.6. lp becomes
            // 1920x1080 and is applied because 1.777 > 1.6, so dy = (1200 - 1080) / 2 = 60. A 4:3
            // video on a 1920x1080 screen gives 1920x1440, which is not applied, and dy = -180.
            float videoProportion = (float) ZUVideoPlayerHelper.getInstance().mediaPlayer.getVideoWidth() / (float) ZUVideoPlayerHelper.getInstance().mediaPlayer.getVideoHeight();

            ViewGroup vg = (ViewGroup) findViewById(android.R.id.content);
            View parent = vg.getChildAt(0);
            int screenHeight = parent.getHeight();
            int screenWidth = parent.getWidth();

            float screenProportion = (float) screenWidth / (float) screenHeight;

            ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();

            lp.width = screenWidth;
            lp.height = (int) (lp.width / videoProportion);

            if (videoProportion > screenProportion) {
                surfaceView.setLayoutParams(lp);
            }

            dy = (screenHeight - lp.height) / 2;

            videoSize = new Point(lp.width, lp.height);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs the polling runnable on the thread that created it in onCreate, the UI thread.
     */
    private Handler handler;

    private void refreshGameList() {
        // Takes the pause time from the head before it is removed, then starts that game.
        timeToPauseCurrentGame = games.get(0).pauseTime;
        startGame(games.get(0));

        games.remove(0);

        // When the queue empties, timeToStartNextGame keeps its old value; the isEmpty check in
        // the polling loop keeps it from being used.
        if (!games.isEmpty()) {
            timeToStartNextGame = games.get(0).startTime;
        }
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Stays 0 if the player is null or throws, so no game start or pause threshold above 0
            // is reached on that tick.
            int currentPosition = 0;
            try {
                currentPosition = ZUVideoPlayerHelper.getInstance().mediaPlayer.getCurrentPosition();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!games.isEmpty()) {
                // Starts a game only while the video plays and no game is running, so games never
                // overlap and at most one starts per tick.
                if (currentPosition >= timeToStartNextGame
                        && ZUVideoPlayerHelper.getInstance().mediaPlayer.isPlaying()
                        && !isGameRunning) {
                    refreshGameList();
                }
            }

            if (isGameRunning) {
                // Once past the pause time the video is paused on every tick; playTicTac's
                // isPlaying guard keeps this to a single tick stream.
                if (currentPosition >= timeToPauseCurrentGame) {
                    ZUVideoPlayerHelper.getInstance().pauseVideo();
                    activity.playTicTac();
                }
            }

            // roda isso aqui em loop enquanto houver vídeo ou jogo pendente
            if (!ZUPlaylistManager.getInstance().isLast() || isGameRunning || !games.isEmpty()) {
                // Once the last video is playing and no game is running or queued, the loop stops;
                // only the next onResume starts it again.
                handler.postDelayed(this, 100);
            }
        }
    };
}
