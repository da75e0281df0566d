/*
 * Lets the user pick a chapter background code from 1 to 4 and a font size, stored in the
 * "appconfig" shared preferences. onCreate first restores both values into intRadioChecked and
 * intTextSize, then fills the views from them, and only after that attaches the listeners. The
 * seek bar and radio listeners change those two fields as the user edits. Set writes the fields
 * and closes the screen. Reset puts the defaults back into the views and fields without saving
 * them.
 */
package lanrilio.offline.truyen.ngontinh.truytimkyuc;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

public class SettingActivity extends AppCompatActivity {

    private SeekBar seekBar;
    private RadioGroup rgroup;
    private TextView textViewDisplayFontSize, textViewNoticeRadio, textViewNoticeSeekbar;

    Button btnSet, btnReset;
    /**
     * These hold the pending choices that the listeners and the Set button share: intRadioChecked
     * holds the background code from 1 to 4, and intTextSize holds the font size.
     */
    Integer intRadioChecked, intTextSize;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);




        seekBar = findViewById(R.id.seekBar1);
        rgroup = findViewById(R.id.radioGroup1);

        textViewNoticeRadio = findViewById(R.id.textViewBlank1);
        textViewNoticeSeekbar = findViewById(R.id.textViewBlank2);

        textViewDisplayFontSize = findViewById(R.id.textViewDisplaySizeID);

        // This must run before the views are filled below, because the switch and setProgress
        // unbox these Integers and would fail on null.
        restoringPreferencesChapterConfig();

        textViewDisplayFontSize.setText(String.valueOf(intTextSize));


        // The checked-change listener is not attached yet, so this check fires no callback and
        // intRadioChecked keeps the stored value. A stored value outside 1 to 4 leaves no button
        // checked and the notice text unchanged.
        switch (intRadioChecked){
            case 1 : rgroup.check(R.id.radioTrang);
                textViewNoticeRadio.setText(getString(R.string.txt_background)+ ": " + getString(R.string.txt_mautrang));
                break;
            case 2 : rgroup.check(R.id.radioVang);
                textViewNoticeRadio.setText(getString(R.string.txt_background)+ ": " + getString(R.string.txt_mauvang));
                break;
            case 3 : rgroup.check(R.id.radioXanh);
                textViewNoticeRadio.setText(getString(R.string.txt_background)+ ": " + getString(R.string.txt_mauxanh));
                break;
            case 4 : rgroup.check(R.id.radioDen);
                textViewNoticeRadio.setText(getString(R.string.txt_background)+ ": " + getString(R.string.txt_mauden));
                break;
            default:break;
        }
        // The change listener does not exist yet either. For example, a stored 20 shows "20" in
        // both text views, without the "/max" suffix that appears only once the bar is touched.
        seekBar.setProgress(intTextSize);
        textViewNoticeSeekbar.setText(getString(R.string.txt_fontsize)+": "+seekBar.getProgress());

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
                // Programmatic changes, such as the reset to 16, are skipped here, which is why
                // doResetSetting updates the labels itself.
                if(fromUser == true){
                    textViewNoticeSeekbar.setText(getString(R.string.txt_fontsize)+": "+progressValue+"/"+seekBar.getMax());
                    textViewDisplayFontSize.setText(String.valueOf(progressValue));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                textViewNoticeSeekbar.setText(getString(R.string.txt_fontsize)+": "+seekBar.getProgress()+"/"+seekBar.getMax());
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                textViewNoticeSeekbar.setText(getString(R.string.txt_fontsize)+": "+seekBar.getProgress()+"/"+seekBar.getMax());
                // The pending size is taken only when a drag ends, not on every progress step.
                intTextSize = seekBar.getProgress();
            }
        });

        rgroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                doOnBackgroundChanged(group,textViewNoticeRadio);
            }
        });


        btnSet = findViewById(R.id.btnSet);
        btnSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This writes the pending values even if nothing changed. commit stores them
                // synchronously, so they are written before finish closes the screen.
                savingPreferencesChapterConfig(intRadioChecked,intTextSize);
                finish();
            }
        });

        btnReset = findViewById(R.id.btnReset);
        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doResetSetting();
            }
        });
    }


    // ham xu ly su kien tren radiogroup, no se thay doi cau thong bao cho textview.
    public void doOnBackgroundChanged(RadioGroup group, TextView textView) {
        // Maps the checked button to codes 1 to 4, in the same order as the switch in onCreate. An
        // id that matches none of them, such as -1 for a cleared group, leaves intRadioChecked
        // unchanged.
        int checkedRadioId = group.getCheckedRadioButtonId();
        if (checkedRadioId == R.id.radioTrang) {
            textView.setText(getString(R.string.txt_background) + ": " + getString(R.string.txt_mautrang));
            intRadioChecked = 1;
        }
        else if (checkedRadioId == R.id.radioVang) {
            textView.setText(getString(R.string.txt_background) + ": " + getString(R.string.txt_mauvang));
            intRadioChecked = 2;
        }
        else if (checkedRadioId == R.id.radioXanh) {
            textView.setText(getString(R.string.txt_background) + ": " + getString(R.string.txt_mauxanh));
            intRadioChecked = 3;
        }
        else if (checkedRadioId == R.id.radioDen) {
            textView.setText(getString(R.string.txt_background) + ": " + getString(R.string.txt_mauden));
            intRadioChecked = 4;
        }
    }
    // ham xu ly su kien tren button reset, no se reset lai gia tri ban dau cho radiogroup, textview,..
    public void doResetSetting(){
        // reset cac radio da check ve ban dau, khi chon reset ma khong check cai khac
        rgroup.check(R.id.radioTrang);
        // reset lai cau thong bao cua radiobutton
        textViewNoticeRadio.setText(getString(R.string.txt_background) + ": " + getString(R.string.txt_mautrang));
        // reset lai seekbar ve gia tri ban dau
        seekBar.setProgress(16);
        // Because this setProgress is programmatic, the seek bar listener ignores it, so the size
        // is copied into intTextSize here. Nothing is saved until Set is pressed.
        intTextSize = seekBar.getProgress();
        // reset textview hien thi fontsize
        textViewDisplayFontSize.setText(String.valueOf(seekBar.getProgress()));
        // reset cau thong bao cua seekbar
        textViewNoticeSeekbar.setText(getString(R.string.txt_fontsize) + ": " + String.valueOf(seekBar.getProgress()));
    }

    public void savingPreferencesChapterConfig(Integer iBackground, Integer iTextSize) {
        // Sizes below 6 are replaced rather than clamped: 5 is saved as 14, while 6 is saved as
        // is.
        if (iTextSize < 6) iTextSize = 14;
        // restoringPreferencesChapterConfig reads back the same file name and keys; MODE_PRIVATE
        // keeps the file to this app.
        SharedPreferences sharePreferences = getSharedPreferences("appconfig", MODE_PRIVATE);
        SharedPreferences.Editor shareEditor = sharePreferences.edit();
        shareEditor.putInt("CHAPTER_BACKGROUND_COLOR", iBackground);
        shareEditor.putInt("CHAPTER_TEXTSIZE", iTextSize);
        shareEditor.commit();

    }
    public void restoringPreferencesChapterConfig() {
        // Defaults apply only when a key is missing. A stored value is returned with no range
        // check.
        SharedPreferences sharePreferences = getSharedPreferences("appconfig",MODE_PRIVATE);
        // No defined value, set default fontsize  = 16
        intTextSize = sharePreferences.getInt("CHAPTER_TEXTSIZE",16);
        // No defined value, set default background = white
        intRadioChecked = sharePreferences.getInt("CHAPTER_BACKGROUND_COLOR", 1);

    }



}
