/*
 * Shows one chapter's title and text in a scrolling TextView styled from saved reader preferences,
 * and runs a banner ad and an interstitial ad around it. onCreate reads the chapter, the ad unit
 * IDs and the provider flags from the launching intent, then loads a banner through loadBannerAd.
 * The banner listeners fall back between AdMob and FAN according to the flag, and after a set
 * number of banner loads they call loadInterstitialAd, which shows the interstitial as soon as it
 * loads. The ad objects are kept in fields so the fallback checks and onDestroy can reach them.
 */
package lanrilio.offline.truyen.ngontinh.truytimkyuc;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.MobileAds;

public class ChapterActivity extends AppCompatActivity {

    /**
     * Both provider flags default to "12" and are replaced from the intent bundle when one is
     * present. Being static, they are shared by every instance and are read inside the ad
     * listeners.
     */
    public static String ADS_FLAG_INTERSTITIAL_CHAPTER = "12";
    public static String ADS_FLAG_BANNER_CHAPTER = "12";
    /**
     * The app and unit IDs start empty, are filled from string resources in onCreate, and may then
     * be overwritten by the bundle.
     */
    public static String ADMOB_APP_ID = "";
    public static String ADMOB_BANNER_ID = "";
    public static String ADMOB_INTERSTITIAL_ID = "";
    public static String FAN_BANNER_ID = "";
    public static String FAN_INTERSTITIAL_ID = "";

    Toolbar toolbar;
    /**
     * Each ad object stays null until its provider is first tried, so the fallback conditions and
     * onDestroy test for null to know which providers were tried.
     */
    private com.google.android.gms.ads.AdView mAdView;
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    private com.facebook.ads.AdView fAdView;
    private com.facebook.ads.InterstitialAd fInterstitialAd;

    /**
     * intCount counts successful banner loads from either provider. The interstitial is requested
     * when intCount equals intCountLoadAds just before the increment. With the default 2, loads 0
     * and 1 do nothing and the third load (intCount 2) triggers it. Because intCount keeps rising,
     * this happens only once per activity.
     */
    private Integer intCount = 0;
    private Integer intCountLoadAds = 2;

    Integer intTextSize;
    Integer intBackgroundColor;

    LinearLayout adContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_chapter);

        // The toolbar becomes the action bar, so the up arrow reaches onOptionsItemSelected as
        // android.R.id.home.
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.toolbar_layout);
        // A transparent expanded title keeps the title out of sight while the toolbar is expanded.
        collapsingToolbarLayout.setExpandedTitleColor(ContextCompat.getColor(getApplicationContext(),android.R.color.transparent));

        // These resource values are only defaults; the bundle block below replaces them when the
        // intent carries chapterPackage.
        ADMOB_APP_ID = getString(R.string.admob_app);
        ADMOB_BANNER_ID = getString(R.string.admob_banner_chapter);
        ADMOB_INTERSTITIAL_ID = getString(R.string.admob_interstitial_chapter);
        FAN_BANNER_ID = getString(R.string.fan_banner_chapter);
        FAN_INTERSTITIAL_ID = getString(R.string.fan_interstitial_chapter);

        // The container never holds more than one banner, because both banner loaders clear it
        // before adding their view.
        adContainer = findViewById(R.id.bannerAdsChapter);

        //Create the intent object for receiving the Main Activity data
        Intent intentFromMain = getIntent();

        // Get the TextView object from the chapter layout
        TextView readerChapter;
        readerChapter   = this.findViewById(R.id.txtScrolling);
        // ScrollingMovementMethod lets the TextView scroll its own long text without a surrounding
        // ScrollView.
        readerChapter.setMovementMethod(new ScrollingMovementMethod());

        //Restoring preferences
        restoringPreferencesChapterConfig();
        // intTextSize stays null until the preference read just above runs, so that call must come
        // first. setTextSize with a plain number is taken as scaled pixels.
        readerChapter.setTextSize(intTextSize);

        // Set background color and text from Preferences in ChapterActivity.
        switch (intBackgroundColor) {
            // Only the stored values 1 to 4 are handled; any other value leaves the colours set by
            // the layout.
            case 1:
                readerChapter.setBackgroundColor(Color.parseColor("#EEEEEE"));
                readerChapter.setTextColor(Color.parseColor("#000000"));
                break;
            case 2:
                readerChapter.setBackgroundColor(Color.parseColor("#EAE4D3"));
                readerChapter.setTextColor(Color.parseColor("#000000"));
                break;
            case 3:
                readerChapter.setBackgroundColor(Color.parseColor("#B1CEE3"));
                readerChapter.setTextColor(Color.parseColor("#000000"));
                break;
            case 4:
                readerChapter.setBackgroundColor(Color.parseColor("#003838"));
                readerChapter.setTextColor(Color.parseColor("#C0C4C9"));
                break;
        }

        //Receiving the Main Activity data chapter from bundle called chapterPackage.
        Bundle chapterPackage   = intentFromMain.getBundleExtra("chapterPackage");
        // Without chapterPackage the text stays empty, and the resource IDs and the default "12"
        // flags are used.
        if (chapterPackage != null) {
            String strICTitle = chapterPackage.getString("bundle_main_to_chapter_title");
            String strICContent = chapterPackage.getString("bundle_main_to_chapter_content");
            // Bundle.getInt returns 0 when the key is absent, and in that case the very first
            // banner load triggers the interstitial.
            intCountLoadAds = chapterPackage.getInt("bundle_main_to_chapter_intLoadAds");
            ADMOB_APP_ID = chapterPackage.getString("bundle_main_ADMOB_APP_ID");
            ADS_FLAG_INTERSTITIAL_CHAPTER = chapterPackage.getString("bundle_main_ADS_FLAG_INTERSTITIAL_CHAPTER");
            ADS_FLAG_BANNER_CHAPTER = chapterPackage.getString("bundle_main_ADS_FLAG_BANNER_CHAPTER");

            ADMOB_BANNER_ID = chapterPackage.getString("bundle_main_ADMOB_BANNER_CHAPTER_ID");
            ADMOB_INTERSTITIAL_ID = chapterPackage.getString("bundle_main_ADMOB_INTERSTITIAL_CHAPTER_ID");
            FAN_BANNER_ID = chapterPackage.getString("bundle_main_FAN_BANNER_CHAPTER_ID");
            FAN_INTERSTITIAL_ID = chapterPackage.getString("bundle_main_FAN_INTERSTITIAL_CHAPTER_ID");

            // The title also forms the first line of the body text, separated from the content by
            // a blank line.
            setTitle(strICTitle);
            readerChapter.setText(strICTitle + "\n\n" + strICContent);
        }

        //ADMOB APP Banner
        MobileAds.initialize(getApplicationContext(), ADMOB_APP_ID);
        // MobileAds.initialize runs just above with the final app ID, before any AdMob banner
        // request is made.
        loadBannerAd(ADS_FLAG_BANNER_CHAPTER);
    }

    //ADS_FLAG_BANNER
    //-------------------------
    //10 - ADMOB
    //20 - Facebook
    //12 - ADMOB + Facebook
    //21 - Facebook + ADMOB

    private void loadBannerAd(String adFlag) {
        // Picks the provider tried first: "10", "12", "121" and any unknown flag start with AdMob,
        // while "20", "21" and "212" start with FAN. The fallback lives in the banner listeners,
        // so "10", "20" and unknown flags never switch providers after a failure.
        Log.v("", "BUGS: INFO-002: loadBannerAd adFlag: " + adFlag);
        switch (adFlag) {
            case "10":
                Log.v("", "BUGS: INFO-003: 10 - loadADMOBInterstitial");
                initADMOBBanner();
                break;
            case "20":
                Log.v("", "BUGS: INFO-003: 20 - initFANBanner");
                initFANBanner();
                break;
            case "12":
                Log.v("", "BUGS: INFO-003: 12 - initADMOBBanner");
                initADMOBBanner();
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

    /**
     * Builds a new AdMob smart banner on each call, so a fallback back to AdMob replaces the view
     * held in mAdView. The banner starts hidden so the empty slot takes no space until onAdLoaded
     * shows it.
     */
    private void initADMOBBanner() {
        //ADMOB Banner
        mAdView = new com.google.android.gms.ads.AdView(this);
        mAdView.setAdSize(AdSize.SMART_BANNER);
        mAdView.setAdUnitId(ADMOB_BANNER_ID);
        mAdView.setVisibility(View.GONE);
        // Clearing first keeps a single banner in the container when a fallback swaps providers.
        adContainer.removeAllViews();
        adContainer.addView(mAdView);
        AdRequest bannerRequest = new AdRequest.Builder().build();
        mAdView.loadAd(bannerRequest);
        mAdView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                mAdView.setVisibility(View.GONE);
                Log.v("", "BUGS: ERROR-004: Lỗi ADMOB Banner " + String.valueOf(errorCode));
                // A compareTo result of 0 means the strings are equal. "12" and "212" fall back to
                // FAN; "121" does so only while no FAN banner was tried (AdMob, FAN, AdMob).
                if ((ADS_FLAG_BANNER_CHAPTER.compareTo("12") == 0) || (ADS_FLAG_BANNER_CHAPTER.compareTo("212") == 0)
                        || (ADS_FLAG_BANNER_CHAPTER.compareTo("121") == 0 && fAdView == null)) {
                    initFANBanner();
                }
            }

            @Override
            public void onAdLoaded() {
                // Both providers advance the same counter, so switching providers by fallback does
                // not restart the count toward the interstitial.
                mAdView.setVisibility(View.VISIBLE);
                Log.v("", "BUGS: INFO-001: intCount onAdLoaded ADMOB" + String.valueOf(intCount));
                if (intCount == intCountLoadAds) {
                    loadInterstitialAd(ADS_FLAG_INTERSTITIAL_CHAPTER);
                }
                intCount += 1;
            }
        });
    }

    private void initFANBanner() {
        // The FAN banner takes its unit ID and a fixed 50dp height at construction. Its listener
        // is attached before loadAd, so errors and loads are not missed.
        fAdView = new com.facebook.ads.AdView(this, FAN_BANNER_ID, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        fAdView.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, com.facebook.ads.AdError adError) {
                Log.v("", "BUGS: ERROR-007: FAN Banner " + String.valueOf(adError.getErrorCode()) + " - " + adError.getErrorMessage());
                fAdView.setVisibility(View.GONE);
                // "21" and "121" fall back to AdMob; "212" does so only while no AdMob banner was
                // tried (FAN, AdMob, FAN). Other flags leave the container empty.
                if ((ADS_FLAG_BANNER_CHAPTER.compareTo("21") == 0) || (ADS_FLAG_BANNER_CHAPTER.compareTo("121") == 0)
                        || (ADS_FLAG_BANNER_CHAPTER.compareTo("212") == 0 && mAdView == null)) {
                    initADMOBBanner();
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                fAdView.setVisibility(View.VISIBLE);
                Log.v("", "BUGS: INFO-001: intCount onAdLoaded FAN" + String.valueOf(intCount));
                if (intCount == intCountLoadAds) {
                    loadInterstitialAd(ADS_FLAG_INTERSTITIAL_CHAPTER);
                }
                intCount += 1;
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });

        adContainer.removeAllViews();
        adContainer.addView(fAdView);
        // loadAd runs only after the view is in the container and its listener is set.
        fAdView.loadAd();
    }

    //ADS_FLAG_INTERSTITIAL
    //-------------------------
    //00 - None
    //10 - ADMOB
    //20 - Facebook
    //12 - ADMOB + Facebook
    //21 - Facebook + ADMOB

    private void loadInterstitialAd(String adFlag) {
        // Uses the same mapping as the banner, plus "00", which requests no interstitial. Unlike
        // the banner path, the chosen loader shows its ad as soon as it has loaded.
        Log.v("", "BUGS: INFO-002: adFlag: " + adFlag);
        switch (adFlag) {
            case "10":
                Log.v("", "BUGS: INFO-003: 10 - loadADMOBInterstitial");
                loadADMOBInterstitial();
                break;
            case "20":
                Log.v("", "BUGS: INFO-003: 20 - loadFANInterstitialAd");
                loadFANInterstitialAd();
                break;
            case "12":
                Log.v("", "BUGS: INFO-003: 12 - loadADMOBInterstitial");
                loadADMOBInterstitial();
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
            case "00":
                Log.v("", "BUGS: INFO-003: 00 - not load Interstitial");
                break;
            default:
                Log.v("", "BUGS: INFO-003: default - loadADMOBInterstitial");
                loadADMOBInterstitial();
        }
    }

    private void loadADMOBInterstitial() {
        // A new interstitial is built on each call, and its listener shows it from onAdLoaded, so
        // the caller needs no separate show step.
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        mInterstitialAd.setAdUnitId(ADMOB_INTERSTITIAL_ID);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                Log.v("", "BUGS: ERROR-008: Lỗi ADMOB INTERSTITAL - " + String.valueOf(errorCode));
                // The same fallback rule as the banner: "12" and "212" try FAN after an AdMob
                // failure, and "121" does while no FAN interstitial was tried.
                if ((ADS_FLAG_INTERSTITIAL_CHAPTER.compareTo("12") == 0) || (ADS_FLAG_INTERSTITIAL_CHAPTER.compareTo("212") == 0)
                        || (ADS_FLAG_INTERSTITIAL_CHAPTER.compareTo("121") == 0 && fInterstitialAd == null)) {
                    loadFANInterstitialAd();
                }
            }

            @Override
            public void onAdLeftApplication() {
                // Do something when an ad leaves the application, such as opening an
                // intent.
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when the ad is displayed.
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                super.onAdLoaded();
                Log.v("", "BUGS: INFO-008: ADMOB onAdLoaded");
                // Showing straight from onAdLoaded puts the ad over the chapter the moment it
                // arrives.
                mInterstitialAd.show();
            }
        });
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void loadFANInterstitialAd() {
        // The FAN interstitial is built with the application context rather than the activity. Its
        // listener shows it on load and, on error, applies the fallback rule described below.
        fInterstitialAd = new com.facebook.ads.InterstitialAd(getApplicationContext(), FAN_INTERSTITIAL_ID);
        fInterstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }

            @Override
            public void onError(Ad ad, com.facebook.ads.AdError error) {
                Log.v("", "BUGS: ERROR-009: Lỗi FAN INTERSTITAL - " + error);
                // "21" and "121" try AdMob after a FAN failure, and "212" does while no AdMob
                // interstitial was tried.
                if ((ADS_FLAG_INTERSTITIAL_CHAPTER.compareTo("21") == 0) || (ADS_FLAG_INTERSTITIAL_CHAPTER.compareTo("121") == 0)
                        || (ADS_FLAG_INTERSTITIAL_CHAPTER.compareTo("212") == 0 && mInterstitialAd == null)) {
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

    /**
     * Inflates menu_chapter and hides quangcao2, so only the other items appear in the action bar.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_chapter, menu);
        menu.findItem(R.id.quangcao2).setVisible(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both the up arrow and quaylai2 close the activity. Only home returns true directly;
        // quaylai2 goes on to the superclass call, whose result is returned.
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                return true;
            case R.id.quaylai2:
                finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back finishes this activity, the same as the up arrow.
        finish();
    }

    /**
     * Reads the text size and the colour choice from the private "appconfig" preferences, falling
     * back to 16 and 1 when a key is unset.
     */
    public void restoringPreferencesChapterConfig() {

        //Create the SharedPreferences object. Context.MODE_PRIVATE is the operating mode
        SharedPreferences sharePreferences = getSharedPreferences("appconfig", Context.MODE_PRIVATE);

        //read prefs, falling back to default values
        intTextSize = sharePreferences.getInt("CHAPTER_TEXTSIZE", 16);
        intBackgroundColor = sharePreferences.getInt("CHAPTER_BACKGROUND_COLOR", 1);

    }

    @Override
    protected void onDestroy() {
        // Banner views are destroyed to release them. The interstitials only lose their listeners,
        // so a load still in flight cannot call show after the activity is gone.
        if (mAdView != null) {
            mAdView.destroy();
        }
        if (fAdView != null) {
            fAdView.destroy();
        }

        if (mInterstitialAd != null) {
            mInterstitialAd.setAdListener(null);
        }
        if (fInterstitialAd != null) {
            fInterstitialAd.setAdListener(null);
        }
        super.onDestroy();
    }
}
