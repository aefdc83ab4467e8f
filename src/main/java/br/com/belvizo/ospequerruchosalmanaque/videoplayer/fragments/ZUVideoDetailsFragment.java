/*
 * Shows the current video's name, collection and thumbnail, holds the Chromecast route button, and
 * offers a lock button that hands control to the host VideoActivity. The text and image views live
 * in static fields so updateProductDetails can refresh them from outside once onCreateView has
 * run. Setting up the view also creates the activity's ZUChromecastManager around the route
 * button, so the fragment must be attached to a VideoActivity.
 */
package br.com.belvizo.ospequerruchosalmanaque.videoplayer.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.MediaRouteButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.ospequerruchosalmanaque.R;
import br.com.belvizo.ospequerruchosalmanaque.VideoActivity;
import br.com.belvizo.ospequerruchosalmanaque.videoplayer.chromecast.ZUChromecastManager;

public class ZUVideoDetailsFragment extends Fragment
{
    private View mView;
    private static TextView videoName, videoCollection;
    private static ImageView videoThumb;
    private static Context context;
    public static MediaRouteButton mediaRouteButton;

    public static void singleVideoLayout()
    {
    }

    /**
     * The thumbnail resource comes from the activity's own lookup through its static activity
     * field; product and its collection must be non-null.
     */
    public static void updateProductDetails(ZUProduct product)
    {
        videoName.setText(product.getName());
        videoCollection.setText(product.getCollection().getName());
        videoThumb.setImageResource(VideoActivity.activity.getImageResouce(product));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mView = inflater.inflate(R.layout.zu_video_details, container, false);
        context = inflater.getContext();

        setupInterface();

        return mView;
    }

    private void setupInterface() {
        videoName = (TextView) mView.findViewById(R.id.video_name);
        videoCollection = (TextView) mView.findViewById(R.id.video_collection);
        videoThumb = (ImageView) mView.findViewById(R.id.video_thumb);
        mediaRouteButton = (MediaRouteButton) mView.findViewById(R.id.media_route_button);
        ImageButton lockButton = (ImageButton) mView.findViewById(R.id.lock);
        lockButton.setOnClickListener(lockClickListener());
        // The cast fails unless the host activity is a VideoActivity, and each new view replaces
        // the activity's chromecastManager.
        VideoActivity activity = (VideoActivity) getActivity();
        activity.chromecastManager = new ZUChromecastManager(activity, mediaRouteButton);
    }

    /**
     * The saved inflater context is cast to VideoActivity, so it must be that activity.
     */
    public View.OnClickListener lockClickListener()
    {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((VideoActivity)context).switchToLocked();
            }
        };
    }
}
