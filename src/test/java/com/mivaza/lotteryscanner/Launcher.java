/*
 * Drives one result screen end to end under Robolectric and prints what it shows instead of
 * asserting anything. The start test brings up ProductServices, then builds the activity named by
 * the screen property and passes the code property as its "code" extra. It then calls settle
 * twice: first until the lookup ends, then for one fixed second so the product image can arrive.
 * OfflineTest and ResultScreensTest import launch, settle and image as well. The servers are
 * stopped in finally, so a launch that throws still frees ports 80 and 443.
 */
package com.mivaza.lotteryscanner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import productservice.ProductServices;

// The start command (README): Robolectric hosts the app here. With the product services' stand-in up, it launches
// the screen named by -Dscreen with the scanned code -Dcode, as Android does, lets the lookup finish and prints
// what the screen shows.
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    /**
     * setup runs the activity through its start-up lifecycle, so its onCreate already sees the
     * "code" extra before get hands the activity back.
     */
    static <T extends Activity> T launch(Class<T> screen, String code) {
        return Robolectric.buildActivity(screen, new Intent().putExtra("code", code)).setup().get();
    }

    // Runs the main thread's tasks until done holds or the time runs out.
    static boolean settle(BooleanSupplier done, long millis) throws InterruptedException {
        // done is checked before each round, so a condition that already holds returns at once.
        // Each 10 ms sleep gives background threads time to post their results, and idleMainLooper
        // then runs what they posted.
        for (long end = System.currentTimeMillis() + millis; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // The condition is checked once more after the loop, so a result posted during the last
        // idle still counts as success.
        return done.getAsBoolean();
    }

    static Bitmap image(Activity screen) {
        ImageView view = screen.findViewById(R.id.productimage);
        // Gives null while the view has no drawable. Any drawable that is set is cast to
        // BitmapDrawable.
        return view.getDrawable() == null ? null : ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void start() throws Exception {
        ProductServices.start();
        try {
            // The class name is the package plus the property, so -Dscreen=ResultActivityqrba
            // loads com.mivaza.lotteryscanner.ResultActivityqrba. asSubclass throws if that class
            // is not an Activity.
            Activity screen = launch(Class.forName(getClass().getPackage().getName() + "." + System.getProperty("screen"))
                    .asSubclass(Activity.class), System.getProperty("code"));
            // Stops as soon as the dialog is dismissed, or as soon as any toast appears even with
            // the dialog still up, and gives up after 10 s. The result is ignored, so the printing
            // below goes ahead either way.
            settle(() -> !ShadowDialog.getLatestDialog().isShowing() || ShadowToast.getLatestToast() != null, 10000);
            // The condition never holds, so this always runs for the full second, idling the main
            // looper about every 10 ms.
            settle(() -> false, 1000); // the product image
            // Prints each label as resource name and text, adds "(hidden)" when the label or an
            // ancestor is not visible, and gives a ColorDrawable background as eight hex ARGB
            // digits. For example, argb(216, 3, 139, 10) prints "#D8038B0A".
            for (int id : new int[] {R.id.barcodenumber, R.id.finalresult, R.id.productname, R.id.price, R.id.rtv}) {
                TextView view = screen.findViewById(id);
                System.out.println(screen.getResources().getResourceEntryName(id) + ": " + view.getText()
                        + (view.isShown() ? "" : " (hidden)") + (view.getBackground() instanceof ColorDrawable
                        ? String.format(" on #%08X", ((ColorDrawable) view.getBackground()).getColor()) : ""));
            }
            System.out.println("product image shown: " + (image(screen) != null));
            System.out.println("more info shown: " + screen.findViewById(R.id.moreinfo).isShown());
            System.out.println("progress dialog showing: " + ShadowDialog.getLatestDialog().isShowing());
            System.out.println("latest toast: " + ShadowToast.getTextOfLatestToast());
            // getNextStartedActivity removes the intent it returns and prints null when nothing
            // was started.
            System.out.println("started: " + shadowOf(screen).getNextStartedActivity());
        } finally {
            ProductServices.stop();
        }
    }
}
