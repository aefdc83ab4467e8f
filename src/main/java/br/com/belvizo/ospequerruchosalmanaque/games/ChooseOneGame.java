/*
 * Runs a timed pick-the-right-answer overlay on top of a playing video. startGame inflates one of
 * three layouts chosen by correctOption and makes the correct child end the game. Touches leave a
 * fading right or wrong marker, and a 12-second lifecycle timer starts. The game ends on a correct
 * tap or when that timer fires: the shared VideoActivity.isGameRunning flag is cleared, stopTictac
 * is called, the video resumes and the overlay is removed three seconds later. Timer tasks run off
 * the UI thread, so view changes are posted through runOnUiThread.
 */
package br.com.belvizo.ospequerruchosalmanaque.games;

import android.animation.Animator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import br.com.belvizo.ospequerruchosalmanaque.R;
import br.com.belvizo.ospequerruchosalmanaque.VideoActivity;
import br.com.belvizo.ospequerruchosalmanaque.videoplayer.ZUVideoPlayerHelper;

import java.util.Timer;
import java.util.TimerTask;

public class ChooseOneGame {

    /**
     * This value encodes both the layout and the correct child. Values 0–1 use the first layout,
     * 2–3 the second and 4 and up the third. The values 0, 2 and 4 pick child 0, the values 1, 3
     * and 5 pick child 1, and larger values pick child 2.
     */
    private int correctOption;
    /**
     * This per-instance flag is checked together with the static VideoActivity.isGameRunning, so
     * the lifecycle timer only ends a game that is still running.
     */
    private boolean isGameRunning;
    /**
     * The game waits this many milliseconds for a correct answer before ending on its own.
     */
    int maxTime = 12000;
    Timer viewTimer;
    Timer lifecycleTimer;
    Timer animTimer;
    VideoActivity activity;
    ImageView imgTap;

    public ChooseOneGame(int correctOption) {
        this.correctOption = correctOption;

    }

    /*
     * Inicia o jogo e adiciona a view por cima do video
     */
    public void startGame(Context context, VideoActivity videoActivity) {
        this.activity = videoActivity;
        isGameRunning = true;
        View view = null;
        switch (correctOption) {
            case 0:
            case 1:
                view = LayoutInflater.from(context).inflate(R.layout.game_choose_one, null, false);
                break;
            case 2:
            case 3:
                view = LayoutInflater.from(context).inflate(R.layout.game_choose_one2, null, false);
                break;
            default:
                if(correctOption>=4)
                    view = LayoutInflater.from(context).inflate(R.layout.game_choose_one3, null, false);
                break;
        }
        LinearLayout tbl = (LinearLayout) view.findViewById(R.id.choose_linear);
        view.setTag("chooseOneGame");
        // Touches that reach the overlay itself leave a wrong-answer marker.
        view.setOnTouchListener(onTouchListener(R.drawable.act_btn_wrong_activated, false));
        // For example, correctOption 3 inflates game_choose_one2 and makes child 1 of
        // choose_linear the correct button, while 6 uses the third layout and child 2.
        int correctId = 0;
        switch (correctOption) {
            case 0:
            case 2:
            case 4:
                correctId = 0;
                break;
            case 1:
            case 3:
            case 5:
                correctId = 1;
                break;
            default:
                correctId = 2;
                break;
        }
        tbl.getChildAt(correctId).setOnClickListener(correctOptionListener());
        tbl.getChildAt(correctId).setOnTouchListener(onTouchListener(R.drawable.act_btn_right_activated, true));
        // The overlay fills the window above the video, which is why removal later searches the
        // decor view by tag.
        videoActivity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The tutorial hint blinks, fading fully out and back every 300 ms, until the first touch
        // hides it.
        Animation animation = new AlphaAnimation(1f, 0f);
        animation.setDuration(300);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        imgTap = (ImageView) view.findViewById(R.id.ga_tutorial);
        imgTap.startAnimation(animation);
        startLifecycleTimer();
    }

    /*
     * Cria o timer para remover a view do jogo apos o periodo do jogo
     */
    private void startLifecycleTimer() {
        lifecycleTimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Both flags must still be set, so a game already finished by a correct tap, or
                // ended elsewhere through the static flag, is left alone.
                if (VideoActivity.isGameRunning && isGameRunning) {
                    finishGame();
                }
            }
        };
        lifecycleTimer.schedule(task, maxTime);
    }

    private View.OnClickListener correctOptionListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishGame();
            }
        };
    }

    /*
     * Finaliza o jogo
     */
    private void finishGame() {
        // The lifecycle timer is cancelled first so its task cannot fire after a correct tap. The
        // overlay then stays 3 s, letting the last marker fade before removal.
        lifecycleTimer.cancel();
        // Clearing the static flag makes the touch listeners ignore further taps while the overlay
        // waits to be removed.
        isGameRunning = false;
        VideoActivity.isGameRunning = false;
        VideoActivity.activity.stopTictac();
        ZUVideoPlayerHelper.getInstance().playVideo();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // This runs on the viewTimer thread: it cancels every timer and then posts the
                // removal to the UI thread.
                destroyTimer();
                removeView();
            }
        };
        viewTimer = new Timer();
        viewTimer.schedule(task, 3000);
    }

    /*
     * Remove a view
     */
    private void removeView() {
        VideoActivity.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The overlay is found by its tag from the window root; if it is already gone,
                    // the lookup fails and the exception is ignored.
                    ViewGroup root = (ViewGroup) VideoActivity.activity.getWindow().getDecorView().getRootView();
                    ((ViewGroup) root.findViewWithTag("chooseOneGame").getParent()).removeView(root.findViewWithTag("chooseOneGame"));
                } catch (Exception e) {
                    // view foi removida
                }
            }
        });
    }

    /**
     * Returns a listener that acts on each ACTION_DOWN while a game runs. It drops the given
     * marker image at the touch point, starts fading it after one second, then removes it. Correct
     * markers fade over 1700 ms and wrong ones over 500 ms.
     */
    private View.OnTouchListener onTouchListener(final int drawable, boolean correct) {
        final int time = correct ? 1700 : 500;
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (VideoActivity.isGameRunning && motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    final ViewGroup viewGroup = (ViewGroup) view;
                    int x = (int) motionEvent.getX();
                    int y = (int) motionEvent.getY();
                    final ImageView imageView = new ImageView(view.getContext());
                    imageView.setImageResource(drawable);
                    RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // The left and top margins place the marker's top-left corner at the touch
                    // coordinates, which are relative to the touched view.
                    rlp.setMargins(x, y, 0, 0);
                    viewGroup.addView(imageView, rlp);
                    TimerTask task = new TimerTask() {
                        @Override
                        public void run() {
                            VideoActivity.activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    imageView.animate().alpha(0).setDuration(time).setListener(new Animator.AnimatorListener() {
                                        @Override
                                        public void onAnimationEnd(Animator animator) {
                                            viewGroup.removeView(imageView);
                                        }

                                        @Override
                                        public void onAnimationCancel(Animator animator) {
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animator animator) {
                                        }

                                        @Override
                                        public void onAnimationStart(Animator animator) {
                                        }
                                    });
                                }
                            });
                        }
                    };
                    animTimer = new Timer();
                    animTimer.schedule(task, 1000);
                    if (imgTap != null) {
                        imgTap.clearAnimation();
                        imgTap.setVisibility(View.GONE);
                    }
                }
                // Returning false leaves the event to normal handling, so the click listener on
                // the correct option still fires.
                return false;
            }
        };
    }

    /**
     * Cancels whichever of the three timers have been created; the null checks cover timers that
     * were never started.
     */
    public void destroyTimer() {
        if (lifecycleTimer != null) {
            lifecycleTimer.cancel();
        }
        if (viewTimer != null) {
            viewTimer.cancel();
        }
        if (animTimer != null) {
            animTimer.cancel();
        }
    }

}
