/*
 * Shows the locked player controls, where unlocking needs the unlock button held for about 2.2
 * seconds while a progress bar fills. Pressing starts a CountDownTimer that fills mProgress and,
 * if it completes, clears the static VideoActivity.isLocked flag. On release the listener reads
 * that flag: if it is still locked, the hold was too short and the bar is reset. If it is
 * unlocked, the activity switches to its unlocked layout.
 */
package br.com.belvizo.ospequerruchosalmanaque.videoplayer.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import br.com.belvizo.ospequerruchosalmanaque.R;
import br.com.belvizo.ospequerruchosalmanaque.VideoActivity;

public class ZUVideoLockedFragment extends Fragment
{
    private View mView;
    private ImageButton unlockButton;
    private static Context context;
    public static boolean isUnlocking = false;
    private LinearLayout bar;
    private static final int sDefaultTimeoutLock = 2200;
    private ProgressBar mProgress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mView = inflater.inflate(R.layout.zu_locked_media_controller, container, false);
        context = inflater.getContext();

        setupInterface();

        return mView;
    }

    private void setupInterface() {
        mProgress = (ProgressBar)mView.findViewById(R.id.video_locked_bar);
        unlockButton = (ImageButton) mView.findViewById(R.id.unlock_button);
        unlockButton.setOnTouchListener(unlockTouchListener());

        bar = (LinearLayout) mView.findViewById(R.id.locked_bar_container);
    }

    public View.OnTouchListener unlockTouchListener()
    {
        return new View.OnTouchListener() {
            CountDownTimer countDownTimer;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // This branch means the button was released before the timer finished: isLocked is
                // still true, so the hold is abandoned and the lock icon and hidden bar are
                // restored.
                if(event.getAction() == MotionEvent.ACTION_UP && VideoActivity.isLocked) {
                    isUnlocking = false;

                    countDownTimer.cancel();
                    countDownTimer = null;
                    mProgress.setProgress(0);
                    unlockButton.setImageResource(R.drawable.play_bt_lock_normal);
                    bar.setVisibility(View.INVISIBLE);
                    VideoActivity.isLocked = true;
                } if(event.getAction() == MotionEvent.ACTION_UP && !VideoActivity.isLocked) {
                    isUnlocking = false;

                    ((VideoActivity)context).switchToUnlocked();

                    countDownTimer.cancel();
                    mProgress.setProgress(0);
                } if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    isUnlocking = true;
                    bar.setVisibility(View.VISIBLE);
                    // Locks again at the start of each hold, so a new press has to run the full
                    // timer.
                    VideoActivity.isLocked = true;
                    unlockButton.setImageResource(R.drawable.progress_circle);

                    countDownTimer = new CountDownTimer(sDefaultTimeoutLock, 100) {

                        @Override
                        public void onTick(long l) {
                            if (l > 200) {
                                // Elapsed time divided into 22 ms steps gives a percentage: with
                                // 1100 ms left, (2200 - 1100) / 22 = 50; at 200 ms left or less
                                // the bar is set to its maximum.
                                int progress = (int) ((sDefaultTimeoutLock - l) / (sDefaultTimeoutLock / 100));
                                mProgress.setProgress(progress);
                            } else {
                                mProgress.setProgress(mProgress.getMax());
                            }
                        }

                        @Override
                        public void onFinish() {
                            if(mProgress.getProgress() == mProgress.getMax()) {
                                VideoActivity.isLocked = false;
                            }
                        }
                    }.start();
                }

                // Returning false leaves the event unconsumed, so the button's own touch handling
                // still runs.
                return false;
            }
        };
    }
}
