package android.support.v7.app;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * Stand-in for the media router's route button (mediarouter-v7 is not served): a plain button
 * showing the remote indicator; CastButtonFactory makes its click offer the cast device.
 */
public class MediaRouteButton extends ImageButton {

    public MediaRouteButton(Context context) {
        super(context);
    }

    public MediaRouteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackground(null);
    }

    public void setRemoteIndicatorDrawable(Drawable drawable) {
        setImageDrawable(drawable);
    }
}
