/*
 * Shows the next, previous and play/pause controls for the video player and forwards their taps to
 * the shared ZUVideoPlayerHelper instance. onCreateView inflates the layout, and setupInterface
 * stores the three buttons in static fields. Because of that, the static layout and icon methods
 * can be called from elsewhere without a fragment reference, but only after a view has been
 * created. The next and previous listeners ask the helper to change video and then show the pause
 * icon. The pause listener checks the helper's mediaPlayer and toggles between playing and paused,
 * swapping the icon to match.
 */
package br.com.belvizo.ospequerruchosalmanaque.videoplayer.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import br.com.belvizo.ospequerruchosalmanaque.R;
import br.com.belvizo.ospequerruchosalmanaque.videoplayer.ZUVideoPlayerHelper;

public class ZUVideoControllerFragment extends Fragment
{
    private View mView;
    /**
     * Set again on every onCreateView and passed to the helper whenever the video changes.
     */
    private static Context context;
    private static ImageButton nextButton, prevButton, pauseButton;

    /**
     * The four layout methods only toggle the next and previous buttons; they read static fields,
     * so calling them before onCreateView throws a NullPointerException.
     */
    public static void singleVideoLayout()
    {
        nextButton.setVisibility(View.INVISIBLE);
        prevButton.setVisibility(View.INVISIBLE);
    }

    public static void lastVideoLayout()
    {
        prevButton.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.INVISIBLE);
    }

    public static void firstVideoLayout()
    {
        nextButton.setVisibility(View.VISIBLE);
        prevButton.setVisibility(View.INVISIBLE);
    }

    public static void middleVideoLayout()
    {
        prevButton.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the pause icon, meaning playback is running; a null button before the view exists is
     * caught and printed rather than thrown.
     */
    public static void setPauseButton() {
        try {
            pauseButton.setImageResource(R.drawable.play_bt_pause);
        } catch (Exception e){e.printStackTrace();}
    }

    public static void setPlayButton() {
        try {
            pauseButton.setImageResource(R.drawable.play_bt_play);
        } catch (Exception e){e.printStackTrace();}
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mView = inflater.inflate(R.layout.zu_media_controller, container, false);
        context = inflater.getContext();

        setupInterface();

        return mView;
    }

    public void setupInterface() {
        nextButton = (ImageButton) mView.findViewById(R.id.next);
        prevButton = (ImageButton) mView.findViewById(R.id.prev);
        pauseButton = (ImageButton) mView.findViewById(R.id.pause);

        nextButton.setOnClickListener(nextVideoClickListener());
        prevButton.setOnClickListener(prevVideoClickListener());
        pauseButton.setOnClickListener(pauseVideoClickListener());
    }

    public View.OnClickListener nextVideoClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZUVideoPlayerHelper.getInstance().nextVideo(context);
                setPauseButton();
            }
        };
    }

    public View.OnClickListener prevVideoClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZUVideoPlayerHelper.getInstance().prevVideo(context);
                setPauseButton();
            }
        };
    }

    public View.OnClickListener pauseVideoClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The icon shows the action the next tap will take: pausing switches it to
                    // play, and starting playback switches it to pause.
                    if (ZUVideoPlayerHelper.getInstance().mediaPlayer.isPlaying()) {
                        ZUVideoPlayerHelper.getInstance().pauseVideo();
                        setPlayButton();
                    } else {
                        ZUVideoPlayerHelper.getInstance().playVideo();
                        setPauseButton();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }
}
