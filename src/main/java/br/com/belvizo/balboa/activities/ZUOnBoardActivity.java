/*
 * Onboarding base: if the tutorial flag is already stored, onCreate goes straight to the main
 * screen and skips the image setup. Otherwise the subclass's ImageSwitcher gets a factory of
 * fit-centred ImageViews and shows the first page. onRestart runs when the screen comes back from
 * being stopped, and it opens the main screen once isFirstTime is false.
 */
package br.com.belvizo.balboa.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import br.com.belvizo.balboa.ZUApplication;
import br.com.belvizo.balboa.models.entities.ZUProduct;

/**
 * The tutorial shown on the first run. Once it was seen, and back from its video, the main screen
 * opens instead.
 */
public abstract class ZUOnBoardActivity extends ZUActivity {

    protected int stage = 0;
    protected boolean isFirstTime = true;

    public abstract void onClickAdvanceOnboard(View view);

    protected abstract int getNumPages();

    protected abstract int getFirstImage();

    protected abstract ImageSwitcher getImageSwitcher();

    protected abstract void onPageChangedListener();

    public abstract ZUProduct getProductToPlay();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning here means getImageSwitcher is never used on this path.
        if (hasSeenTutorial()) {
            openMain();
            return;
        }
        ImageSwitcher switcher = getImageSwitcher();
        // The factory must be set before setImageResource, which asks it for the views to swap.
        switcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                ImageView view = new ImageView(ZUOnBoardActivity.this);
                view.setScaleType(ImageView.ScaleType.FIT_CENTER);
                return view;
            }
        });
        switcher.setImageResource(getFirstImage());
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (!isFirstTime) openMain();
    }

    private boolean hasSeenTutorial() {
        // Reads the boolean <package>.seenTutorial from the preferences named after the package;
        // it defaults to false, so a fresh install sees the tutorial.
        return ZUApplication.getContext().getSharedPreferences(getPackageName(), 0)
                .getBoolean(getPackageName() + ".seenTutorial", false);
    }

    private void openMain() {
        startActivity(intentForScreen("MainActivity"));
        finish();
    }

    protected Class<?> getVideoClass() {
        try {
            // A missing class becomes an unchecked IllegalStateException.
            return Class.forName(getPackageName() + ".VideoActivity");
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
