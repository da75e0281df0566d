/*
 * Checks MainActivity: the first-launch copy of the bundled stories.db and the re-copy when the
 * size differs, the story list and its covers, the intents sent by a story tap and by the resume
 * prompt, each drawer and options item, and the rewarded ad. The fixed expectations come from the
 * bundled asset. Some tests first read a chapter through tapChapter, so that the saved reading
 * position drives the prompt and the drawer.
 */
package lanrilio.offline.truyen.ngontinh.truytimkyuc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainActivityTest extends AppTest {
    /**
     * Titles of the bundled stories in id order. Row i holds story id i+1, as the taps on row 1
     * (id 2) and row 0 (id 1) show.
     */
    static final String[] TITLES = {"Mùa hoa gạo", "Bến đò cuối sông", "Lá thư không gửi"};
    /**
     * The expected centre pixel of each row's cover, indexed like TITLES.
     */
    static final int[] COVER_COLOURS = {0xFFC62828, 0xFFAD1457, 0xFF6A1B9A};
    /**
     * Built from the app's package name. ExitActivityTest and the share tests expect exactly this
     * link.
     */
    static final String STORE_LINK = "https://play.google.com/store/apps/details?id=" + MainActivity.class.getPackage().getName();

    /**
     * Where the launch installs the database. assetSize reads the source asset from the project
     * tree, relative to the working directory, for comparison with the copy.
     */
    final File installed = app.getDatabasePath("stories.db");
    final long assetSize = new File("src/main/assets/stories.db").length();

    /**
     * Reads only the attached child views, that is, the rows laid out on screen, which here covers
     * all three stories.
     */
    static List<String> titles(MainActivity main) {
        RecyclerView stories = main.findViewById(R.id.recyclerview);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < stories.getChildCount(); i++) {
            titles.add(((TextView) stories.getChildAt(i).findViewById(R.id.txtItemNodeStory)).getText().toString());
        }
        return titles;
    }

    static Menu drawer(MainActivity main) {
        return ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
    }

    @Test
    public void firstLaunchInstallsTheBundledDatabase() {
        // No installed file exists at the start of a test. The launch copies the asset at full
        // size and sets the first-launch flag to false; the key is spelled as the app writes it.
        assertFalse(installed.exists());
        launchMain();
        assertEquals(assetSize, installed.length());
        assertFalse(prefs().getBoolean("IS_FIRTS_LAUNCHER", true));
    }

    @Test
    public void laterLaunchCopiesAgainOnlyWhenTheSizeDiffers() throws Exception {
        launchMain();
        // An in-place edit keeps the file size equal to the asset's, so the next launch keeps the
        // copy and shows the edited title.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(installed.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("update story set title = 'Mùa hoa gạo đỏ' where id = 1");
        db.close();
        assertEquals(assetSize, installed.length());
        assertEquals("Mùa hoa gạo đỏ", titles(launchMain()).get(0));

        // Growing the file by 4096 bytes makes the sizes differ. The next launch copies the asset
        // again, which restores both the title and the length.
        RandomAccessFile file = new RandomAccessFile(installed, "rw");
        file.setLength(assetSize + 4096);
        file.close();
        assertEquals(TITLES[0], titles(launchMain()).get(0));
        assertEquals(assetSize, installed.length());
    }

    /** Makes every asset unreadable, so the copy fails. */
    @Implements(AssetManager.class)
    public static class ShadowUnreadableAssets extends ShadowArscAssetManager14 {
        /**
         * Every asset open in this test throws FileNotFoundException, so the copy can't read
         * stories.db.
         */
        @Implementation
        protected InputStream open(String fileName) throws FileNotFoundException {
            throw new FileNotFoundException(fileName);
        }
    }

    @Test
    @Config(shadows = ShadowUnreadableAssets.class)
    public void failedCopyKeepsTheFirstLaunchFlagForTheNextLaunch() {
        // Nothing was copied, so the empty database that the launch opened has no stories.
        assertThrows(SQLiteException.class, this::launchMain);
        // The flag stays true, so the next launch attempts the copy again.
        assertTrue(prefs().getBoolean("IS_FIRTS_LAUNCHER", false));
    }

    @Test
    public void storyListShowsTheTitlesInIdOrderWithCoversByRow() throws Exception {
        MainActivity main = launchMain();
        // No resume prompt appears, because nothing has been read yet.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("Đọc Truyện", main.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList(TITLES), titles(main));

        RecyclerView stories = main.findViewById(R.id.recyclerview);
        // The list is a grid of one column with a single item decoration.
        assertEquals(1, ((GridLayoutManager) stories.getLayoutManager()).getSpanCount());
        assertEquals(1, stories.getItemDecorationCount());
        for (int row = 0; row < TITLES.length; row++) {
            final ImageView cover = stories.getChildAt(row).findViewById(R.id.profile_image);
            // Covers load asynchronously. Each row waits for a bitmap drawable before its centre
            // pixel is compared.
            waitFor("cover " + row, () -> cover.getDrawable() instanceof BitmapDrawable);
            Bitmap bitmap = ((BitmapDrawable) cover.getDrawable()).getBitmap();
            assertEquals(COVER_COLOURS[row], bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
        }
    }

    @Test
    public void tappingAStoryOpensItWithItsIdTitleAndAdSettings() {
        // Row 1 carries id 2. No chapter was chosen, so the chapter title is null. The ad flags
        // and ids are the defaults that RemoteSettingsTest also restores.
        Intent intent = tapStory(1);
        assertEquals(StoryActivity.class.getName(), intent.getComponent().getClassName());
        Bundle story = intent.getBundleExtra("storyPackage");
        assertEquals(2, story.getInt("bundle_main_to_story_storyid"));
        assertEquals(TITLES[1], story.getString("bundle_main_to_story_storytitle"));
        assertNull(story.getString("bundle_main_to_story_chaptertitle"));
        assertEquals("12", story.getString("bundle_main_ADS_FLAG_BANNER_STORY"));
        assertEquals("10", story.getString("bundle_main_ADS_FLAG_INTERSTITIAL_STORY"));
        assertEquals(app.getString(R.string.admob_banner_chapter), story.getString("bundle_main_ADMOB_BANNER_CHAPTER_ID"));
        assertEquals(app.getString(R.string.fan_interstitial_story), story.getString("bundle_main_FAN_INTERSTITIAL_STORY_ID"));
    }

    @Test
    public void resumePromptOpensTheSavedChapterOrCloses() {
        // Reading chapter row 1 of story row 1 saves that position. The next launch shows a prompt
        // naming that story and chapter.
        tapChapter(1, 1);
        launchMain();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView message = prompt.findViewById(android.R.id.message);
        assertEquals("Đang đọc: Bến đò cuối sông - Chương 2: Cô giáo mới. Đọc tiếp?", message.getText().toString());

        // The positive button posts the start of StoryActivity, hence the idle. Started from that
        // intent, the story screen goes straight on to the saved chapter.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent story = nextStarted();
        assertEquals(2, story.getBundleExtra("storyPackage").getInt("bundle_main_to_story_storyid"));
        startStory(story);
        assertEquals("Chương 2: Cô giáo mới", nextStarted().getBundleExtra("chapterPackage").getString("bundle_main_to_chapter_title"));

        launchMain();
        prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button only closes the prompt and starts nothing.
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(prompt.isShowing());
        assertNull(nextStarted());
    }

    @Test
    public void drawerItemsDoTheirJobs() {
        // Chapter row 1 of story row 0 becomes the saved position that nav_continue and
        // nav_reading report.
        tapChapter(0, 1);
        MainActivity main = launchMain();
        Menu drawer = drawer(main);
        DrawerLayout layout = main.findViewById(R.id.drawer_layout);

        // Each item is performed directly. nextStarted removes the intent it returns, so each
        // check sees only the intent of its own item.
        drawer.performIdentifierAction(R.id.nav_moreApp, 0);
        assertEquals(app.getString(R.string.link_more_app), nextStarted().getDataString());

        drawer.performIdentifierAction(R.id.nav_continue, 0);
        Bundle story = nextStarted().getBundleExtra("storyPackage");
        assertEquals(1, story.getInt("bundle_main_to_story_storyid"));
        assertEquals("Chương 2: Người lạ trên đê", story.getString("bundle_main_to_story_chaptertitle"));

        drawer.performIdentifierAction(R.id.nav_reading, 0);
        assertEquals("Đang đọc: Mùa hoa gạo - Chương 2: Người lạ trên đê", ShadowToast.getTextOfLatestToast());

        drawer.performIdentifierAction(R.id.nav_setting, 0);
        assertEquals(SettingActivity.class.getName(), nextStarted().getComponent().getClassName());

        drawer.performIdentifierAction(R.id.nav_send, 0);
        Intent send = nextStarted();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(STORE_LINK, send.getStringExtra(Intent.EXTRA_TEXT));

        // The exit item closes the open drawer and starts nothing.
        layout.openDrawer(GravityCompat.START, false);
        assertTrue(layout.isDrawerOpen(GravityCompat.START));
        drawer.performIdentifierAction(R.id.nav_exit, 0);
        // The host draws no frames: step the drawer's closing slide frame by frame.
        for (int frame = 0; frame < 100 && layout.isDrawerOpen(GravityCompat.START); frame++) {
            shadowOf(main.getMainLooper()).idleFor(Duration.ofMillis(16));
            layout.computeScroll();
        }
        assertFalse(layout.isDrawerOpen(GravityCompat.START));
        assertNull(nextStarted());
    }

    @Test
    public void shareToFacebookUsesTheAppOrElseTheSharerLink() throws Exception {
        Menu drawer = drawer(launchMain());
        // Until an activity in com.facebook.katana answers a text/plain send, the item opens the
        // sharer URL with the store link appended. After that activity is installed, the item
        // sends the link straight to that package.
        drawer.performIdentifierAction(R.id.nav_shareFacebook, 0);
        Intent web = nextStarted();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(app.getString(R.string.urlShareFacebook) + STORE_LINK, web.getDataString());

        install("com.facebook.katana", Intent.ACTION_SEND, null, "text/plain");
        drawer.performIdentifierAction(R.id.nav_shareFacebook, 0);
        Intent share = nextStarted();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.facebook.katana", share.getPackage());
        assertEquals(STORE_LINK, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void optionsMenuAndBackOpenSettingsAndTheExitScreen() {
        MainActivity main = launchMain();
        // Both the options menu's exit item and back open ExitActivity. Back leaves the main
        // screen running.
        shadowOf(main).clickMenuItem(R.id.caidat);
        assertEquals(SettingActivity.class.getName(), nextStarted().getComponent().getClassName());
        shadowOf(main).clickMenuItem(R.id.thoat);
        assertEquals(ExitActivity.class.getName(), nextStarted().getComponent().getClassName());
        main.onBackPressed();
        assertEquals(ExitActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertFalse(main.isFinishing());
    }

    @Test
    public void rewardedAdAppearsOnceLoadedAndThanksTheViewer() {
        Menu drawer = drawer(launchMain());
        // The rewarded entry is visible after launch. The first tap shows the ad, and the reward
        // toast counts 1.
        assertTrue(drawer.findItem(R.id.nav_ads).isVisible());

        drawer.performIdentifierAction(R.id.nav_ads, 0);
        assertEquals("Thank you so much. Have a nice time! (1)", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
        // Until the next ad has loaded, the entry does nothing.
        drawer.performIdentifierAction(R.id.nav_ads, 0);
        assertEquals(1, ShadowToast.shownToastCount());

        // Idling lets the next ad finish loading, after which a tap shows it again with a second
        // toast.
        ShadowLooper.idleMainLooper();
        drawer.performIdentifierAction(R.id.nav_ads, 0);
        assertEquals(2, ShadowToast.shownToastCount());
    }
}
