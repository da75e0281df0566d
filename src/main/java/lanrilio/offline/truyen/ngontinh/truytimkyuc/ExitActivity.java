/*
 * Shows an exit screen with an image and three buttons while an AdMob interstitial loads in the
 * background and displays itself once ready. onCreate initialises MobileAds, builds the store
 * URIs, attaches the interstitial listener and then starts the load. The rate and more-apps
 * buttons try a market URI first and fall back to a web URI if no app can open it, then close this
 * screen. The exit button sends the task to the background and ends the process.
 */
package lanrilio.offline.truyen.ngontinh.truytimkyuc;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public class ExitActivity extends AppCompatActivity {

    /**
     * Filled from resources in onCreate. Being static, it is shared by every instance.
     */
    public static String ADMOB_INTERSTITIAL_ID = "";
    private InterstitialAd mInterstitialAd;
    ImageButton imageButtonMoreApp, imageButtonRateApp, imageButtonExit;
    ImageView imageViewExit;
    String URI_MORE_APP;
    String URI_MORE_APP_HTTP;
    String URI_RATE_APP;
    String URI_RATE_APP_HTTP;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit);

        MobileAds.initialize(this, getString(R.string.admob_app));
        ADMOB_INTERSTITIAL_ID = getString(R.string.admob_interstitial_exit);

        URI_MORE_APP = getString(R.string.link_more_app);
        URI_MORE_APP_HTTP = getString(R.string.link_more_app_http);
        // The market scheme opens the store app directly; the https form is used only when no
        // activity can handle it.
        URI_RATE_APP = "market://details?id=" + getPackageName();
        URI_RATE_APP_HTTP = "https://play.google.com/store/apps/details?id=" + getPackageName();

        imageButtonMoreApp = findViewById(R.id.imgButtonMoreApp);
        imageButtonRateApp = findViewById(R.id.imgButtonRateApp);
        imageButtonExit = findViewById(R.id.imgButtonExit);
        imageViewExit = findViewById(R.id.imageViewExit);

        // Glide loads the drawable into the view and caches it on disk with DiskCacheStrategy.ALL.
        Glide.with(this).load(R.drawable.image_exit).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageViewExit);

        mInterstitialAd = new InterstitialAd(this);
        // Set the ad unit ID
        mInterstitialAd.setAdUnitId(ADMOB_INTERSTITIAL_ID);


        // The listener is set before loadInterstitial runs, so onAdLoaded is caught and shows the
        // ad at once.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Code to be executed when the interstitial ad is closed.
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
                super.onAdFailedToLoad(errorCode);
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
                // The ad appears over the exit screen the moment it finishes loading.
                mInterstitialAd.show();
            }
        });

        loadInterstitial();

        imageButtonExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The task goes to the background, this activity finishes, and System.exit(1) then
                // ends the whole process with status 1, so no activity of the app survives.
                moveTaskToBack(true);
                finish();
                System.exit(1);
            }
        });

        imageButtonMoreApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse(URI_MORE_APP);
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    // If no installed app handles the market URI, startActivity throws
                    // ActivityNotFoundException and the web address is opened instead.
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(URI_MORE_APP_HTTP)));
                }
                // The exit screen closes after either link is launched.
                finish();
            }
        });


        imageButtonRateApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse(URI_RATE_APP);
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(URI_RATE_APP_HTTP)));
                }
                finish();
            }
        });
    }

    private void loadInterstitial() {
        // Load the ad.
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Calls show only when the ad exists and has finished loading; otherwise it does nothing.
     */
    private void showInterstitial() {
        // Show the ad if it's ready.
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }
}
