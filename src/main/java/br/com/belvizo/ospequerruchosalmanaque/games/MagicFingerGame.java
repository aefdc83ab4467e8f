/*
 * Shows a finger-drawing overlay over the video, sized to the video area, and passes the current
 * product's front and back images to MagicFingerView. startGame builds the overlay and a task that
 * ends the game, but does not schedule that task. startTimer hides the blinking hint and schedules
 * the task after 15 s on tablets or 20 s on phones. The task clears VideoActivity.isGameRunning,
 * calls stopTictac, resumes the video and hides the view's progress indicator. Removing the
 * overlay is left to removeView.
 */
package br.com.belvizo.ospequerruchosalmanaque.games;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.support.ZUFileHelper;
import br.com.belvizo.ospequerruchosalmanaque.R;
import br.com.belvizo.ospequerruchosalmanaque.VideoActivity;
import br.com.belvizo.ospequerruchosalmanaque.videoplayer.ZUPlaylistManager;
import br.com.belvizo.ospequerruchosalmanaque.videoplayer.ZUVideoPlayerHelper;

import java.util.Timer;
import java.util.TimerTask;

public class MagicFingerGame {

    MagicFingerView magicFingerView;
    ImageView imgTap;
    Timer timer;
    TimerTask timerTask;
    boolean isTablet;

    public void startGame(Context context, final VideoActivity videoActivity) {
        isTablet = videoActivity.getResources().getBoolean(R.bool.is_tablet);
        View view = LayoutInflater.from(context).inflate(R.layout.game_magic, null, false);
        view.setTag("magicFingerGame");
        videoActivity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        magicFingerView = (MagicFingerView) view.findViewById(R.id.ga_magic);
        ZUProduct product = ZUPlaylistManager.getInstance().getProduct();
        // Embedded products ship their images as drawables named magic_finger_<bundle>_back and
        // magic_finger_<bundle>_front; other products read PNG files from the product's folder
        // under the bundles path.
        if (product.isEmbedded()) {
            String imgBack = "magic_finger_" + product.getBundle() + "_back";
            int imgBackResource = videoActivity.getResources().getIdentifier(imgBack, "drawable", videoActivity.getPackageName());
            String imgFront = "magic_finger_" + product.getBundle() + "_front";
            int imgFrontResource = videoActivity.getResources().getIdentifier(imgFront, "drawable", videoActivity.getPackageName());
            magicFingerView.setBitmap(videoActivity, imgBackResource, imgFrontResource);
        } else {
            // For bundle abc this gives <bundles>/abc/magic_finger_abc_front.png and the matching
            // _back.png.
            String imagePath = String.format("%s/%s", ZUFileHelper.getBlundesPath(), product.getBundle());
            String front = String.format("%s/magic_finger_%s_front.png", imagePath, product.getBundle());
            String back = String.format("%s/magic_finger_%s_back.png", imagePath, product.getBundle());
            magicFingerView.setBitmap(videoActivity, back, front);
        }
        // The drawing view takes the video's size and is shifted down by VideoActivity.dy so it
        // lines up with the video on screen.
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(VideoActivity.videoSize.x, VideoActivity.videoSize.y);
        magicFingerView.setY(VideoActivity.dy);
        magicFingerView.setLayoutParams(rlp);
        imgTap = (ImageView) view.findViewById(R.id.ga_tutorial);
        Animation animation = new AlphaAnimation(1f, 0f);
        animation.setDuration(300);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        imgTap.startAnimation(animation);
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Timer tasks run on a background thread, so the work is posted to the UI thread,
                // and any exception there is swallowed.
                videoActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            VideoActivity.isGameRunning = false;
                            VideoActivity.activity.stopTictac();
                            ZUVideoPlayerHelper.getInstance().playVideo();
                            hidePB();
                        } catch (Exception e) {
                        }
                    }
                });

            }
        };
        timer = new Timer();
        // The view receives this game, while the end-of-game task stays unscheduled until
        // startTimer runs.
        magicFingerView.sendActivity(this);
    }

    public void removeView() {
        ViewGroup root = (ViewGroup) VideoActivity.activity.getWindow().getDecorView().getRootView();
        // Returns quietly when no view carries the tag, so calling it twice does nothing the
        // second time.
        View rootView = root.findViewWithTag("magicFingerGame");
        if (rootView!=null) {
            ((ViewGroup) rootView.getParent()).removeView(root.findViewWithTag("magicFingerGame"));
        }
    }

    private void hidePB(){
        magicFingerView.hidePB();
    }
    /**
     * The Timer and TimerTask scheduled here are the ones startGame created; startGame is what
     * creates new ones for the next game.
     */
    public void startTimer() {
        if (imgTap != null) {
            imgTap.clearAnimation();
            imgTap.setVisibility(View.GONE);
        }
        int time = isTablet ? 15000 : 20000;
        timer.schedule(timerTask, time);
    }

    public void destroyTimer() {
        // cancel stops the timer thread, and purge then drops the cancelled task from the timer's
        // queue.
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
    }

}
