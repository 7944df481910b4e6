/*
 * Runs both result screens against ProductServices, which is started once before the class and
 * stopped after it. lookup launches a screen with a code and waits for the progress dialog to
 * close. The other helpers build on it: firstServiceProduct checks a product from the first
 * service along with its image, fallback checks a code answered by the second service and then one
 * neither service knows, and moreInfo reads the address the More Info button opens. Both screens
 * go through the same helpers, so only their verdict words and search addresses differ.
 */
package com.mivaza.lotteryscanner;

import static com.mivaza.lotteryscanner.Launcher.image;
import static com.mivaza.lotteryscanner.Launcher.launch;
import static com.mivaza.lotteryscanner.Launcher.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import productservice.ProductServices;

// The screens' jobs with the product services' stand-in up (stubs/products.txt).
@RunWith(RobolectricTestRunner.class)
public class ResultScreensTest {
    /**
     * The three codes select the paths asserted below: answered by the first service, answered by
     * the second, and known to neither.
     */
    static final String FIRST_SERVICE_CODE = "012345678905", SECOND_SERVICE_CODE = "4006381333931", UNKNOWN = "5901234123457";
    /**
     * Equal to 0xD8038B0A as an int; it is compared with the color of the finalresult background.
     */
    static final int GREEN = Color.argb(216, 3, 139, 10);

    @BeforeClass
    public static void startServices() throws Exception {
        // The servers bind ports 80 and 443 once and keep them for every test in the class.
        ProductServices.start();
    }

    @AfterClass
    public static void stopServices() {
        ProductServices.stop();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static void assertVerdict(Activity screen, String verdict, int color) {
        assertEquals(verdict, text(screen, R.id.finalresult));
        // The background is cast to ColorDrawable, so any other background throws rather than
        // giving an assertion message.
        assertEquals(color, ((ColorDrawable) screen.findViewById(R.id.finalresult).getBackground()).getColor());
    }

    static Activity lookup(Class<? extends Activity> screen, String code) throws InterruptedException {
        Activity activity = launch(screen, code);
        // A lookup whose dialog does not close within 10 s fails here.
        assertTrue(settle(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000));
        return activity;
    }

    static Activity firstServiceProduct(Class<? extends Activity> screen, String verdict) throws InterruptedException {
        Activity activity = lookup(screen, FIRST_SERVICE_CODE);
        // The image can arrive after the dialog has closed, so it gets a wait of its own before
        // its width is checked.
        assertTrue(settle(() -> image(activity) != null, 10000));
        assertEquals(64, image(activity).getWidth());
        assertEquals(FIRST_SERVICE_CODE, text(activity, R.id.barcodenumber));
        assertEquals("Green Tea 500 ml", text(activity, R.id.productname));
        // The first service's price is shown with its currency after a space. The second service's
        // price at 269 shows without one, as "2.49".
        assertEquals("1.99 USD", text(activity, R.id.price));
        assertVerdict(activity, verdict, GREEN);
        // isShown holds only when the view and all its ancestors are visible.
        assertTrue(activity.findViewById(R.id.content).isShown() && activity.findViewById(R.id.moreinfo).isShown());
        return activity;
    }

    static void fallback(Class<? extends Activity> screen, String verdict, String unknownVerdict) throws InterruptedException {
        Activity activity = lookup(screen, SECOND_SERVICE_CODE);
        assertEquals("Ballpoint Pen Blue", text(activity, R.id.productname));
        assertEquals("2.49", text(activity, R.id.price));
        assertNotNull(image(activity));
        assertVerdict(activity, verdict, GREEN);

        // For a code neither service knows, both the name row and the price row are GONE and the
        // verdict turns red.
        activity = lookup(screen, UNKNOWN);
        assertEquals(View.GONE, activity.findViewById(R.id.namerow).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.pricerow).getVisibility());
        assertVerdict(activity, unknownVerdict, Color.RED);
    }

    // Clicks "More Info" and returns the address of what it opens.
    static String moreInfo(Class<? extends Activity> screen, String code) {
        Activity activity = launch(screen, code);
        activity.findViewById(R.id.moreinfo).performClick();
        // Nothing is awaited, so the click must start its intent on the spot.
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    @Test
    public void qrbaLookupShowsTheFirstServicesProduct() throws Exception {
        firstServiceProduct(ResultActivityqrba.class, "Scanned");
    }

    @Test
    public void qrbaFallsBackToTheSecondService() throws Exception {
        fallback(ResultActivityqrba.class, "Scanned", "Check More");
    }

    @Test
    public void qrbaMoreInfoOpensAnAddressOrSearchesTheCode() {
        // An http address is opened as it is. Other text becomes a search query with the space
        // encoded as %20.
        assertEquals("https://example.com/ticket?id=7", moreInfo(ResultActivityqrba.class, "https://example.com/ticket?id=7"));
        assertEquals("https://www.google.com/search?q=ticket%207", moreInfo(ResultActivityqrba.class, "ticket 7"));
    }

    @Test
    public void qrdisLookupShowsTheFirstServicesProduct() throws Exception {
        // ResultActivityQRdis also shows the scanned code in rtv.
        assertEquals(FIRST_SERVICE_CODE, text(firstServiceProduct(ResultActivityQRdis.class, "Genuine"), R.id.rtv));
    }

    @Test
    public void qrdisFallsBackToTheSecondService() throws Exception {
        fallback(ResultActivityQRdis.class, "Genuine", "Scanned");
    }

    @Test
    public void qrdisMoreInfoSearchesTheCode() {
        // ResultActivityQRdis builds its search address differently from ResultActivityqrba,
        // putting the query after a #q= fragment.
        assertEquals("https://www.google.co.in/?ion=1&espv=2#q=ticket%207", moreInfo(ResultActivityQRdis.class, "ticket 7"));
    }

    @Test
    public void qrdisBackLeavesTheScreen() {
        ResultActivityQRdis screen = launch(ResultActivityQRdis.class, FIRST_SERVICE_CODE);
        screen.onBackPressed();
        // isFinishing holds once back has called finish on the screen.
        assertTrue(screen.isFinishing());
    }
}
