/*
 * Runs a three-page onboarding tutorial on top of ZUOnBoardActivity, which holds the stage
 * counter. Each tap on the advance button either moves to the next page's title, text, button
 * label and image, or, on the last page, records that the tutorial was seen, puts one product into
 * the shared playlist and opens the video screen.
 */
package br.com.belvizo.ospequerruchosalmanaque;

import android.content.Intent;
import android.view.View;
import android.widget.ImageSwitcher;
import android.widget.TextView;

import br.com.belvizo.balboa.ZUApplication;
import br.com.belvizo.balboa.activities.ZUOnBoardActivity;
import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.models.managers.ZUProductManager;
import br.com.belvizo.ospequerruchosalmanaque.videoplayer.ZUPlaylistManager;

public class OnBoardActivity extends ZUOnBoardActivity {
    @Override
    public void onClickAdvanceOnboard(View view) {

        // stage counts from 0, so with 3 pages this branch runs at stage 2, on the third tap.
        if (stage == getNumPages() - 1) {
            isFirstTime = false;

            // The flag is stored in preferences named after the package, under the package name
            // plus ".seenTutorial". commit writes it synchronously before the video screen opens.
            ZUApplication.getContext().getSharedPreferences(this.getPackageName(), 0).edit().putBoolean(this.getPackageName() + ".seenTutorial", true).commit();
            ZUPlaylistManager.getInstance().setItems(getProductToPlay());

            Intent intent = new Intent(this.getApplicationContext(), getVideoClass());
            startActivity(intent);
        } else {
            // Content is updated before stage is incremented, so the switch sees the page being
            // left. A tap at stage 0 shows page 2 and stage becomes 1, and a tap at stage 1 shows
            // page 3 and stage becomes 2.
            onPageChangedListener();
            stage++;
        }
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_onboard;
    }

    @Override
    public ZUProduct getProductToPlay() {
        return ZUProductManager.getInstance().getProductWithID("br.com.belvizo.ospequerruchosalmanaque.pt.cachorro");
    }

    @Override
    protected int getFirstImage() {
        return R.drawable.on_pic01;
    }

    @Override
    protected int getNumPages() {
        return 3;
    }

    @Override
    protected ImageSwitcher getImageSwitcher() {
        return (ImageSwitcher) findViewById(R.id.view_switcher);
    }

    @Override
    protected void onPageChangedListener() {

        TextView title = (TextView) findViewById(R.id.on_title);
        TextView txt   = (TextView) findViewById(R.id.on_txt);
        TextView btn   = (TextView) findViewById(R.id.on_btn);

        // No case 2 is needed, because at stage 2 onClickAdvanceOnboard takes the finishing branch
        // instead.
        switch (stage) {
            case 0:
                title.setText(R.string.on_title2);
                txt.setText(R.string.on_text2);
                btn.setText(R.string.on_btn2);
                getImageSwitcher().setImageResource(R.drawable.on_pic02);

                break;
            case 1:
                title.setText(R.string.on_title3);
                txt.setText(R.string.on_text3);
                btn.setText(R.string.on_btn3);
                getImageSwitcher().setImageResource(R.drawable.on_pic03);

                break;
        }
    }
}
