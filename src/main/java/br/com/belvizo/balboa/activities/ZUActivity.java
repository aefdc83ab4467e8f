package br.com.belvizo.balboa.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * Base screen: sets the subclass's layout, and closes on the close button.
 */
public abstract class ZUActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResourceId());
    }

    protected abstract int getLayoutResourceId();

    public void onClickClose(View v) {
        finish();
    }

    /**
     * Hides the system bars; a swipe from the edge shows them for a while.
     */
    public void enableImmersiveMode(View view) {
        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /**
     * Plain stand-in: the ad service is not rebuilt here, so no interstitial is loaded.
     */
    protected void loadInterstitial() {
    }

    /**
     * Plain stand-in: the ad service is not rebuilt here, so no interstitial shows.
     */
    protected void showInterstitial() {
    }

    /**
     * An app screen, found by the app's package name and the screen's class name.
     */
    protected Intent intentForScreen(String screen) {
        return new Intent().setClassName(this, getPackageName() + "." + screen);
    }
}
