/*
 * Shows the chapter list of one story read from a local SQLite file, opens a chosen chapter in
 * ChapterActivity, and shows banner and interstitial ads from AdMob or FAN. onCreate reads the
 * story ID, title and ad settings from the "storyPackage" bundle, fills two parallel lists of
 * chapter IDs and titles with loadStory, and wires list clicks to goChapter. goChapter loads the
 * chapter row, decrypting it through decryptChapter when the row is flagged, converts its HTML to
 * plain text and passes it with the chapter ad settings to ChapterActivity. The last chapter title
 * is kept in shared preferences and drives the toolbar reading items and the jump in onResume,
 * while isRedirect and intCount decide whether a resume opens that chapter or loads an
 * interstitial.
 */
package lanrilio.offline.truyen.ngontinh.truytimkyuc;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.List;

public class StoryActivity extends AppCompatActivity {
    /**
     * Story whose chapters are listed; it stays 1 when the intent carries no storyPackage bundle.
     */
    Integer intStoryID = 1;
    String strTitleStory;
    SQLiteDatabase database = null;
    LinearLayout adContainer;
    /**
     * Database file name, taken from a string resource in onCreate before doOpenOrCreateDb uses
     * it.
     */
    private String DB_NAME = "";
    String strTitleLastStory;
    /**
     * Title of the chapter to resume; an empty value means none is known, which hides the reading
     * items and skips the jump in onResume.
     */
    String strTitleChapter = "";
    /**
     * Text of the chapter most recently loaded by loadContentOfChapter, possibly HTML; goChapter
     * reads it right after that load.
     */
    String chapterContent = "";
    ListView listView;
    Intent intent;
    /**
     * Filled anew by each goChapter call; onCreate uses its own local bundle instead.
     */
    Bundle bundle;
    private AdView fAdView;
    private com.google.android.gms.ads.AdView mAdView;
    /**
     * True until a chapter is opened or the activity is restored from saved state; while it is
     * true and strTitleChapter is set, onResume jumps to the saved chapter.
     */
    Boolean isRedirect = true;

    /**
     * Static, so these settings are shared by all instances; onCreate resets the IDs from
     * resources and then replaces flags and IDs with the bundle values when a bundle is present.
     */
    public static String ADS_FLAG_INTERSTITIAL_STORY = "10";
    public static String ADS_FLAG_BANNER_STORY = "12";
    public static String ADMOB_APP_ID = "";
    public static String ADMOB_BANNER_STORY_ID = "";
    public static String ADMOB_INTERSTITIAL_STORY_ID = "";
    public static String FAN_BANNER_STORY_ID = "";
    public static String FAN_INTERSTITIAL_STORY_ID = "";

    /**
     * The chapter settings drive no ads here; goChapter only forwards them to ChapterActivity.
     */
    public static String ADS_FLAG_INTERSTITIAL_CHAPTER = "12";
    public static String ADS_FLAG_BANNER_CHAPTER = "12";
    public static String ADMOB_INTERSTITIAL_CHAPTER_ID = "";
    public static String FAN_INTERSTITIAL_CHAPTER_ID = "";
    public static String ADMOB_BANNER_CHAPTER_ID = "";
    public static String FAN_BANNER_CHAPTER_ID = "";
    /*
    FLAG - Int value
    10: gg admob
    20: facebook - fan
     */
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    private InterstitialAd fInterstitialAd;

    /**
     * Counts resumes that did not redirect; the first one, at 0, loads no interstitial, so
     * interstitials start only when the user comes back to this screen.
     */
    private Integer intCount = 0;
    /**
     * Parallel to listTitleChaper: the same index gives a chapter's ID and its title, both in
     * ascending ID order.
     */
    List<Integer> listChapterID = new ArrayList<>();
    List<String> listTitleChaper = new ArrayList<>();
    Toolbar toolbar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story);

        //init ADs Flags
        ADMOB_APP_ID = getString(R.string.admob_app);
        // The resource IDs are read first, so the bundle values below, when present, replace them.
        ADMOB_BANNER_STORY_ID = getString(R.string.admob_banner_story);
        ADMOB_INTERSTITIAL_STORY_ID = getString(R.string.admob_interstitial_story);
        FAN_BANNER_STORY_ID = getString(R.string.fan_banner_story);
        FAN_INTERSTITIAL_STORY_ID = getString(R.string.fan_interstitial_story);

        ADMOB_INTERSTITIAL_CHAPTER_ID = getString(R.string.admob_interstitial_chapter);
        FAN_INTERSTITIAL_CHAPTER_ID = getString(R.string.fan_interstitial_chapter);
        ADMOB_BANNER_CHAPTER_ID = getString(R.string.admob_banner_chapter);
        FAN_BANNER_CHAPTER_ID = getString(R.string.fan_banner_chapter);

        // The toolbar becomes the action bar, so its menu is the one onCreateOptionsMenu inflates.
        toolbar = findViewById(R.id.toolbarStory);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setContentInsetStartWithNavigation(0);

        DB_NAME = getString(R.string.file_db);
        adContainer = findViewById(R.id.bannerAdsStory);
        // Must run after DB_NAME is set and before loadStory reads the chapter table.
        doOpenOrCreateDb();

        listView = findViewById(R.id.listStoryNode);

        intent = getIntent();
        // A local variable, distinct from the bundle field; it is read again below for the chapter
        // title.
        Bundle bundle = intent.getBundleExtra("storyPackage");
        if (bundle != null) {
            intStoryID = bundle.getInt("bundle_main_to_story_storyid");
            strTitleStory = bundle.getString("bundle_main_to_story_storytitle");

            ADMOB_APP_ID = bundle.getString("bundle_main_ADMOB_APP_ID");
            ADS_FLAG_INTERSTITIAL_STORY = bundle.getString("bundle_main_ADS_FLAG_INTERSTITIAL_STORY");
            ADS_FLAG_BANNER_STORY = bundle.getString("bundle_main_ADS_FLAG_BANNER_STORY");
            ADMOB_BANNER_STORY_ID = bundle.getString("bundle_main_ADMOB_BANNER_STORY_ID");
            ADMOB_INTERSTITIAL_STORY_ID = bundle.getString("bundle_main_ADMOB_INTERSTITIAL_STORY_ID");
            FAN_BANNER_STORY_ID = bundle.getString("bundle_main_FAN_BANNER_STORY_ID");
            FAN_INTERSTITIAL_STORY_ID = bundle.getString("bundle_main_FAN_INTERSTITIAL_STORY_ID");

            ADS_FLAG_INTERSTITIAL_CHAPTER = bundle.getString("bundle_main_ADS_FLAG_INTERSTITIAL_CHAPTER");
            ADS_FLAG_BANNER_CHAPTER = bundle.getString("bundle_main_ADS_FLAG_BANNER_CHAPTER");
            ADMOB_BANNER_CHAPTER_ID = bundle.getString("bundle_main_ADMOB_BANNER_CHAPTER_ID");
            ADMOB_INTERSTITIAL_CHAPTER_ID = bundle.getString("bundle_main_ADMOB_INTERSTITIAL_CHAPTER_ID");
            FAN_BANNER_CHAPTER_ID = bundle.getString("bundle_main_FAN_BANNER_CHAPTER_ID");
            FAN_INTERSTITIAL_CHAPTER_ID = bundle.getString("bundle_main_FAN_INTERSTITIAL_CHAPTER_ID");

            setTitle(strTitleStory);
        }

        // Fills both lists before the adapter wraps listTitleChaper, so the list shows chapters in
        // ID order.
        loadStory(intStoryID);
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.items_node_chapter, listTitleChaper);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Saving the clicked title first means the menu items and any later goLastChapter
                // refer to this chapter.
                savingPreferencesLastChapter(strTitleStory, listTitleChaper.get(position));
                // findItem can return null while the menu is not yet inflated, hence the null
                // checks.
                if (toolbar.getMenu().findItem(R.id.dangdocS) != null) {
                    MenuItem m = toolbar.getMenu().findItem(R.id.dangdocS);
                    if (!m.isVisible())
                        m.setVisible(true);
                }
                if (toolbar.getMenu().findItem(R.id.doctiepS) != null) {
                    MenuItem m = toolbar.getMenu().findItem(R.id.doctiepS);
                    if (!m.isVisible())
                        m.setVisible(true);
                }
                // The list position equals the index into listChapterID because both lists share
                // the same order.
                goChapter(position);
            }
        });

        // The menu is not inflated yet, so findItem returns null here; onCreateOptionsMenu shows
        // the items because a last chapter is known.
        if (bundle != null && bundle.getString("bundle_main_to_story_chaptertitle") != null && isRedirect) {
            // This title only enables the redirect; onResume then calls goLastChapter, which
            // replaces it with the title stored in preferences.
            strTitleChapter = bundle.getString("bundle_main_to_story_chaptertitle");
            if (toolbar.getMenu().findItem(R.id.dangdocS) != null) {
                MenuItem m = toolbar.getMenu().findItem(R.id.dangdocS);
                if (!m.isVisible())
                    m.setVisible(true);
            }
            if (toolbar.getMenu().findItem(R.id.doctiepS) != null) {
                MenuItem m = toolbar.getMenu().findItem(R.id.doctiepS);
                if (!m.isVisible())
                    m.setVisible(true);
            }
        }
        // The AdMob SDK is initialised before loadBannerAd may create an AdMob banner.
        MobileAds.initialize(getApplicationContext(), ADMOB_APP_ID);
        loadBannerAd(ADS_FLAG_BANNER_STORY);
    }

    private void loadBannerAd(String adFlag) {
        Log.v("", "BUGS: INFO-002: loadBannerAd adFlag: " + adFlag);
        // Flags 10, 12, 121 and any unknown value start with an AdMob banner; 20, 21 and 212 start
        // with FAN. The listeners then choose fallbacks from ADS_FLAG_BANNER_STORY, not from
        // adFlag.
        switch (adFlag) {
            case "10":
                Log.v("", "BUGS: INFO-003: 10 - loadADMOBInterstitial");
                initADMOBBanner();
                break;
            case "12":
                Log.v("", "BUGS: INFO-003: 12 - initADMOBBanner");
                initADMOBBanner();
                break;
            case "20":
                Log.v("", "BUGS: INFO-003: 20 - initFANBanner");
                initFANBanner();
                break;
            case "121":
                Log.v("", "BUGS: INFO-003: 12 - initADMOBBanner");
                initADMOBBanner();
                break;
            case "21":
                Log.v("", "BUGS: INFO-003: 21 - initFANBanner");
                initFANBanner();
                break;
            case "212":
                Log.v("", "BUGS: INFO-003: 21 - initFANBanner");
                initFANBanner();
                break;
            default:
                Log.v("", "BUGS: INFO-003: default - initADMOBBanner");
                initADMOBBanner();
        }

    }

    private void initADMOBBanner() {

        // Each call builds a new banner and clears the container, so only one banner is shown at a
        // time; it stays hidden until onAdLoaded.
        this.mAdView = new com.google.android.gms.ads.AdView(this);
        this.mAdView.setAdSize(AdSize.SMART_BANNER);
        this.mAdView.setAdUnitId(ADMOB_BANNER_STORY_ID);
        this.mAdView.setVisibility(View.GONE);
        this.adContainer.removeAllViews();
        this.adContainer.addView(this.mAdView);

        final AdRequest bannerRequest = new AdRequest.Builder().build();
        this.mAdView.loadAd(bannerRequest);

        this.mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                mAdView.setVisibility(View.GONE);
                Log.v("", "BUGS: ERROR-004: Lỗi ADMOB Banner " + String.valueOf(errorCode));
                // AdMob falls back to FAN for "12" or "212", and FAN falls back to AdMob for "21"
                // or "121". The first network of "121" or "212" falls back only while the other
                // one was not tried, so these run three steps (AdMob, FAN, AdMob or FAN, AdMob,
                // FAN) and never bounce back and forth.
                if (ADS_FLAG_BANNER_STORY.compareTo("12") == 0 || ADS_FLAG_BANNER_STORY.compareTo("212") == 0
                        || (ADS_FLAG_BANNER_STORY.compareTo("121") == 0 && fAdView == null)) {
                    initFANBanner();
                }
            }

            @Override
            public void onAdLoaded() {
                mAdView.setVisibility(View.VISIBLE);
            }
        });
    }

    private void initFANBanner() {
        // Like initADMOBBanner, this replaces whatever banner the container held, and visibility
        // follows the load result.
        this.fAdView = new AdView(this, FAN_BANNER_STORY_ID, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        this.fAdView.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, com.facebook.ads.AdError adError) {
                Log.v("", "BUGS: ERROR-007: FAN Banner " + String.valueOf(adError.getErrorCode()) + " - " + adError.getErrorMessage());
                fAdView.setVisibility(View.GONE);
                // Example for 21: FAN fails, so AdMob is tried; if AdMob then fails, its listener
                // retries FAN only for 12, 212 or 121, so the chain ends there.
                if (ADS_FLAG_BANNER_STORY.compareTo("21") == 0 || ADS_FLAG_BANNER_STORY.compareTo("121") == 0
                        || (ADS_FLAG_BANNER_STORY.compareTo("212") == 0 && mAdView == null)) {
                    initADMOBBanner();
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                fAdView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        this.adContainer.removeAllViews();
        this.adContainer.addView(this.fAdView);
        this.fAdView.loadAd();
    }

    /*
    FLAG - Int value
    00: Khong hien thi cho doc gia vao truyen
    10: gg admob
    20: facebook - fan
     */
    private void loadInterstitialAd(String adFlag) {
        Log.v("", "BUGS: INFO-002: adFlag: " + adFlag);
        // Each resume starts a new chain with neither network tried.
        mInterstitialAd = null;
        fInterstitialAd = null;

        // 00 loads nothing; 10, 12, 121 and unknown flags start with AdMob; 20, 21 and 212 start
        // with FAN.
        switch (adFlag) {
            //Khong load Interstitial
            case "00":
                Log.v("", "BUGS: INFO-003: 00 - not load Interstitial");
                break;
            case "10":
                Log.v("", "BUGS: INFO-003: 10 - loadADMOBInterstitial");
                loadADMOBInterstitial();
                break;
            case "12":
                Log.v("", "BUGS: INFO-003: 12 - loadADMOBInterstitial");
                loadADMOBInterstitial();
                break;
            case "20":
                Log.v("", "BUGS: INFO-003: 20 - loadFANInterstitialAd");
                loadFANInterstitialAd();
                break;
            case "121":
                Log.v("", "BUGS: INFO-003: 12 - loadADMOBInterstitial");
                loadADMOBInterstitial();
                break;
            case "21":
                Log.v("", "BUGS: INFO-003: 21 - loadFANInterstitialAd");
                loadFANInterstitialAd();
                break;
            case "212":
                Log.v("", "BUGS: INFO-003: 21 - loadFANInterstitialAd");
                loadFANInterstitialAd();
                break;
            default:
                Log.v("", "BUGS: INFO-003: default - loadADMOBInterstitial");
                loadADMOBInterstitial();
        }
    }

    private void loadADMOBInterstitial() {
        // Builds a fresh ad object on each call; assigning mInterstitialAd here is what tells the
        // FAN listener that AdMob has been tried.
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        mInterstitialAd.setAdUnitId(ADMOB_INTERSTITIAL_STORY_ID);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                Log.v("", "BUGS: ERROR-008: Lỗi ADMOB INTERSTITAL - " + String.valueOf(errorCode));
                // AdMob to FAN happens for "12"/"212", and for "121" while no FAN interstitial was
                // tried since loadInterstitialAd; FAN to AdMob in loadFANInterstitialAd likewise.
                if (ADS_FLAG_INTERSTITIAL_STORY.compareTo("12") == 0 || ADS_FLAG_INTERSTITIAL_STORY.compareTo("212") == 0
                        || (ADS_FLAG_INTERSTITIAL_STORY.compareTo("121") == 0 && fInterstitialAd == null)) {

                    loadFANInterstitialAd();
                }

            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.v("", "BUGS: INFO-008: ADMOB onAdLoaded");
                // The ad is shown as soon as it loads; nothing else in this class calls show.
                mInterstitialAd.show();
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);

    }

    private void loadFANInterstitialAd() {
        // Assigning fInterstitialAd marks FAN as tried for the 121 check in the AdMob listener.
        this.fInterstitialAd = new com.facebook.ads.InterstitialAd(this.getApplicationContext(), FAN_INTERSTITIAL_STORY_ID);

        fInterstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.v("", "BUGS: ERROR-009: Lỗi FAN INTERSTITAL - " + adError);
                // Example for 212: FAN fails while mInterstitialAd is null, so AdMob loads; if
                // AdMob fails, flag 212 sends the chain back to FAN, and when that FAN load fails
                // mInterstitialAd is set, so the chain stops after three tries.
                if (ADS_FLAG_INTERSTITIAL_STORY.compareTo("21") == 0 || ADS_FLAG_INTERSTITIAL_STORY.compareTo("121") == 0
                        || (ADS_FLAG_INTERSTITIAL_STORY.compareTo("212") == 0 && mInterstitialAd == null)) {

                    loadADMOBInterstitial();
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.v("", "BUGS: INFO-009: FAN onAdLoaded");
                fInterstitialAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        fInterstitialAd.loadAd();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_story, menu);

        // Both reading-position items stay hidden until a chapter is chosen, unless onCreate took
        // one from the intent.
        menu.findItem(R.id.dangdocS).setVisible(strTitleChapter.length() > 0);
        menu.findItem(R.id.doctiepS).setVisible(strTitleChapter.length() > 0);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        switch (item.getItemId()) {
            case R.id.caidatS:
                // mở cài đặt
                this.intent = new Intent(getApplicationContext(), SettingActivity.class);
                startActivity(this.intent);
                break;
            case R.id.quaylaiS:
                // đóng màn hình truyện
                finish();
                break;
            case R.id.doctiepS:
                // mở lại chương đang đọc
                goLastChapter();
                break;
            case android.R.id.home:
                finish();
                return true;
            case R.id.dangdocS:
                // Rereads the saved title, so the toast and scroll reflect the last chapter saved
                // in preferences, not the intent value.
                restoringPreferencesLastChapter();
                // indexOf gives -1 when the stored title is not in this story's list, for example
                // when it was saved from another story; the selection then falls back to the first
                // row.
                final Integer tmpIndex = listTitleChaper.indexOf(strTitleChapter);
                Toast.makeText(this, "Đang đọc: " + strTitleChapter, Toast.LENGTH_LONG).show();
                listView.setSelection(tmpIndex < 0 ? 0 : tmpIndex);
                break;
            default:
                break;
        }

        // Every item except home falls through to the superclass after its own action.
        return super.onOptionsItemSelected(item);
    }

    private void goLastChapter() {
        // Uses the title stored in preferences; a missing title gives index -1, which goChapter
        // turns into 0.
        restoringPreferencesLastChapter();
        Integer intIndex = listTitleChaper.indexOf(strTitleChapter);
        goChapter(intIndex);
    }

    private void goChapter(int intIndex) {
        // Once a chapter is open, returning from it must not open the saved one again.
        isRedirect = false;
        if (intIndex < 0)
            intIndex = 0;
        // Requires the story to have at least one chapter, since index 0 is read even after
        // clamping.
        int intChapterID = listChapterID.get(intIndex);
        loadContentOfChapter(intChapterID);
        listView.setSelection(intIndex);
        bundle = new Bundle(); //init the bundle
        bundle.putString("bundle_main_to_chapter_title", listTitleChaper.get(intIndex)); //insert chapter title
        // Example: index 3 is odd and sends 2, while index 4 sends 1; ChapterActivity receives
        // this as bundle_main_to_chapter_intLoadAds.
        int intCountLoadAds = 1;
        if (intIndex % 2 == 1) {
            intCountLoadAds = 2;
        }
        bundle.putInt("bundle_main_to_chapter_intLoadAds", intCountLoadAds);
        Spanned sp;
        // FROM_HTML_MODE_LEGACY exists from API 24, and older versions use the one-argument form;
        // toString then drops the markup, so ChapterActivity gets plain text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            sp = Html.fromHtml(chapterContent, Html.FROM_HTML_MODE_LEGACY);
        } else {
            sp = Html.fromHtml(chapterContent);
        }

        bundle.putString("bundle_main_to_chapter_content", sp.toString());
        bundle.putString("bundle_main_ADMOB_APP_ID", ADMOB_APP_ID);
        bundle.putString("bundle_main_ADS_FLAG_INTERSTITIAL_CHAPTER", ADS_FLAG_INTERSTITIAL_CHAPTER);
        bundle.putString("bundle_main_ADS_FLAG_BANNER_CHAPTER", ADS_FLAG_BANNER_CHAPTER);
        bundle.putString("bundle_main_ADMOB_INTERSTITIAL_CHAPTER_ID", ADMOB_INTERSTITIAL_CHAPTER_ID);
        bundle.putString("bundle_main_FAN_INTERSTITIAL_CHAPTER_ID", FAN_INTERSTITIAL_CHAPTER_ID);
        bundle.putString("bundle_main_ADMOB_BANNER_CHAPTER_ID", ADMOB_BANNER_CHAPTER_ID);
        bundle.putString("bundle_main_FAN_BANNER_CHAPTER_ID", FAN_BANNER_CHAPTER_ID);

        intent = new Intent(getApplicationContext(), ChapterActivity.class);
        intent.putExtra("chapterPackage", bundle);
        startActivity(intent);
    }

    public void doOpenOrCreateDb() {
        // Opens the file in the app's private database folder, creating an empty one if it does
        // not exist.
        database = this.openOrCreateDatabase(DB_NAME, MODE_PRIVATE, null);
    }

    public byte[] loadKey(int keyID) {
        // Reads the first column of the library row with the given l_id; a missing row makes
        // getBlob throw, and decryptChapter catches that.
        Cursor c = database.rawQuery("select l_data from library where l_id=" + keyID, null);
        c.moveToFirst();
        byte[] key = c.getBlob(0);
        c.close();
        return key;
    }

    public String decryptChapter(byte[] filesBytes) {
        String strDecode = "";
        try {
            // Key 1 is always used; any failure in the key query, in MyCipher.decodeFile or in
            // UTF-8 decoding is logged and yields an empty string.
            byte[] filesBytesDec = MyCipher.decodeFile(loadKey(1), filesBytes);
            strDecode = new String(filesBytesDec, "UTF-8");
        } catch (Exception e) {
            Log.v("", "ERROR-002: Lỗi giải mã " + e.toString());
        }
        return strDecode;
    }

    public void loadStory(int sID) {
        // On an empty result moveToFirst fails and isAfterLast is true, so both lists stay
        // unchanged.
        Cursor c = database.rawQuery("select id, title from chapter where storyid=" + sID + " order by id", null);
        c.moveToFirst();
        while (!c.isAfterLast()) {
            listChapterID.add(c.getInt(0));
            listTitleChaper.add(c.getString(1));
            c.moveToNext();
        }
        c.close();
    }

    public void loadContentOfChapter(int chapterID) {
        // Column 2 holds plain content; when s_encode in column 4 is 1, the s_data blob in column
        // 3 is decrypted and replaces it.
        Cursor c = database.rawQuery("select id, title, content, s_data, s_encode from chapter where id=" + chapterID, null);
        c.moveToFirst();
        chapterContent = c.getString(2);
        if (c.getInt(4) == 1) {
            byte[] data = c.getBlob(3);
            chapterContent = decryptChapter(data);
        }
        c.close();
    }

    public void savingPreferencesLastChapter(String strStoryTitle, String strChapterTitle) {
        // Both values go to the appconfig file; commit writes synchronously, so a restore right
        // afterwards sees them.
        SharedPreferences sharePreferences = getSharedPreferences("appconfig", MODE_PRIVATE);
        SharedPreferences.Editor shareEditor = sharePreferences.edit();
        shareEditor.putString("TITLE_LAST_STORY", strStoryTitle);
        shareEditor.putString("TITLE_LAST_CHAPTER", strChapterTitle);
        shareEditor.commit();
    }

    public void restoringPreferencesLastChapter() {
        SharedPreferences sharePreferences = getSharedPreferences("appconfig", MODE_PRIVATE);
        // Missing keys give empty strings, which keep the reading items hidden and stop onResume
        // from redirecting.
        strTitleLastStory = sharePreferences.getString("TITLE_LAST_STORY", "");
        strTitleChapter = sharePreferences.getString("TITLE_LAST_CHAPTER", "");
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saving false means a recreated activity never redirects again, because
        // onRestoreInstanceState runs before onResume.
        outState.putBoolean("REDIRECT", false);
        super.onSaveInstanceState(outState);
    }
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        isRedirect = savedInstanceState.getBoolean("REDIRECT", false);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // Closes this screen directly instead of using the default back handling.
        finish();
    }
    @Override
    public void onRestart() {
        super.onRestart();
    }
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        // On the first resume after a launch that carries a chapter title, the saved chapter opens
        // at once and this resume is not counted in intCount.
        if (strTitleChapter.length() > 0 && isRedirect) {
            isRedirect = false;
            goLastChapter();
        } else {
            // Example: after a launch without a chapter, the first resume has intCount 0 and loads
            // nothing; returning from a chapter finds intCount 1 and loads an interstitial, as
            // does every later return.
            if (intCount > 0) {
                loadInterstitialAd(ADS_FLAG_INTERSTITIAL_STORY);
            }
            intCount++;
        }
        // Only the AdMob banner gets pause and resume calls; the FAN banner is only destroyed.
        if (mAdView != null) {
            mAdView.resume();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The database opened in onCreate is closed here, so no query may run after destroy.
        if (database != null) {
            database.close();
        }
        if (mAdView != null) {
            mAdView.destroy();
        }
        if (fAdView != null) {
            fAdView.destroy();
        }
        // Removing the listeners means an interstitial that loads after destroy cannot call show.
        if (mInterstitialAd != null) {
            mInterstitialAd.setAdListener(null);
        }
        if (fInterstitialAd != null) {
            fInterstitialAd.setAdListener(null);
        }
        super.onDestroy();
    }

}
