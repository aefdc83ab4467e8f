/*
 * Options screen base: onCreate fills the version line with the subclass's app name and the
 * installed versionName. The buttons open the delete screen or copy the store's owned purchases
 * into the local record.
 */
package br.com.belvizo.balboa.activities;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import br.com.belvizo.balboa.R;
import br.com.belvizo.balboa.models.managers.ZUProductManager;
import br.com.belvizo.balboa.support.ZUUIHelper;

import com.android.vending.billing.BillingStore;

import java.util.List;

/**
 * Options: the app's name and version, deleting content and restoring purchases.
 */
public abstract class ZUOptionsActivity extends ZUActivity {

    protected abstract String getAppName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stays empty if the package lookup fails, so the version line still shows the app name.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.op_version)).setText(getString(R.string.op_version, getAppName(), version));
    }

    public void onClickDeleteContent(View v) {
        startActivity(intentForScreen("DeleteActivity"));
    }

    /**
     * Records every purchase that the store says is owned.
     */
    public void onClickRestorePurchases(View v) {
        List<String> owned = BillingStore.getInstance().getOwnedPurchases();
        for (String id : owned) {
            ZUProductManager.getInstance().recordPurchase(id);
        }
        // Restoring the same ID twice changes nothing, because the record is a set. The toast
        // reports the store's count, for example 3 for three owned IDs.
        ZUUIHelper.showToast(owned.isEmpty() ? getString(R.string.op_nothing_restored)
                : getString(R.string.op_restored, owned.size()));
    }
}
