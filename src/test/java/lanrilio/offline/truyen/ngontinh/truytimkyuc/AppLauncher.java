package lanrilio.offline.truyen.ngontinh.truytimkyuc;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import org.junit.Test;

/**
 * The start, not a test: launches MainActivity in its host, Robolectric, as the launcher does, on
 * the bundled story database, after the host's part that AppTest does, and prints what the started
 * screen shows. Run by the README's start command; the default test run leaves it out.
 */
public class AppLauncher extends AppTest {
    @Test
    public void launch() {
        MainActivity activity = launchMain();

        Toolbar toolbar = activity.findViewById(R.id.toolbarMain);
        System.out.println("Toolbar: " + toolbar.getTitle());
        RecyclerView stories = activity.findViewById(R.id.recyclerview);
        for (int i = 0; i < stories.getChildCount(); i++) {
            TextView title = stories.getChildAt(i).findViewById(R.id.txtItemNodeStory);
            System.out.println("  " + title.getText());
        }
    }
}
