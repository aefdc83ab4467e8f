package br.com.belvizo.balboa.addons.videoplayer.chromecast;

import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity;

/**
 * The screen shown while the video plays on the cast device.
 */
public class ExpandedControlsActivity extends ExpandedControllerActivity {
}
