/*
 * Checks ExitActivity: its picture and exit interstitial, the rate and more-apps buttons that open
 * a store link or its web form and then close the screen, and the exit button that ends the
 * process. Each test opens a fresh screen with no intent.
 */
package lanrilio.offline.truyen.ngontinh.truytimkyuc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import org.junit.Test;

import java.security.Permission;

public class ExitActivityTest extends AppTest {

    static ExitActivity open() {
        return start(ExitActivity.class, null);
    }

    @Test
    public void showsItsPictureAndTheInterstitialOnceLoaded() throws Exception {
        final ImageView picture = open().findViewById(R.id.imageViewExit);
        // The picture arrives asynchronously, so the looper runs until a drawable is set. By then
        // the interstitial has logged its opening.
        waitFor("picture", () -> picture.getDrawable() != null);
        assertTrue(logged("Ads", "Interstitial opened: " + app.getString(R.string.admob_interstitial_exit)));
    }

    @Test
    public void storeButtonsOpenTheStoreOrElseTheWebAndClose() throws Exception {
        // With checkActivities on, starting an intent that no installed activity answers throws.
        // Installing only a browser therefore makes the rate button fall back to the https store
        // link.
        shadowOf(app).checkActivities(true);
        install("org.example.browser", Intent.ACTION_VIEW, "https", null);
        ExitActivity exit = open();
        exit.findViewById(R.id.imgButtonRateApp).performClick();
        assertEquals(MainActivityTest.STORE_LINK, nextStarted().getDataString());
        assertTrue(exit.isFinishing());

        // Once an app answers market links, the more-apps button opens link_more_app directly.
        install("org.example.store", Intent.ACTION_VIEW, "market", null);
        exit = open();
        exit.findViewById(R.id.imgButtonMoreApp).performClick();
        assertEquals(app.getString(R.string.link_more_app), nextStarted().getDataString());
        assertTrue(exit.isFinishing());
    }

    @Test
    public void exitButtonEndsTheApp() {
        final ExitActivity exit = open();
        // The test run must go on: the exit is refused and seen instead.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            SecurityException exited = assertThrows(SecurityException.class,
                    () -> exit.findViewById(R.id.imgButtonExit).performClick());
            // The screen asks to exit with status 1. It also finishes itself, as checked after the
            // manager is removed.
            assertEquals("exit 1", exited.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
        assertTrue(exit.isFinishing());
    }
}
