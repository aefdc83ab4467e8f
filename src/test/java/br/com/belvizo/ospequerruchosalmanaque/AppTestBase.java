/*
 * Shared helpers for Robolectric tests of the app: finding products by short name, granting store
 * ownership that is undone after each test, running the main looper, and building or starting
 * activities. storeOwns records every ID it grants, so forgetOwned can clear them in @After and
 * the billing store singleton does not carry ownership into later tests. waitFor joins the main
 * looper with background threads by polling and idling in turn.
 */
package br.com.belvizo.ospequerruchosalmanaque;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import br.com.belvizo.balboa.ZUApplication;
import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.models.managers.ZUProductManager;

import com.android.vending.billing.BillingStore;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric, as the manifest joins it, on a landscape phone unless a test
 * says otherwise.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public abstract class AppTestBase {

    /**
     * Prefix of full product IDs, so product("gato") looks up P + "gato".
     */
    static final String P = "br.com.belvizo.ospequerruchosalmanaque.pt.";

    private final ArrayList<String> owned = new ArrayList<>();

    @After
    public void forgetOwned() {
        // Only IDs granted through storeOwns are cleared; ownership set any other way stays in the
        // store.
        for (String id : owned) BillingStore.getInstance().setOwned(id, false);
    }

    /** The store owns this ID for the user, as after a purchase made elsewhere. */
    void storeOwns(String id) {
        owned.add(id);
        BillingStore.getInstance().setOwned(id, true);
    }

    static ZUProduct product(String name) {
        return ZUProductManager.getInstance().getProductWithID(P + name);
    }

    static void idle() {
        // Runs the tasks now queued on the main looper, where callbacks posted from background
        // work arrive.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, letting background threads work. */
    static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // Gives up after ten seconds, polling every 20 ms and idling the looper between checks so
        // main-thread callbacks can make the condition true.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
            idle();
        }
    }

    static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        // setup takes the activity through create, start and resume, so its views exist when the
        // helper returns.
        return Robolectric.buildActivity(type, intent).setup();
    }

    static <T extends Activity> T start(Class<T> type) {
        // Starts with no intent, for screens that need no extras.
        return open(type, null).get();
    }

    static Intent nextStarted(Activity activity) {
        // Takes the next recorded activity start off the queue, so each call returns a later one,
        // or null once none are left.
        return shadowOf(activity).getNextStartedActivity();
    }

    static void markTutorialSeen() {
        String pkg = ZUApplication.getContext().getPackageName();
        // Writes the flag synchronously, in the preferences file named after the package, under
        // the key <package>.seenTutorial, so a screen opened next reads it.
        ZUApplication.getContext().getSharedPreferences(pkg, 0).edit().putBoolean(pkg + ".seenTutorial", true).commit();
    }
}
