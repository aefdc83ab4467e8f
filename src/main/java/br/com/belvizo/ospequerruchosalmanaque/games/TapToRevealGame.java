/*
 * Runs a find-the-objects game over the video. Each object is a rectangle given as fractions of
 * the video size, turned into an invisible clickable view on a full-screen layout. Each tap marks
 * its rectangle with a circle, disables it and counts it, optionally showing the count and playing
 * a number sound. When every object is found, finishGame runs after a short delay. An 18-second
 * timeout also calls finishGame, which removes the layout, clears the running flags and resumes
 * the video. startGame must run before any tap, since onTap and finishGame use the activity it
 * stores.
 */
package br.com.belvizo.ospequerruchosalmanaque.games;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import br.com.belvizo.balboa.support.ui.ZUTextView;
import br.com.belvizo.ospequerruchosalmanaque.Application;
import br.com.belvizo.ospequerruchosalmanaque.R;
import br.com.belvizo.ospequerruchosalmanaque.VideoActivity;
import br.com.belvizo.ospequerruchosalmanaque.videoplayer.ZUVideoPlayerHelper;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class TapToRevealGame {

    /**
     * Timeout in milliseconds, counted from the end of startGame.
     */
    int maxTime = 18000;

    Timer animationTimer, lifecycleTimer;
    /**
     * Corner pairs: entry 2i is the top-left and entry 2i+1 the bottom-right of object i, each as
     * {x, y} fractions of the video size.
     */
    ArrayList<Double[]> objects;
    private int numberOfObjects = 0;
    /**
     * Number of distinct objects found so far; each region counts only once because its click
     * listener is removed on the first tap.
     */
    private int objectsTapped = 0;

    private Activity activity;
    ImageView imgTap;
    boolean isGameRunning;
    private boolean showCounter;
    ZUTextView txtView;

    public TapToRevealGame(ArrayList<Double[]> objectCoords, boolean showCounter) {

        objects = objectCoords;
        // A trailing unpaired entry is ignored, so 5 entries give 2 objects. With an empty list no
        // tap can finish the game, and only the timeout ends it.
        numberOfObjects = objects.size()/2;
        objectsTapped = 0;
        this.showCounter = showCounter;
    }

    public void startGame(final Context context, VideoActivity activity) {

        this.activity = activity;

        isGameRunning = true;
        VideoActivity.isGameRunning = true;

        // Reset here as well, so calling startGame again begins a fresh count.
        objectsTapped = 0;

        final View gameView = LayoutInflater.from(context).inflate(R.layout.game_tap_to_reveal, null, false);
        gameView.setTag("TapToRevealGame");

        activity.addContentView(gameView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        final ViewGroup canvas = (ViewGroup) gameView.findViewById(R.id.canvas);

        if (showCounter) {

            txtView = new ZUTextView(gameView.getContext());
            // The color is looked up by its resource name "pink" in the app package.
            int colorResID = gameView.getResources().getIdentifier("pink", "color", activity.getPackageName());
            int textColor = gameView.getResources().getColor(colorResID);
            txtView.setTextColor(textColor);
            txtView.setTag("counter");

            txtView.setText("");
            txtView.setGravity(Gravity.CENTER);
            Drawable d = activity.getResources().getDrawable(R.drawable.act_counter_bg);
            txtView.setBackgroundDrawable(d);

            Typeface myFont = Typeface.createFromAsset(gameView.getContext().getAssets(), "fonts/janda.ttf");
            txtView.setTypeface(myFont);
            // The counter stays hidden until the first tap sets a number.
            txtView.setVisibility(View.GONE);

            float sizef = activity.getResources().getDimension(R.dimen.act_counter);
            txtView.setTextSize(sizef);

            int size = (int) activity.getResources().getDimension(R.dimen.act_size);
            int margin = (int) canvas.getResources().getDimension(R.dimen.act_margin);

            RelativeLayout.LayoutParams lpTxt = new RelativeLayout.LayoutParams(size, size);

            lpTxt.setMargins(margin, 0, 0, 0);

            // Places the counter at the left edge, vertically centered and inset by act_margin.
            lpTxt.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            lpTxt.addRule(RelativeLayout.CENTER_VERTICAL);

            txtView.setLayoutParams(lpTxt);

            canvas.addView(txtView);

        }

        // each object is a pair of relative corners: top-left, then bottom-right
        for(int i=0; i<objects.size()/2; i++){

            final View v = new View(context);
            int left = (int) (objects.get(i*2)[0] * VideoActivity.videoSize.x);
            // Only the top is shifted by dy, the vertical offset of the video; x is used as is.
            int top = (int) (objects.get(i*2)[1] * VideoActivity.videoSize.y) + VideoActivity.dy;
            // Width and height are bottom-right minus top-left in pixels. For example, corners
            // (0.25, 0.5) and (0.5, 0.75) on a 1000x600 video with dy = 40 give left 250, top 340,
            // width 250 and height 490 - 340 = 150.
            ViewGroup.LayoutParams lastbtlp = new ViewGroup.LayoutParams((int) (objects.get(i*2+1)[0] * VideoActivity.videoSize.x) - left,  (int) (objects.get(i*2+1)[1] * VideoActivity.videoSize.y + VideoActivity.dy) - top);
            v.setLayoutParams(lastbtlp);
            v.setX(left);
            v.setY(top);
            canvas.addView(v);

            // Tags are view0, view1 and so on, by object index.
            v.setTag("view"+i);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    onTap(v, canvas);

                }
            });

        }

        animateTutorial(canvas, gameView);

        startLifecycleTimer();

    }

    private void onTap(View v, final ViewGroup canvas) {

        // imgTap is null only if animateTutorial has not run; any tap stops the hint.
        if (imgTap != null) {

            imgTap.clearAnimation();
            imgTap.setVisibility(View.GONE);

        }

        ImageView imgView = new ImageView(v.getContext());
        imgView.setImageDrawable(activity.getResources().getDrawable(R.drawable.act_select_circle));

        // The bitmap size is read so that the circle can be centered on the region; for example, a
        // 100x100 circle on a region centered at (375, 415) is placed at (325, 365).
        BitmapDrawable dr = (BitmapDrawable) activity.getResources().getDrawable(R.drawable.act_select_circle);
        final int height = dr.getBitmap().getHeight();
        final int width = dr.getBitmap().getWidth();

        imgView.setX((v.getX() + v.getWidth() / 2) - (width / 2));
        imgView.setY(((v.getY() + v.getHeight() / 2)) - (height / 2));

        canvas.addView(imgView);

        // Removing the listener means later taps on this region count for nothing.
        v.setOnClickListener(null);
        objectsTapped++;

        if (showCounter) {

            txtView.setVisibility(View.VISIBLE);
            txtView.setText(String.valueOf(objectsTapped));

            // Picks the number sound by the new count, so numbersIDs needs an entry for every
            // count up to numberOfObjects.
            int id = Application.numbersIDs.get(objectsTapped);
            Application.soundPool.play(id, 1.0f, 1.0f, 1, 0, 1);
        }

        if (objectsTapped >= numberOfObjects){

            TimerTask animationTask = new TimerTask() {
                @Override
                public void run() {

                    // Runs on the timer thread; finishGame moves the view work to the UI thread.
                    finishGame();
                }
            };

            // The finish waits 1000 ms when the counter is shown and 500 ms otherwise, so the last
            // circle and count stay visible that long.
            int delay = showCounter? 1000 : 500;
            animationTimer = new Timer();
            animationTimer.schedule(animationTask, delay);
         }
    }

    private void animateTutorial(ViewGroup canvas, View gameView) {
        AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
        alpha.setDuration(300); //You can manage the blinking time with this parameter
        alpha.setInterpolator(new AccelerateDecelerateInterpolator());
        alpha.setRepeatCount(Animation.INFINITE);
        alpha.setRepeatMode(Animation.REVERSE);

        Drawable image = activity.getResources().getDrawable(R.drawable.act_ico_tap);

        imgTap = new ImageView(gameView.getContext());
        imgTap.setImageDrawable(image);

        int margin = (int) canvas.getResources().getDimension(R.dimen.act_margin);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Puts the blinking hint in the bottom-right corner, inset by act_margin.
        lp.setMargins(0, 0, margin, margin);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        imgTap.setLayoutParams(lp);
        canvas.addView(imgTap);
        imgTap.startAnimation(alpha);

    }

    private void finishGame() {

        // Cancels both timers so that the remaining one cannot finish the game a second time.
        destroyTimer();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                ViewGroup parentView = (ViewGroup) VideoActivity.activity.getWindow().getDecorView().getRootView();
                ViewGroup parent = ((ViewGroup) parentView.findViewWithTag("TapToRevealGame").getParent());

                parent.removeView(parentView.findViewWithTag("counter"));

                // Removing the game layout also removes the regions, circles, hint and counter
                // that were added inside its canvas.
                parent.removeView(parentView.findViewWithTag("TapToRevealGame"));

                isGameRunning = false;
                VideoActivity.isGameRunning = false;
                VideoActivity.activity.stopTictac();
                // Video playback resumes only after the overlay is gone.
                ZUVideoPlayerHelper.getInstance().playVideo();

            }
        });

    }

    public void destroyTimer() {

        if (animationTimer != null) {

            animationTimer.cancel();
        }

        if (lifecycleTimer != null) {

            lifecycleTimer.cancel();
        }
    }


    private void startLifecycleTimer() {

        lifecycleTimer = new Timer();
        TimerTask timeoutTask = new TimerTask() {
            @Override
            public void run() {

                // Also checks the shared static flag, so the timeout does nothing once either flag
                // has been cleared.
                if (isGameRunning && VideoActivity.isGameRunning) {

                    finishGame();

                }
            }
        };

        // Fires once, maxTime ms after startGame has finished its setup.
        lifecycleTimer.schedule(timeoutTask, maxTime);

    }

}
