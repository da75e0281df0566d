package lanrilio.offline.truyen.ngontinh.truytimkyuc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The host's part, as AppLauncher does it, and the ways a user drives the app: launch it, tap a
 * story, tap a chapter.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void refuseAdIdentifierService() {
        // Like a device without Google's ad-identifier service, the host refuses Audience
        // Network's bind to it.
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
    }

    /** Starts a screen with the intent (none for the launcher's) and lets its first posts run. */
    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    MainActivity launchMain() {
        return start(MainActivity.class, null);
    }

    Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    SharedPreferences prefs() {
        return app.getSharedPreferences("appconfig", Context.MODE_PRIVATE);
    }

    /** Taps the story at row on the main list; gives the intent that starts StoryActivity. */
    Intent tapStory(int row) {
        RecyclerView stories = launchMain().findViewById(R.id.recyclerview);
        stories.getChildAt(row).performClick();
        return nextStarted();
    }

    StoryActivity startStory(Intent intent) {
        return start(StoryActivity.class, intent);
    }

    /** Taps the chapter at row of the list that a story screen shows. */
    static void tapChapter(StoryActivity story, int row) {
        ListView chapters = story.findViewById(R.id.listStoryNode);
        shadowOf(chapters).performItemClick(row);
    }

    /** Opens a story and a chapter of it; gives the intent that starts ChapterActivity. */
    Intent tapChapter(int storyRow, int chapterRow) {
        tapChapter(startStory(tapStory(storyRow)), chapterRow);
        return nextStarted();
    }

    /** The one ad view that a screen's banner container holds. */
    static View banner(Activity screen, int container) {
        LinearLayout ads = screen.findViewById(container);
        assertEquals(1, ads.getChildCount());
        return ads.getChildAt(0);
    }

    static Intent withAdSetting(Intent intent, String key, String value) {
        Bundle bundle = intent.getBundleExtra(intent.hasExtra("storyPackage") ? "storyPackage" : "chapterPackage");
        bundle.putString(key, value);
        return intent;
    }

    /** Installs an app whose activity answers the action for a URI scheme or a MIME type. */
    void install(String packageName, String action, String scheme, String mimeType) throws Exception {
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (scheme != null) filter.addDataScheme(scheme);
        if (mimeType != null) filter.addDataType(mimeType);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    /** Runs the main looper until the condition holds; some libraries answer from their own threads. */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /**
     * Waits for Audience Network's answers to the loads that a test started. It can't be reached
     * here, so each ends in an error that the app logs; then none of its work is left to run into
     * the next test.
     */
    static void waitForFanErrors(String error, int times) throws InterruptedException {
        waitFor(times + " Audience Network errors", () -> count("", error) >= times);
    }

    static int count(String tag, String text) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.equals(tag) && item.msg.contains(text)) count++;
        }
        return count;
    }

    static boolean logged(String tag, String text) {
        return count(tag, text) > 0;
    }
}
