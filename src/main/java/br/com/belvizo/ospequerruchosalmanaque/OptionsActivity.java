/*
 * Options screen that links to a companion app. On every start it checks whether the companion
 * package is installed. Tapping the cross-app button then either launches that app's main activity
 * directly or slides in a CrossAppFragment.
 */
package br.com.belvizo.ospequerruchosalmanaque;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import br.com.belvizo.balboa.activities.ZUOptionsActivity;
import br.com.belvizo.ospequerruchosalmanaque.Fragments.CrossAppFragment;

public class OptionsActivity extends ZUOptionsActivity {

    /**
     * Refreshed in onStart, so it reflects installs or removals made while this screen was in the
     * background.
     */
    private boolean hasCrossApp;

    public View fragCrossApp;
    public boolean isFragmentOn;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_options;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragCrossApp = findViewById(R.id.frag_crossapp);
    }

    @Override
    protected String getAppName() {
        return getString(R.string.app_name);
    }

    @Override
    public void onStart() {
        super.onStart();
        checkIfHasCrossApp();
    }

    public void checkIfHasCrossApp() {
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, and the
            // catch branch turns that into false.
            getPackageManager().getPackageInfo("br.com.belvizo.pequerruchosandroid", 0);

            hasCrossApp = true;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

            hasCrossApp = false;

        }
    }

    public void onClickCrossApp(View v) {

        if (hasCrossApp) {

            Intent intent = new Intent(Intent.ACTION_SEND);
            // The explicit class name sends the intent to the companion's main activity, whatever
            // the SEND action would otherwise resolve to.
            intent.setClassName("br.com.belvizo.pequerruchosandroid", "br.com.belvizo.pequerruchosandroid.MainActivity");
            startActivity(intent);

        } else {

            // On tablets a translucent backdrop is shown behind the fragment, and isFragmentOn
            // records that it is showing.
            if (getResources().getBoolean(R.bool.is_tablet)) {
                isFragmentOn = true;
                fragCrossApp.setBackgroundColor(getResources().getColor(R.color.cr_alpha_bg));
            }

            CrossAppFragment crossFragment = new CrossAppFragment();
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // The back stack entry lets Back pop the fragment. The custom animations play anim_up
            // on enter and pop-enter, and anim_down on exit and pop-exit.
            transaction.addToBackStack("to");
            transaction.setCustomAnimations(R.anim.anim_up, R.anim.anim_down, R.anim.anim_up, R.anim.anim_down);
            transaction.replace(R.id.frag_crossapp, crossFragment);
            transaction.commit();

        }

    }

}
