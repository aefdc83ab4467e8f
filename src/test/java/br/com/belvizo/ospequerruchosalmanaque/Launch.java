/*
 * Finds the launcher activity by asking the package manager for ACTION_MAIN with CATEGORY_LAUNCHER
 * in this package, so whichever activity the manifest marks as launcher is used. If that activity
 * finishes itself at once after starting another, the started one is built in its place, one step
 * only. The main looper is idled before the decor view is drawn, and the 800x480 landscape
 * qualifiers fix the picture's size.
 */
package br.com.belvizo.ospequerruchosalmanaque;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android does: the manifest's Application, then its launcher activity, and
 * whatever screen that opens; writes a picture of the screen shown to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land")
public class Launch {

    @Test
    public void start() throws Exception {
        // setPackage limits resolution to this app's own activities.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        // Takes the first match; an empty result throws IndexOutOfBoundsException. Setting the
        // class name makes the intent explicit, so the built activity gets the same intent Android
        // would deliver.
        launcher.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
        Activity activity = Robolectric.buildActivity(Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class), launcher).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Only a finishing activity that has started another is skipped; an activity that stays
        // open is pictured itself.
        if (activity.isFinishing() && next != null) {
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        // Idling runs the pending layout and callbacks so the decor view has its final size. A
        // zero width or height would make createBitmap throw IllegalArgumentException.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target directory must already
        // exist or FileOutputStream throws FileNotFoundException.
        File out = new File("target/start.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Opened " + activity.getClass().getName() + "; screen written to " + out.getAbsolutePath());
    }
}
