package lanrilio.offline.truyen.ngontinh.truytimkyuc;

import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start, not a test: launches MainActivity in its host, Robolectric, as the launcher does, on
 * the bundled story database, and prints what the started screen shows. Run by the README's start
 * command; the default test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Test
    public void launch() {
        // This host has no provider for Google's ad-identifier service: it refuses binds to it.
        shadowOf(RuntimeEnvironment.getApplication())
                .declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        Toolbar toolbar = activity.findViewById(R.id.toolbarMain);
        System.out.println("Toolbar: " + toolbar.getTitle());
        RecyclerView stories = activity.findViewById(R.id.recyclerview);
        for (int i = 0; i < stories.getChildCount(); i++) {
            TextView title = stories.getChildAt(i).findViewById(R.id.txtItemNodeStory);
            System.out.println("  " + title.getText());
        }
    }
}
