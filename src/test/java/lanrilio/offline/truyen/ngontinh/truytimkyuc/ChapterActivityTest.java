/*
 * Checks ChapterActivity as it is reached from the main list and a story screen: the chapter text
 * and the look taken from the saved preferences, the banner chosen by the bundle's flag with its
 * fallback between AdMob and Audience Network, the interstitial timed by the main looper, and the
 * toolbar menu. Each test builds one intent with tapChapter and may change its ad keys with
 * withAdSetting. It then starts fresh screens from that same intent, so every edit carries over to
 * each later start in the test.
 */
package lanrilio.offline.truyen.ngontinh.truytimkyuc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import java.time.Duration;

public class ChapterActivityTest extends AppTest {

    /**
     * Goes through AppTest.start, so the screen's first posted work has run before any view is
     * read.
     */
    static ChapterActivity startChapter(Intent intent) {
        return start(ChapterActivity.class, intent);
    }

    static View banner(ChapterActivity chapter) {
        return banner(chapter, R.id.bannerAdsChapter);
    }

    @Test
    public void showsTheTitleABlankLineAndTheTextInTheSavedLook() {
        // Story row 1, chapter row 0. No look has been saved, so the size 16 and the two colours
        // asserted below are what the screen uses by default.
        ChapterActivity chapter = startChapter(tapChapter(1, 0));
        assertEquals("Chương 1: Chuyến đò sớm", ((Toolbar) chapter.findViewById(R.id.toolbar)).getTitle());
        TextView text = chapter.findViewById(R.id.txtScrolling);
        assertEquals("Chương 1: Chuyến đò sớm\n\nÔng lái đò già chỉ chở khách vào lúc sương còn dày.\n\n"
                + "Ông nói mặt sông buổi sớm hiền như một lời hứa.", text.getText().toString().trim());
        assertEquals(16f, text.getTextSize(), 0f);
        // The laid-out height must exceed five line heights, so the title, the blank line and both
        // paragraphs are laid out, not clipped to one line.
        assertTrue(text.getHeight() > text.getLineHeight() * 5);
        assertEquals(0xFFEEEEEE, ((ColorDrawable) text.getBackground()).getColor());
        assertEquals(0xFF000000, text.getCurrentTextColor());
    }

    @Test
    public void eachSavedStyleSetsItsBackgroundAndTextColours() {
        // Rows are indexed by style minus 2, so style 2 expects the first pair and style 4 the
        // last. Each pair is the background colour, then the text colour.
        int[][] colours = {{0xFFEAE4D3, 0xFF000000}, {0xFFB1CEE3, 0xFF000000}, {0xFF003838, 0xFFC0C4C9}};
        Intent intent = tapChapter(0, 0);
        for (int style = 2; style <= 4; style++) {
            // commit writes at once, so the next start reads this style. The size 20 is expected
            // back unchanged.
            prefs().edit().putInt("CHAPTER_BACKGROUND_COLOR", style).putInt("CHAPTER_TEXTSIZE", 20).commit();
            TextView text = startChapter(intent).findViewById(R.id.txtScrolling);
            assertEquals(colours[style - 2][0], ((ColorDrawable) text.getBackground()).getColor());
            assertEquals(colours[style - 2][1], text.getCurrentTextColor());
            assertEquals(20f, text.getTextSize(), 0f);
        }
    }

    @Test
    public void bannerShowsAndTheInterstitialComesAtTheBundlesLoadCount() throws Exception {
        Intent intent = tapChapter(0, 0);
        // The main screen hands the chapter a load count of 1, and the interstitial is expected at
        // the banner load that reaches it.
        assertEquals(1, intent.getBundleExtra("chapterPackage").getInt("bundle_main_to_chapter_intLoadAds"));
        View admob = banner(startChapter(intent));
        assertTrue(admob instanceof com.google.android.gms.ads.AdView);
        assertEquals(View.VISIBLE, admob.getVisibility());

        // The first banner load counts 0; the refresh a minute later counts 1 and brings it.
        String interstitial = "Interstitial opened: " + app.getString(R.string.admob_interstitial_chapter);
        assertFalse(logged("Ads", interstitial));
        // idleFor advances the main looper's clock by a minute and runs the refresh posted for
        // then. The second minute adds no interstitial, so it shows once per screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(1, count("Ads", interstitial));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(1, count("Ads", interstitial));

        // Flag "20" puts Audience Network's banner first. Its load can't succeed here, so the test
        // waits for its ERROR-007 before ending.
        withAdSetting(intent, "bundle_main_ADS_FLAG_BANNER_CHAPTER", "20");
        assertTrue(banner(startChapter(intent)) instanceof com.facebook.ads.AdView);
        waitForFanErrors("ERROR-007", 1);
    }

    @Test
    public void chapterBannerFallsBackOnceToTheOtherNetwork() throws Exception {
        // With the AdMob id emptied, the default flag gives an Audience Network banner instead.
        Intent intent = withAdSetting(tapChapter(0, 0), "bundle_main_ADMOB_BANNER_CHAPTER_ID", "");
        assertTrue(banner(startChapter(intent)) instanceof com.facebook.ads.AdView);
        waitForFanErrors("ERROR-007", 1);

        // With flag "10" and the id still empty, the AdMob view is added but stays hidden: no
        // switch to the other network happens.
        withAdSetting(intent, "bundle_main_ADS_FLAG_BANNER_CHAPTER", "10");
        View admob = banner(startChapter(intent));
        assertTrue(admob instanceof com.google.android.gms.ads.AdView);
        assertEquals(View.GONE, admob.getVisibility());

        // Flag "21" with the real id restored: Audience Network loads first and fails, and the
        // AdMob banner then replaces it from another thread, hence waitFor. The count of 2 is this
        // failure plus the one from the first start.
        withAdSetting(intent, "bundle_main_ADS_FLAG_BANNER_CHAPTER", "21");
        withAdSetting(intent, "bundle_main_ADMOB_BANNER_CHAPTER_ID", app.getString(R.string.admob_banner_chapter));
        final ChapterActivity fanFirst = startChapter(intent);
        waitFor("AdMob banner", () -> banner(fanFirst) instanceof com.google.android.gms.ads.AdView);
        assertEquals(View.VISIBLE, banner(fanFirst).getVisibility());
        assertEquals(2, count("", "ERROR-007: FAN Banner"));
    }

    @Test
    public void menuClosesTheChapterAndKeepsTheAdItemHidden() {
        Intent intent = tapChapter(0, 0);
        ChapterActivity chapter = startChapter(intent);
        Toolbar toolbar = chapter.findViewById(R.id.toolbar);
        // The ad item in the toolbar menu stays hidden. Both the menu's back item and the home
        // arrow finish the screen.
        assertFalse(toolbar.getMenu().findItem(R.id.quangcao2).isVisible());
        shadowOf(chapter).clickMenuItem(R.id.quaylai2);
        assertTrue(chapter.isFinishing());

        chapter = startChapter(intent);
        shadowOf(chapter).clickMenuItem(android.R.id.home);
        assertTrue(chapter.isFinishing());
    }
}
