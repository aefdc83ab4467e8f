/*
 * Once ZUPromoActivity reports its products loaded, this fills in and fades in the promotion
 * screen: the discount figure, a description built from the promo's product count and discount,
 * and the bundle price.
 */
package br.com.belvizo.ospequerruchosalmanaque;

import android.annotation.SuppressLint;
import android.widget.TextView;

import br.com.belvizo.balboa.activities.ZUPromoActivity;

public class PromoActivity extends ZUPromoActivity {

    @SuppressLint("WrongViewCast")
    @Override
    protected void didFinishLoadingProducts () {

        TextView off = (TextView) findViewById(R.id.pr_discount);
        off.setText("" + discountForLanguageBundle());

        TextView discounts = (TextView) findViewById(R.id.pr_desc);
        // pr_discount_bottom takes two arguments in this order: the promo's total product count,
        // then the discount.
        discounts.setText(getString(R.string.pr_discount_bottom, mPromo.getTotalProducts(), discountForLanguageBundle()));

        TextView btPrice = (TextView) findViewById(R.id.pr_bt);
        btPrice.setText(priceLanguageBundle);

        // Each view animates to full opacity with the default ViewPropertyAnimator duration and
        // starts without an explicit start().
        discounts.animate().alpha(1.0f);
        findViewById(R.id.pr_discount_container).animate().alpha(1.0f);
        btPrice.animate().alpha(1.0f);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_promo;
    }
}
