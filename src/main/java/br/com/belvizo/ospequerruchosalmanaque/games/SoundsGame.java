/*
 * Runs a two-button choice game laid over the video. startGame adds a full-screen layout, arms a
 * 12-second timeout and wires both buttons; finishGame shows the answer image, resumes the video
 * and removes the layout after a fade. The constructor flag says which button is right. Tapping
 * that button or letting the timeout fire ends the game, while tapping the other button leaves it
 * running. The instance flag isGameRunning and the static VideoActivity.isGameRunning are set
 * together on start and cleared together on finish, and the layout is found again by its
 * "soundsGame" tag when it is removed.
 */
package br.com.belvizo.ospequerruchosalmanaque.games;

import android.animation.Animator;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;

import br.com.belvizo.ospequerruchosalmanaque.R;
import br.com.belvizo.ospequerruchosalmanaque.VideoActivity;
import br.com.belvizo.ospequerruchosalmanaque.videoplayer.ZUVideoPlayerHelper;

import java.util.Timer;
import java.util.TimerTask;

//Jogo Pegar a onomatopeia

public class SoundsGame {

    ImageButton btRight, btWrong;
    /**
     * True when btRight is the correct answer and false when btWrong is; it also picks which
     * result image finishGame reveals.
     */
    private boolean isTheCorrectOption;
    ImageView btImg;
    ImageView imageTap;

    /**
     * Timeout in milliseconds before the game ends on its own.
     */
    int maxTime = 12000;

    Timer lifecycleTimer;

    private boolean isGameRunning;

    public SoundsGame(boolean isCorrect) {

        isTheCorrectOption = isCorrect;
    }



    public void startGame(final Context context, VideoActivity activity) {

        isGameRunning = true;
        VideoActivity.isGameRunning = true;

        startLifecycleTimer();

        View soundsView = LayoutInflater.from(context).inflate(R.layout.game_sound, null, false);
        // removeView finds the layout again through this tag, starting from the window's root
        // view.
        soundsView.setTag("soundsGame");

        activity.addContentView(soundsView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        final ImageView btWrongImg = (ImageView) soundsView.findViewById(R.id.bt_wrong_correct);
        btWrongImg.setVisibility(View.GONE);
        final ImageView btRightImg = (ImageView) soundsView.findViewById(R.id.bt_right_correct);
        btRightImg.setVisibility(View.GONE);

        if (isTheCorrectOption) {

            // The result image for the correct button is the one shown at the end, whether the
            // game ends by a tap or by timeout.
            btImg = btRightImg;
        } else {

            btImg = btWrongImg;
        }

        btRight = (ImageButton) soundsView.findViewById(R.id.bt_right);
        btWrong = (ImageButton) soundsView.findViewById(R.id.bt_wrong);

        btRight.setOnClickListener(btRightListener());
        btWrong.setOnClickListener(btWrongListener());

        soundsView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent me) {

                // Logs the lift point as a fraction of the video size, with the vertical offset dy
                // removed; for example, x = 512 on a video 1024 wide logs 0.5.
                if (me.getAction() == MotionEvent.ACTION_UP) {

                    Log.d("svn", "[" + (me.getX() / VideoActivity.videoSize.x) + "," + ((me.getY() - VideoActivity.dy) / VideoActivity.videoSize.y) + "],");
                }

                // Consuming every touch keeps touches from reaching the views under the overlay.
                return true;
            }
        });

        // Fades the tap hint fully out and back in every 300 ms, with no end, until hideTap clears
        // it.
        AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
        alpha.setDuration(300); //You can manage the blinking time with this parameter
        alpha.setInterpolator(new AccelerateDecelerateInterpolator());
        alpha.setRepeatCount(Animation.INFINITE);
        alpha.setRepeatMode(Animation.REVERSE);

        imageTap = (ImageView) soundsView.findViewById(R.id.ga_tutorial);
        imageTap.startAnimation(alpha);


    }



    private void startLifecycleTimer() {

        lifecycleTimer = new Timer();
        TimerTask timeoutTask = new TimerTask() {
            @Override
            public void run() {

                // Runs on the timer thread; if a correct tap has already ended the game, the
                // timeout does nothing.
                if (!isGameRunning) {

                    return;
                }
                if (isGameRunning) {

                    destroyTimer();
                    finishGame();

                }
            }
        };

        // One-shot task: it fires once after maxTime ms and does not repeat.
        lifecycleTimer.schedule(timeoutTask, maxTime);

    }


    private void finishGame() {

        // Cancels the timeout so that it cannot trigger a second finish after a tap.
        destroyTimer();
        VideoActivity.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The timeout and a button can both post this; only the first one runs.
                if (!isGameRunning)
                    return;
                isGameRunning = false;
                VideoActivity.isGameRunning = false;
                // Both buttons are hidden so that no further choice can be made while the answer
                // image shows.
                btRight.setVisibility(View.GONE);
                btWrong.setVisibility(View.GONE);
                btImg.setVisibility(View.VISIBLE);
                VideoActivity.activity.stopTictac();
                // Playback resumes at once; the answer image stays visible for 750 ms and then
                // fades out over 1000 ms, after which the layout is removed.
                ZUVideoPlayerHelper.getInstance().playVideo();
                isGameRunning = false;

                btImg.animate().setStartDelay(750).alpha(0.0f).setDuration(1000).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                        removeView();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
            }
        });
    }

    public void destroyTimer() {

        if (lifecycleTimer != null) {

            // Cancelling stops any pending timeout, and calling it again has no further effect.
            lifecycleTimer.cancel();
        }
    }

    private void removeView() {

        VideoActivity.activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                ViewGroup parentView = (ViewGroup) VideoActivity.activity.getWindow().getDecorView().getRootView();
                // findViewWithTag searches the whole window, so the layout is removed from
                // whatever parent addContentView gave it.
                ViewGroup parent = ((ViewGroup) parentView.findViewWithTag("soundsGame").getParent());
                parent.removeView(parentView.findViewWithTag("soundsGame"));

            }
        });
    }

    private View.OnClickListener btRightListener() {

        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.d("svn", "Escolheu btRight!");

                // The hint is hidden on any choice, right or wrong.
                hideTap();

                if (isTheCorrectOption) {

                    finishGame();
                } else {

                    // A wrong choice does not end the game; both buttons stay active until the
                    // right one is tapped or the timeout fires.
                    waitForRightChoice();
                }
            }
        };
    }

    private void waitForRightChoice() {

    }

    private View.OnClickListener btWrongListener() {

        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.d("svn", "Escolheu btWrong!");

                hideTap();

                if (!isTheCorrectOption) {

                    finishGame();
                } else {

                    waitForRightChoice();
                }
            }
        };
    }

    private void hideTap() {

        // The hint is null before startGame has run, in which case there is nothing to hide.
        if (imageTap != null) {

            imageTap.clearAnimation();
            imageTap.setVisibility(View.GONE);

        }
    }
}
