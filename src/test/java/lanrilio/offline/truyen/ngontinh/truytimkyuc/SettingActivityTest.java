/*
 * Checks SettingActivity: the background radio group and the text-size seek bar show the saved
 * look and update their labels as the user picks. Only the Set button writes the choice to the
 * shared preferences, and Reset goes back to white and 16. open rebuilds the screen and keeps it
 * in the field setting, which text and tap use.
 */
package lanrilio.offline.truyen.ngontinh.truytimkyuc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SettingActivityTest extends AppTest {
    SettingActivity setting;

    SeekBar open() {
        // Built with no intent. setup takes the screen to resumed, so the bar has a size when drag
        // computes from it.
        setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        return setting.findViewById(R.id.seekBar1);
    }

    String text(int id) {
        return ((TextView) setting.findViewById(id)).getText().toString();
    }

    void tap(int id) {
        setting.findViewById(id).performClick();
    }

    /** Drags the thumb to the place of the given size, as a finger does. */
    static void drag(SeekBar bar, int size) {
        // Maps a size to an x position inside the padded track. For example, with width 500,
        // padding 20 on each side and max 40, size 30 gives 20 + 460 × 30 / 40 = 365.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * size / (float) bar.getMax();
        long time = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // Down, move and up share one time and one spot, so the bar sees a touch that ends at
            // that place.
            bar.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, bar.getHeight() / 2f, 0));
        }
    }

    @Test
    public void showsTheSavedLookAndSetSavesTheChosenOne() {
        // Saved style 3 checks radioXanh. The saved size sets both the bar's progress and the two
        // size labels.
        prefs().edit().putInt("CHAPTER_BACKGROUND_COLOR", 3).putInt("CHAPTER_TEXTSIZE", 20).commit();
        SeekBar bar = open();
        assertEquals(R.id.radioXanh, ((RadioGroup) setting.findViewById(R.id.radioGroup1)).getCheckedRadioButtonId());
        assertEquals("Màu nền: Xanh", text(R.id.textViewBlank1));
        assertEquals(20, bar.getProgress());
        assertEquals("Cỡ chữ: 20", text(R.id.textViewBlank2));
        assertEquals("20", text(R.id.textViewDisplaySizeID));

        tap(R.id.radioDen);
        assertEquals("Màu nền: Tối", text(R.id.textViewBlank1));
        drag(bar, 30);
        // During a drag the size label also shows the maximum, 40.
        assertEquals("Cỡ chữ: 30/40", text(R.id.textViewBlank2));
        assertEquals("30", text(R.id.textViewDisplaySizeID));
        tap(R.id.btnSet);
        // The dark radio is saved as style 4, and Set finishes the screen.
        assertEquals(4, prefs().getInt("CHAPTER_BACKGROUND_COLOR", 0));
        assertEquals(30, prefs().getInt("CHAPTER_TEXTSIZE", 0));
        assertTrue(setting.isFinishing());
    }

    @Test
    public void onlySetSavesSmallSizesBecome14AndResetGivesWhiteAnd16() {
        SeekBar bar = open();
        tap(R.id.radioDen);
        drag(bar, 30);
        // Leaving with back writes neither key.
        setting.onBackPressed();
        assertFalse(prefs().contains("CHAPTER_TEXTSIZE"));
        assertFalse(prefs().contains("CHAPTER_BACKGROUND_COLOR"));

        bar = open();
        tap(R.id.radioVang);
        drag(bar, 3);
        // A size of 3 is shown as picked, but Set stores it as 14.
        assertEquals("3", text(R.id.textViewDisplaySizeID));
        tap(R.id.btnSet);
        assertEquals(2, prefs().getInt("CHAPTER_BACKGROUND_COLOR", 0));
        assertEquals(14, prefs().getInt("CHAPTER_TEXTSIZE", 0));

        bar = open();
        // Reset only changes the views to white and 16. The following Set saves them as style 1
        // and size 16.
        tap(R.id.btnReset);
        assertEquals(R.id.radioTrang, ((RadioGroup) setting.findViewById(R.id.radioGroup1)).getCheckedRadioButtonId());
        assertEquals("Màu nền: Trắng", text(R.id.textViewBlank1));
        assertEquals(16, bar.getProgress());
        assertEquals("16", text(R.id.textViewDisplaySizeID));
        tap(R.id.btnSet);
        assertEquals(1, prefs().getInt("CHAPTER_BACKGROUND_COLOR", 0));
        assertEquals(16, prefs().getInt("CHAPTER_TEXTSIZE", 0));
    }
}
