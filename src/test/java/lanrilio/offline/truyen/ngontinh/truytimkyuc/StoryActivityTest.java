/*
 * Robolectric tests of StoryActivity that check the story's chapter list and that tapping a
 * chapter saves it and hands its title and text to ChapterActivity. They also cover decoding an
 * encoded chapter, the options menu items, reopening a saved chapter on arrival, and how the
 * banner and interstitial are chosen by two-digit flag strings. The AdMob AdView and
 * InterstitialAd classes answer a load on the main looper and fail it when the ad unit id is
 * empty, so tests idle the looper before asserting.
 */
package lanrilio.offline.truyen.ngontinh.truytimkyuc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class StoryActivityTest extends AppTest {

    /**
     * Both readers expect the intent to carry the "chapterPackage" bundle; without it
     * getBundleExtra returns null and the getString call throws.
     */
    static String chapterText(Intent chapter) {
        return chapter.getBundleExtra("chapterPackage").getString("bundle_main_to_chapter_content");
    }

    static String chapterTitle(Intent chapter) {
        return chapter.getBundleExtra("chapterPackage").getString("bundle_main_to_chapter_title");
    }

    /**
     * Runs the activity through leaving and coming back, then idles the main looper so answers
     * posted by the ad classes run before any assert.
     */
    static void returnTo(ActivityController<StoryActivity> story) {
        story.pause().stop().restart().start().resume();
        ShadowLooper.idleMainLooper();
    }

    /**
     * The story screen's banner is looked up by the bannerAdsStory container id.
     */
    static View banner(StoryActivity story) {
        return banner(story, R.id.bannerAdsStory);
    }

    @Test
    public void showsTheChosenStorysChaptersInIdOrder() {
        StoryActivity story = startStory(tapStory(2));
        assertEquals("Lá thư không gửi", ((Toolbar) story.findViewById(R.id.toolbarStory)).getTitle());
        ListView chapters = story.findViewById(R.id.listStoryNode);
        assertEquals(4, chapters.getAdapter().getCount());
        // The child count matching the adapter count shows all four rows were laid out, not only
        // counted.
        assertEquals(4, chapters.getChildCount());
        assertEquals("Chương 1: Hộp thiếc cũ", chapters.getAdapter().getItem(0));
        assertEquals("Chương 4: Người nhận", chapters.getAdapter().getItem(3));
    }

    @Test
    public void tappingAChapterSavesItAndOpensItsTextWithoutHtml() {
        StoryActivity story = startStory(tapStory(1));
        Toolbar toolbar = story.findViewById(R.id.toolbarStory);
        // Until a chapter is tapped, doctiepS stays hidden.
        assertFalse(toolbar.getMenu().findItem(R.id.doctiepS).isVisible());

        // Index 1 is the second row, so "Chương 2" is the chapter saved and opened.
        tapChapter(story, 1);
        assertEquals("Bến đò cuối sông", prefs().getString("TITLE_LAST_STORY", null));
        assertEquals("Chương 2: Cô giáo mới", prefs().getString("TITLE_LAST_CHAPTER", null));
        assertTrue(toolbar.getMenu().findItem(R.id.doctiepS).isVisible());
        assertTrue(toolbar.getMenu().findItem(R.id.dangdocS).isVisible());

        Intent chapter = nextStarted();
        assertEquals(ChapterActivity.class.getName(), chapter.getComponent().getClassName());
        assertEquals("Chương 2: Cô giáo mới", chapterTitle(chapter));
        assertEquals("Cô giáo mới về trường làng mang theo một va li sách.\n\n"
                + "Ngày nào cô cũng qua đò, ngày nào cũng trả tiền bằng một câu chuyện.", chapterText(chapter).trim());
        assertEquals(2, chapter.getBundleExtra("chapterPackage").getInt("bundle_main_to_chapter_intLoadAds"));
    }

    @Test
    public void encodedChapterIsReadWithTheLibraryKeyAndIsEmptyWithAWrongOne() {
        String text = chapterText(tapChapter(0, 2));
        assertTrue(text, text.startsWith("Cánh thư cuối cùng Lan gửi đi không có địa chỉ người nhận."));
        assertTrue(text, text.contains("\"Nếu mùa hoa gạo năm sau anh về, hãy đứng ở bến sông.\""));

        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("stories.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // Replaces library row 1's l_data with another 16-byte value; the same chapter then
        // decodes to an empty string instead of failing.
        db.execSQL("update library set l_data = ? where l_id = 1", new Object[] {new byte[16]});
        db.close();
        StoryActivity story = startStory(tapStory(0));
        tapChapter(story, 2);
        assertEquals("", chapterText(nextStarted()));
    }

    @Test
    public void optionsMenuOpensSettingsTheSavedChapterAndCloses() {
        StoryActivity story = startStory(tapStory(1));
        tapChapter(story, 2);
        nextStarted();

        // doctiepS reopens the chapter saved by the tap at index 2, that is "Chương 3".
        shadowOf(story).clickMenuItem(R.id.doctiepS);
        assertEquals("Chương 3: Mùa nước lớn", chapterTitle(nextStarted()));
        shadowOf(story).clickMenuItem(R.id.dangdocS);
        assertEquals("Đang đọc: Chương 3: Mùa nước lớn", ShadowToast.getTextOfLatestToast());
        // caidatS opens SettingActivity but leaves this activity running, unlike quaylaiS and the
        // home button.
        shadowOf(story).clickMenuItem(R.id.caidatS);
        assertEquals(SettingActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertFalse(story.isFinishing());
        shadowOf(story).clickMenuItem(R.id.quaylaiS);
        assertTrue(story.isFinishing());

        story = startStory(tapStory(1));
        shadowOf(story).clickMenuItem(android.R.id.home);
        assertTrue(story.isFinishing());
    }

    @Test
    public void arrivingWithAChapterOpensItOnceShowsTheReadingItemsAndReturningShowsAnInterstitial() {
        tapChapter(0, 1);
        launchMain();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent intent = nextStarted();
        // Clearing the started list means the following nextStarted calls see only what
        // StoryActivity starts.
        shadowOf(app).clearNextStartedActivities();

        ActivityController<StoryActivity> story = Robolectric.buildActivity(StoryActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        // The chapter carried in on arrival is opened exactly once: neither a second call nor a
        // return yields another start.
        assertEquals("Chương 2: Người lạ trên đê", chapterTitle(nextStarted()));
        assertNull(nextStarted());
        returnTo(story);
        assertNull(nextStarted());
        Toolbar toolbar = story.get().findViewById(R.id.toolbarStory);
        assertTrue(toolbar.getMenu().findItem(R.id.doctiepS).isVisible());
        assertTrue(toolbar.getMenu().findItem(R.id.dangdocS).isVisible());

        tapChapter(story.get(), 0);
        nextStarted();
        // No interstitial opens when the chapter is tapped; it is shown on the next return, and
        // InterstitialAd.show logs its unit id under "Ads".
        assertFalse(logged("Ads", "Interstitial opened"));
        returnTo(story);
        assertNull(nextStarted());
        assertTrue(logged("Ads", "Interstitial opened: " + app.getString(R.string.admob_interstitial_story)));
    }

    @Test
    public void aChapterOpenedFromTheMenuIsNotReopenedOnReturn() {
        // Here the chapter is opened from the menu, not carried in the intent, so a return must
        // not reopen it.
        ActivityController<StoryActivity> story = Robolectric.buildActivity(StoryActivity.class, tapStory(0)).setup();
        tapChapter(story.get(), 0);
        nextStarted();
        returnTo(story);
        shadowOf(story.get()).clickMenuItem(R.id.doctiepS);
        assertEquals("Chương 1: Cây gạo đầu làng", chapterTitle(nextStarted()));
        returnTo(story);
        assertNull(nextStarted());
    }

    @Test
    public void storyBannerFollowsTheStoryFlag() throws Exception {
        View admob = banner(startStory(tapStory(0)));
        // With no flag set, the AdMob banner is used and stays visible.
        assertTrue(admob instanceof com.google.android.gms.ads.AdView);
        assertEquals(View.VISIBLE, admob.getVisibility());

        StoryActivity story = startStory(withAdSetting(tapStory(0), "bundle_main_ADS_FLAG_BANNER_STORY", "20"));
        // Flag "20" picks the Audience Network banner, whose failure logs one ERROR-007.
        assertTrue(banner(story) instanceof com.facebook.ads.AdView);
        waitForFanErrors("ERROR-007", 1);
    }

    @Test
    public void storyBannerFallsBackOnceToTheOtherNetwork() throws Exception {
        Intent noAdmobId = withAdSetting(tapStory(0), "bundle_main_ADMOB_BANNER_STORY_ID", "");
        // An empty AdMob id alone already sends the banner to Audience Network.
        assertTrue(banner(startStory(noAdmobId)) instanceof com.facebook.ads.AdView);
        waitForFanErrors("ERROR-007", 1);

        StoryActivity story = startStory(withAdSetting(noAdmobId, "bundle_main_ADS_FLAG_BANNER_STORY", "10"));
        assertTrue(banner(story) instanceof com.google.android.gms.ads.AdView);
        // With "10" and no AdMob id the AdMob load fails and the banner is hidden instead of
        // falling back.
        assertEquals(View.GONE, banner(story).getVisibility());

        // Audience Network can't be reached here: its banner fails, and "21" goes on to AdMob.
        final StoryActivity fanFirst = startStory(withAdSetting(tapStory(0), "bundle_main_ADS_FLAG_BANNER_STORY", "21"));
        waitFor("AdMob banner", () -> banner(fanFirst) instanceof com.google.android.gms.ads.AdView);
        assertEquals(View.VISIBLE, banner(fanFirst).getVisibility());
        // Two errors in all: one from the start at 163 and one from fanFirst before it moves on to
        // AdMob.
        assertEquals(2, count("", "ERROR-007: FAN Banner"));
    }

    @Test
    public void storyInterstitialFollowsItsFlagAndFallsBackOnce() throws Exception {
        Intent intent = withAdSetting(tapStory(0), "bundle_main_ADS_FLAG_INTERSTITIAL_STORY", "00");
        returnTo(Robolectric.buildActivity(StoryActivity.class, intent).setup());
        // "00" logs that it skips loading, and no interstitial ever opens.
        assertTrue(logged("", "00 - not load Interstitial"));
        assertFalse(logged("Ads", "Interstitial opened"));

        // Without an AdMob id the load fails: "10" stops there and "12" goes on to Audience
        // Network, whatever the chapter's flag ("12" here) says.
        withAdSetting(intent, "bundle_main_ADMOB_INTERSTITIAL_STORY_ID", "");
        withAdSetting(intent, "bundle_main_ADS_FLAG_INTERSTITIAL_STORY", "10");
        returnTo(Robolectric.buildActivity(StoryActivity.class, intent).setup());
        withAdSetting(intent, "bundle_main_ADS_FLAG_INTERSTITIAL_STORY", "12");
        returnTo(Robolectric.buildActivity(StoryActivity.class, intent).setup());
        // One ERROR-008 each from the "10" and "12" runs, since InterstitialAd reports a failed
        // load for an empty unit id.
        assertEquals(2, count("", "ERROR-008"));
        waitForFanErrors("ERROR-009", 1);
        Thread.sleep(1000);
        ShadowLooper.idleMainLooper();
        // After waiting and idling again the count is still 1, so the "12" run falls back to
        // Audience Network only once.
        assertEquals(1, count("", "ERROR-009"));
    }
}
