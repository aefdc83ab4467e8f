/*
 * Builds a cross-promotion panel shown over either MainActivity or OptionsActivity. One button
 * opens an external link. Closing the panel resets the host's overlay state and pops the fragment
 * off the host's back stack. The host is found from the container's context, so the fragment must
 * be inflated into a view owned by one of those two activities.
 */
package br.com.belvizo.ospequerruchosalmanaque.Fragments;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.belvizo.balboa.activities.ZUActivity;
import br.com.belvizo.ospequerruchosalmanaque.MainActivity;
import br.com.belvizo.ospequerruchosalmanaque.OptionsActivity;
import br.com.belvizo.ospequerruchosalmanaque.R;

public class CrossAppFragment extends Fragment {

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_crossapp, container, false);
        // The container's context is taken as the hosting activity, and anything that is not a
        // MainActivity is treated as an OptionsActivity.
        ZUActivity activity = (ZUActivity) container.getContext();
        MainActivity mainActivity = null;
        OptionsActivity optionsActivity = null;
        if (activity instanceof MainActivity) {
            mainActivity = (MainActivity) activity;
        } else {
            optionsActivity = (OptionsActivity) activity;
        }
        view.findViewById(R.id.cr_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_VIEW hands the URI from string resources to whichever installed app
                // handles it.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.link_cross_app)));
                startActivity(intent);
            }
        });
        // These final copies let the anonymous listener below capture whichever host was found;
        // exactly one of them is non-null.
        final MainActivity finalMainActivity = mainActivity;
        final OptionsActivity finalOptionsActivity = optionsActivity;
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both branches do the same three steps on their host: make the fragment container
                // transparent, mark no fragment as shown, then pop this fragment.
                if (finalMainActivity != null) {
                    finalMainActivity.fragCrossApp.setBackgroundColor(Color.TRANSPARENT);
                    finalMainActivity.isFragmentOn = false;
                    finalMainActivity.getSupportFragmentManager().popBackStack();
                } else {
                    finalOptionsActivity.fragCrossApp.setBackgroundColor(Color.TRANSPARENT);
                    finalOptionsActivity.isFragmentOn = false;
                    finalOptionsActivity.getSupportFragmentManager().popBackStack();
                }
            }
        };
        view.findViewById(R.id.cr_close).setOnClickListener(listener);
        // On tablets a tap on the background area also closes the panel; on phones only the close
        // button does.
        if (getResources().getBoolean(R.bool.is_tablet)) {
            view.findViewById(R.id.cr_bg).setOnClickListener(listener);
        }
        return view;
    }

}
