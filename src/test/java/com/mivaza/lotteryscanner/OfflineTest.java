/*
 * Checks both result screens while no ProductServices server is listening, so every lookup fails
 * to connect. Each case launches a screen with launch, waits with settle, and then reads the
 * latest toast, the dialog state, the text shown or the intent started. The last test starts the
 * servers partway through and stops each one separately, so the screen meets a first service that
 * answers and a second that cannot be reached.
 */
package com.mivaza.lotteryscanner;

import static com.mivaza.lotteryscanner.Launcher.launch;
import static com.mivaza.lotteryscanner.Launcher.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import productservice.ProductServices;

// The screens' jobs when the product services can't be reached (their stand-in is not running).
@RunWith(RobolectricTestRunner.class)
public class OfflineTest {
    @Test
    public void qrbaUnreachableServiceShowsOrSearchesTheCode() throws Exception {
        // Each of the three codes takes its own path. The 13-digit number gives the toast "new
        // Result" and shows the code. "PNR 1234" gives "Result" and shows the text. "ticket 7"
        // starts a web search instead.
        ResultActivityqrba screen = launch(ResultActivityqrba.class, "4006381333931");
        // rtv is filled only once the failed lookup has been handled, so waiting for text also
        // waits for the toast. settle gives false after 10 s and fails the assert.
        assertTrue(settle(() -> screen.rtv.length() > 0, 10000));
        // The latest toast is read straight after each wait, so every check must follow its own
        // launch.
        assertEquals("new Result", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.progressDialog.isShowing());
        assertEquals("4006381333931", screen.rtv.getText().toString());

        ResultActivityqrba ticket = launch(ResultActivityqrba.class, "PNR 1234");
        assertTrue(settle(() -> ticket.rtv.length() > 0, 10000));
        assertEquals("Result", ShadowToast.getTextOfLatestToast());
        assertEquals("PNR 1234", ticket.rtv.getText().toString());

        ResultActivityqrba other = launch(ResultActivityqrba.class, "ticket 7");
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity on the next
        // line still finds it.
        assertTrue(settle(() -> shadowOf(other).peekNextStartedActivity() != null, 10000));
        // The space in "ticket 7" reaches the search address encoded as %20.
        assertEquals("https://www.google.com/search?q=ticket%207", shadowOf(other).getNextStartedActivity().getDataString());
    }

    @Test
    public void qrbaShareSendsTheDetails() throws Exception {
        ResultActivityqrba screen = launch(ResultActivityqrba.class, "PNR 1234");
        assertTrue(settle(() -> screen.rtv.length() > 0, 10000));
        screen.findViewById(R.id.btnshareloc).performClick();
        // The share button starts a chooser whose EXTRA_INTENT holds the actual share intent. Its
        // text is "Details:" followed by the code, the promo line and a store link that uses the
        // app's package id.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share using", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Details:PNR 1234\n Get this amazing app \nDownload Link:https://play.google.com/store/apps/details?id="
                + "com.mivaza.lotteryscanner", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Barcode", share.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void qrdisUnreachableServiceClosesTheDialog() throws Exception {
        ResultActivityQRdis screen = launch(ResultActivityQRdis.class, ResultScreensTest.UNKNOWN);
        assertTrue(settle(() -> !screen.progressDialog.isShowing(), 10000));
        assertEquals("Check Your Internet Connection", ShadowToast.getTextOfLatestToast());

        // the first service answers, the second can't be reached
        ProductServices.start();
        // stop(0) closes the https server at once, so the lookup that follows reaches only
        // searchupc.
        ProductServices.upcdatabase.stop(0);
        ResultActivityQRdis second = launch(ResultActivityQRdis.class, ResultScreensTest.UNKNOWN);
        assertTrue(settle(() -> !second.progressDialog.isShowing(), 10000));
        // searchupc is stopped only after the wait, so port 80 is not left bound for later tests.
        // upcdatabase is already down.
        ProductServices.searchupc.stop(0);
        assertEquals(View.GONE, second.content.getVisibility());
        // shownToastCount counts every toast in this test, including the connection toast from the
        // first part. A count of 1 therefore means the second lookup showed no toast.
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
