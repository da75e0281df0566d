/*
 * Checks that the remote settings database overrides the ad flags, ad ids and more-apps links
 * passed to the story and chapter screens, and that the defaults stay when no database is there.
 * remote writes JSON into a temporary file and points the firebase.database.file property at it
 * before the launch. restoreDefaults clears the property and puts back the static MainActivity
 * flags, so no test's values reach the next.
 */
package lanrilio.offline.truyen.ngontinh.truytimkyuc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class RemoteSettingsTest extends AppTest {
    /**
     * Longer than 10 characters, so it passes the length rule that the 9-character values in the
     * tests fail.
     */
    static final String LONG_ID = "ca-app-pub-0000000000000000/1111111111";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void restoreDefaults() {
        System.clearProperty("firebase.database.file");
        // The flags are static: they outlive the activity, like the process on a device.
        MainActivity.ADS_FLAG_INTERSTITIAL_STORY = "10";
        MainActivity.ADS_FLAG_BANNER_STORY = "12";
        MainActivity.ADS_FLAG_INTERSTITIAL_CHAPTER = "12";
        MainActivity.ADS_FLAG_BANNER_CHAPTER = "12";
        MainActivity.ADS_FLAG_INTERSTITIAL_EXIT = "12";
    }

    /**
     * Must run before the launch that reads the settings. The file sits in the rule's temporary
     * folder, which the rule removes after the test.
     */
    void remote(String json) throws Exception {
        File file = folder.newFile("database.json");
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
        System.setProperty("firebase.database.file", file.getPath());
    }

    @Test
    public void remoteValuesReachTheStoryAndChapterScreens() throws Exception {
        remote("{\"18\": {"
                + "\"ADSFLAG\": {\"BANNER_STORY\": \"10\", \"INTERSTITIAL_STORY\": \"00\", \"BANNER_CHAPTER\": 21, \"INTERSTITIAL_CHAPTER\": \"\"},"
                + "\"ADMOB\": {\"BANNER_STORY\": \"" + LONG_ID + "\", \"INTERSTITIAL_CHAPTER\": \"too-short\"},"
                + "\"FAN\": {\"BANNER_CHAPTER\": \"123456789_987654321\"},"
                + "\"RATE\": {\"URI_MORE_APP\": \"market://\"}}}");

        Intent intent = tapStory(0);
        Bundle story = intent.getBundleExtra("storyPackage");
        // Flags are taken whenever present, even empty; ids and links only when longer than 10.
        assertEquals("10", story.getString("bundle_main_ADS_FLAG_BANNER_STORY"));
        assertEquals("00", story.getString("bundle_main_ADS_FLAG_INTERSTITIAL_STORY"));
        assertEquals(LONG_ID, story.getString("bundle_main_ADMOB_BANNER_STORY_ID"));
        assertEquals(app.getString(R.string.admob_interstitial_chapter), story.getString("bundle_main_ADMOB_INTERSTITIAL_CHAPTER_ID"));

        // The story screen forwards the remote chapter values into the chapter's bundle, including
        // the empty interstitial flag.
        tapChapter(startStory(intent), 0);
        Bundle chapter = nextStarted().getBundleExtra("chapterPackage");
        assertEquals("21", chapter.getString("bundle_main_ADS_FLAG_BANNER_CHAPTER"));
        assertEquals("", chapter.getString("bundle_main_ADS_FLAG_INTERSTITIAL_CHAPTER"));
        assertEquals("123456789_987654321", chapter.getString("bundle_main_FAN_BANNER_CHAPTER_ID"));

        // The short URI_MORE_APP was rejected, so more-apps still opens link_more_app.
        MainActivityTest.drawer(launchMain()).performIdentifierAction(R.id.nav_moreApp, 0);
        assertEquals(app.getString(R.string.link_more_app), nextStarted().getDataString());
    }

    @Test
    public void drawerMoreAppsOpensTheRemoteLinks() throws Exception {
        remote("{\"18\": {\"RATE\": {\"URI_MORE_APP\": \"market://search?q=walk\","
                + " \"URI_MORE_APP_HTTP\": \"https://play.google.com/store/search?q=walk&c=apps\"}}}");
        // At first only a browser answers, so the https link is used. Once a market handler is
        // installed, the market link is used.
        shadowOf(app).checkActivities(true);
        install("org.example.browser", Intent.ACTION_VIEW, "https", null);
        Menu drawer = MainActivityTest.drawer(launchMain());
        drawer.performIdentifierAction(R.id.nav_moreApp, 0);
        assertEquals("https://play.google.com/store/search?q=walk&c=apps", nextStarted().getDataString());

        install("org.example.store", Intent.ACTION_VIEW, "market", null);
        drawer.performIdentifierAction(R.id.nav_moreApp, 0);
        assertEquals("market://search?q=walk", nextStarted().getDataString());
    }

    @Test
    public void withoutTheDatabaseTheListenerIsCancelledAndTheDefaultsStay() {
        // Without the property there is no database. The listener logs ERROR-010, and the bundle
        // keeps the default flags and the default banner id.
        Bundle story = tapStory(0).getBundleExtra("storyPackage");
        assertTrue(logged("", "ERROR-010"));
        assertEquals("12", story.getString("bundle_main_ADS_FLAG_BANNER_STORY"));
        assertEquals("10", story.getString("bundle_main_ADS_FLAG_INTERSTITIAL_STORY"));
        assertEquals(app.getString(R.string.admob_banner_story), story.getString("bundle_main_ADMOB_BANNER_STORY_ID"));
    }
}
