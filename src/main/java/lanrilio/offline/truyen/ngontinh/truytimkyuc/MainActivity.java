/*
 * Main screen of an offline story reader: it prepares a SQLite story database from a bundled
 * asset, lists the story titles with cover images in a RecyclerView, and opens StoryActivity for
 * the chosen story. Ad unit ids, ad flags and store links start from string resources, and a
 * Firebase listener may later replace them. goStory and goChapterFromMain copy these values into
 * the Bundle they send. onCreate needs a fixed order: DB_NAME is set, the database file is checked
 * or copied, the database is opened, loadStoryList fills the shared lists, and initView hands one
 * of those lists to the adapter. Shared preferences hold a first-launch flag and the last story
 * and chapter read, which drive the resume prompt and the drawer items.
 */
package lanrilio.offline.truyen.ngontinh.truytimkyuc;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the ad settings as public static fields, so any class can read the latest values. The
 * instance fields hold the database handle, the story lists and the drawer views used by the
 * adapter and the menu handlers.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Each ad id and URI below starts empty and is filled from string resources in onCreate. The
     * Firebase listener may then overwrite it, but only with a value longer than 10 characters.
     */
    public static String ADMOB_REWARDED_ID = "";
    /**
     * The ADS_FLAG_ strings have literal defaults. The Firebase listener replaces a flag with any
     * non-null remote value, with no length check, so a short value such as "0" is accepted.
     */
    public static String ADS_FLAG_INTERSTITIAL_STORY = "10";
    public static String ADS_FLAG_BANNER_STORY = "12";

    public static String ADMOB_APP_ID = "";
    public static String ADMOB_BANNER_STORY_ID = "";
    public static String ADMOB_INTERSTITIAL_STORY_ID = "";

    public static String FAN_BANNER_STORY_ID = "";
    public static String FAN_INTERSTITIAL_STORY_ID = "";

    public static String ADS_FLAG_INTERSTITIAL_CHAPTER = "12";
    public static String ADS_FLAG_BANNER_CHAPTER = "12";

    public static String ADMOB_INTERSTITIAL_CHAPTER_ID = "";
    public static String FAN_INTERSTITIAL_CHAPTER_ID = "";
    public static String ADMOB_BANNER_CHAPTER_ID = "";
    public static String FAN_BANNER_CHAPTER_ID = "";

    public static String ADS_FLAG_INTERSTITIAL_EXIT = "12";
    public static String ADMOB_INTERSTITIAL_EXIT = "";
    public static String FAN_INTERSTITIAL_EXIT_ID = "";

    /**
     * URI_MORE_APP is opened from the drawer, and URI_MORE_APP_HTTP is tried when no activity can
     * handle the first URI. URI_RATE_APP and URI_RATE_APP_HTTP are built from the package name in
     * onCreate.
     */
    public static String URI_MORE_APP = "";
    public static String URI_MORE_APP_HTTP = "";
    public static String URI_RATE_APP = "";
    public static String URI_RATE_APP_HTTP = "";

    /**
     * Created in onCreate and released in onDestroy. showRewardedVideoAd checks it for null before
     * use.
     */
    private RewardedVideoAd mRewardedVideoAd;

    /**
     * Root reference of the Firebase database. The value listener added to it in onCreate watches
     * the whole tree.
     */
    DatabaseReference databaseReference;

    DrawerLayout drawerLayout;
    NavigationView navigationView;

    Toolbar toolbar;

    /**
     * Binds each story title to a row and loads a cover image for it. A tap on a row calls the
     * outer goStory with the row's position, which is also the index into listIDStory and
     * listTitleStory.
     */
    public class SimpleStringRecyclerViewAdapter
            extends RecyclerView.Adapter<SimpleStringRecyclerViewAdapter.ViewHolder> {

        /**
         * Filled once in the constructor when the theme attribute is resolved. Only its resourceId
         * is kept afterwards.
         */
        private final TypedValue mTypedValue = new TypedValue();
        private int mBackground;
        private List<String> mValues;
        private List<Integer> mListImage;
        private Context mContext;

        /**
         * Resolving selectableItemBackground with resolveRefs set to true leaves the final
         * drawable id in resourceId. onCreateViewHolder then applies that id as the background of
         * every row. The items list is stored as the same reference, so the adapter reads whatever
         * the list holds at bind time.
         */
        public  SimpleStringRecyclerViewAdapter (Context context, List<String> items){
            context.getTheme().resolveAttribute(R.attr.selectableItemBackground, mTypedValue, true);
            mBackground = mTypedValue.resourceId;
            mValues = items;
            mContext = context;
        }

        @Override
        public SimpleStringRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false because the RecyclerView attaches the row itself.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.items_node_story, parent, false);
            view.setBackgroundResource(mBackground);
            return new SimpleStringRecyclerViewAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final SimpleStringRecyclerViewAdapter.ViewHolder holder, final int position) {
            holder.mTextView.setText(mValues.get(position));
            // Stored on the holder so that the click listener reads the position of the row it
            // currently shows. A recycled holder gets a new index on every bind.
            holder.index = position;
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goStory(holder.index);
                }
            });
            // The cover comes from the outer listImageCover by position. With its eight entries,
            // position 0 gets cover_book_01 and position 7 gets cover_book_08.
            Glide.with(holder.mImageView.getContext())
                    .load(listImageCover[position])
                    .fitCenter()
                    .into(holder.mImageView);
        }

        @Override
        public int getItemCount() {
            // Equals the number of titles that loadStoryList read, so an empty story table shows
            // an empty list.
            return mValues.size();
        }


        public class ViewHolder extends RecyclerView.ViewHolder {
            public final View mView;
            public final ImageView mImageView;
            public final TextView mTextView;
            /**
             * Written in onBindViewHolder and read when the row is clicked.
             */
            public int index;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                mImageView = view.findViewById(R.id.profile_image);
                mTextView = view.findViewById(R.id.txtItemNodeStory);
            }
        }
    }


    /**
     * Opened by doOpenOrCreateDb and closed in onDestroy. On first launch it is also closed after
     * the asset copy, then reopened.
     */
    SQLiteDatabase database = null;
    /**
     * Set from R.string.file_db at the start of the database steps in onCreate. The same name is
     * used for the asset and for the file in the app's database directory.
     */
    private String DB_NAME = "";

    Bundle bundle;
    Intent intent;

    /**
     * Eight cover drawables, indexed by adapter position in onBindViewHolder.
     */
    private Integer[] listImageCover = {R.drawable.cover_book_01, R.drawable.cover_book_02, R.drawable.cover_book_03,
            R.drawable.cover_book_04, R.drawable.cover_book_05, R.drawable.cover_book_06,
            R.drawable.cover_book_07, R.drawable.cover_book_08
    };
    /**
     * These three lists are filled together by loadStoryList, one entry per row in id order. Index
     * i in listIDStory and index i in listTitleStory belong to the same story, and goStory and
     * goChapterFromMain rely on this pairing.
     */
    ArrayList <Story> arrListStory = new ArrayList<Story>();
    List<String> listTitleStory = new ArrayList<String>();
    List<Integer> listIDStory = new ArrayList<Integer>();

    /**
     * Read from preferences by restoringPreferencesFirstLaucher. It defaults to true when the key
     * was never saved.
     */
    Boolean isFirstLaucher;
    /**
     * Filled by restoringPreferencesLastChapter. Both are empty strings when nothing has been
     * saved yet.
     */
    String strLastStory;
    String strLastChapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Resource values are loaded first, so every field has a usable value before the first
        // Firebase callback arrives and even if it never arrives.
        ADMOB_APP_ID =  getString(R.string.admob_app);
        ADMOB_BANNER_STORY_ID = getString(R.string.admob_banner_story);
        ADMOB_INTERSTITIAL_STORY_ID = getString(R.string.admob_interstitial_story);
        ADMOB_REWARDED_ID = getString(R.string.admob_rewarded);
        FAN_BANNER_STORY_ID = getString(R.string.fan_banner_story);
        FAN_INTERSTITIAL_STORY_ID = getString(R.string.fan_interstitial_story);

        ADMOB_INTERSTITIAL_CHAPTER_ID = getString(R.string.admob_interstitial_chapter);
        FAN_INTERSTITIAL_CHAPTER_ID = getString(R.string.fan_interstitial_chapter);
        ADMOB_BANNER_CHAPTER_ID = getString(R.string.admob_banner_chapter);
        FAN_BANNER_CHAPTER_ID = getString(R.string.fan_banner_chapter);

        ADMOB_INTERSTITIAL_EXIT = getString(R.string.admob_interstitial_exit);
        FAN_INTERSTITIAL_EXIT_ID = getString(R.string.fan_interstitial_exit);

        URI_MORE_APP = getString(R.string.link_more_app);
        URI_MORE_APP_HTTP = getString(R.string.link_more_app_http);
        // Both rate links are built from the package name and point at this app's own store
        // listing.
        URI_RATE_APP = "market://details?id=" + getPackageName();
        URI_RATE_APP_HTTP = "https://play.google.com/store/apps/details?id="+getPackageName();

        //get firebase
        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
        databaseReference = firebaseDatabase.getReference();


        // The listener is called once with the current data and again after every remote change.
        // Each call overwrites only the static fields whose remote values pass their checks.
        // Activities started earlier keep the values that were copied into their Bundle.
        databaseReference.addValueEventListener(
                new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                            // Id fields follow one pattern: the value must be non-null and its
                            // string form longer than 10 characters. For example, a remote "abc"
                            // is ignored and the resource value stays.
                            if ((dataSnapshot.child("18").child("ADMOB").child("APP_ID").getValue() != null) && (dataSnapshot.child("18").child("ADMOB").child("APP_ID").getValue().toString().length() > 10)) {
                                ADMOB_APP_ID = dataSnapshot.child("18").child("ADMOB").child("APP_ID").getValue().toString();
                            }
                            // Flag fields only need a non-null value. Each accepted flag is logged
                            // at verbose level.
                            if (dataSnapshot.child("18").child("ADSFLAG").child("INTERSTITIAL_STORY").getValue() != null) {
                                ADS_FLAG_INTERSTITIAL_STORY = dataSnapshot.child("18").child("ADSFLAG").child("INTERSTITIAL_STORY").getValue().toString();
                                Log.v("", "BUGS: " + "INFO-001: ADS_FLAG_INTERSTITIAL_STORY: " + ADS_FLAG_INTERSTITIAL_STORY);
                            }
                            if (dataSnapshot.child("18").child("ADSFLAG").child("BANNER_STORY").getValue() != null) {
                                ADS_FLAG_BANNER_STORY = dataSnapshot.child("18").child("ADSFLAG").child("BANNER_STORY").getValue().toString();
                                Log.v("", "BUGS: " + "INFO-001: ADS_FLAG_BANNER_STORY: " + ADS_FLAG_BANNER_STORY);
                            }
                            if ((dataSnapshot.child("18").child("ADMOB").child("INTERSTITIAL_STORY").getValue() != null) && (dataSnapshot.child("18").child("ADMOB").child("INTERSTITIAL_STORY").getValue().toString().length() > 10)) {
                                ADMOB_INTERSTITIAL_STORY_ID = dataSnapshot.child("18").child("ADMOB").child("INTERSTITIAL_STORY").getValue().toString();
                            }
                            if ((dataSnapshot.child("18").child("FAN").child("INTERSTITIAL_STORY").getValue() != null) && (dataSnapshot.child("18").child("FAN").child("INTERSTITIAL_STORY").getValue().toString().length() > 10)) {
                                FAN_INTERSTITIAL_STORY_ID = dataSnapshot.child("18").child("FAN").child("INTERSTITIAL_STORY").getValue().toString();
                            }
                            if ((dataSnapshot.child("18").child("ADMOB").child("BANNER_STORY").getValue() != null) && (dataSnapshot.child("18").child("ADMOB").child("BANNER_STORY").getValue().toString().length() > 10)) {
                                ADMOB_BANNER_STORY_ID = dataSnapshot.child("18").child("ADMOB").child("BANNER_STORY").getValue().toString();
                            }
                            if ((dataSnapshot.child("18").child("FAN").child("BANNER_STORY").getValue() != null) && (dataSnapshot.child("18").child("FAN").child("BANNER_STORY").getValue().toString().length() > 10)) {
                                FAN_BANNER_STORY_ID = dataSnapshot.child("18").child("FAN").child("BANNER_STORY").getValue().toString();
                            }

                            if (dataSnapshot.child("18").child("ADSFLAG").child("INTERSTITIAL_EXIT").getValue() != null) {
                                ADS_FLAG_INTERSTITIAL_EXIT = dataSnapshot.child("18").child("ADSFLAG").child("INTERSTITIAL_EXIT").getValue().toString();
                                Log.v("", "BUGS: " + "INFO-001: ADS_FLAG_INTERSTITIAL_EXIT: " + ADS_FLAG_INTERSTITIAL_EXIT);
                            }
                            if ((dataSnapshot.child("18").child("ADMOB").child("INTERSTITIAL_EXIT").getValue() != null) && (dataSnapshot.child("18").child("ADMOB").child("INTERSTITIAL_EXIT").getValue().toString().length() > 10)) {
                                ADMOB_INTERSTITIAL_EXIT = dataSnapshot.child("18").child("ADMOB").child("INTERSTITIAL_EXIT").getValue().toString();
                            }
                            if ((dataSnapshot.child("18").child("FAN").child("INTERSTITIAL_EXIT").getValue() != null) && (dataSnapshot.child("18").child("FAN").child("INTERSTITIAL_EXIT").getValue().toString().length() > 10)) {
                                FAN_INTERSTITIAL_EXIT_ID = dataSnapshot.child("18").child("FAN").child("INTERSTITIAL_EXIT").getValue().toString();
                            }
                            // The RATE group applies the same non-null and
                            // longer-than-10-characters check to the four store link fields.
                            if ((dataSnapshot.child("18").child("RATE").child("URI_MORE_APP").getValue() != null) && (dataSnapshot.child("18").child("RATE").child("URI_MORE_APP").getValue().toString().length() > 10))
                                URI_MORE_APP = dataSnapshot.child("18").child("RATE").child("URI_MORE_APP").getValue().toString();
                            if ((dataSnapshot.child("18").child("RATE").child("URI_MORE_APP_HTTP").getValue() != null) && (dataSnapshot.child("18").child("RATE").child("URI_MORE_APP_HTTP").getValue().toString().length() > 10))
                                URI_MORE_APP_HTTP = dataSnapshot.child("18").child("RATE").child("URI_MORE_APP_HTTP").getValue().toString();
                            if ((dataSnapshot.child("18").child("RATE").child("URI_RATE_APP").getValue() != null) && (dataSnapshot.child("18").child("RATE").child("URI_RATE_APP").getValue().toString().length() > 10))
                                URI_RATE_APP = dataSnapshot.child("18").child("RATE").child("URI_RATE_APP").getValue().toString();
                            if ((dataSnapshot.child("18").child("RATE").child("URI_RATE_APP_HTTP").getValue() != null) && (dataSnapshot.child("18").child("RATE").child("URI_RATE_APP_HTTP").getValue().toString().length() > 10)) {
                                URI_RATE_APP_HTTP = dataSnapshot.child("18").child("RATE").child("URI_RATE_APP_HTTP").getValue().toString();
                            }

                            // The chapter flags are accepted without logging.
                            if (dataSnapshot.child("18").child("ADSFLAG").child("INTERSTITIAL_CHAPTER").getValue() != null)
                                ADS_FLAG_INTERSTITIAL_CHAPTER = dataSnapshot.child("18").child("ADSFLAG").child("INTERSTITIAL_CHAPTER").getValue().toString();
                            if (dataSnapshot.child("18").child("ADSFLAG").child("BANNER_CHAPTER").getValue() != null)
                                ADS_FLAG_BANNER_CHAPTER = dataSnapshot.child("18").child("ADSFLAG").child("BANNER_CHAPTER").getValue().toString();

                            if ((dataSnapshot.child("18").child("ADMOB").child("INTERSTITIAL_CHAPTER").getValue() != null) && (dataSnapshot.child("18").child("ADMOB").child("INTERSTITIAL_CHAPTER").getValue().toString().length() > 10)) {
                                ADMOB_INTERSTITIAL_CHAPTER_ID = dataSnapshot.child("18").child("ADMOB").child("INTERSTITIAL_CHAPTER").getValue().toString();
                            }
                            if ((dataSnapshot.child("18").child("FAN").child("INTERSTITIAL_CHAPTER").getValue() != null) && (dataSnapshot.child("18").child("FAN").child("INTERSTITIAL_CHAPTER").getValue().toString().length() > 10)) {
                                FAN_INTERSTITIAL_CHAPTER_ID = dataSnapshot.child("18").child("FAN").child("INTERSTITIAL_CHAPTER").getValue().toString();
                            }
                            if ((dataSnapshot.child("18").child("ADMOB").child("BANNER_CHAPTER").getValue() != null) && (dataSnapshot.child("18").child("ADMOB").child("BANNER_CHAPTER").getValue().toString().length() > 10)) {
                                ADMOB_BANNER_CHAPTER_ID = dataSnapshot.child("18").child("ADMOB").child("BANNER_CHAPTER").getValue().toString();
                            }
                            if ((dataSnapshot.child("18").child("FAN").child("BANNER_CHAPTER").getValue() != null) && (dataSnapshot.child("18").child("FAN").child("BANNER_CHAPTER").getValue().toString().length() > 10)) {
                                FAN_BANNER_CHAPTER_ID = dataSnapshot.child("18").child("FAN").child("BANNER_CHAPTER").getValue().toString();
                            }

                        // Logged after each pass, whether or not any field changed.
                        Log.v("", "BUGS: " + "INFO-010: " + "Firebase onDataChange ");
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // On cancellation only the message and code are logged, and every field
                        // keeps its current value.
                        Log.v("", "BUGS: " + "ERROR-010: " + "Lỗi Firebase onCancelled: " + databaseError.getMessage() + " - " + String.valueOf(databaseError.getCode()));
                    }
                }
        );

        toolbar = findViewById(R.id.toolbarMain);
        // Removes the extra start inset that the toolbar adds after the navigation icon.
        toolbar.setContentInsetStartWithNavigation(0);
        setSupportActionBar(toolbar);

        drawerLayout = findViewById(R.id.drawer_layout);
        // The toggle links the drawer to the toolbar's navigation icon. syncState sets the icon to
        // match whether the drawer is open.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        // nav_ads starts hidden. onRewardedVideoAdLoaded makes it visible once an ad is ready, so
        // the menu never offers an ad that cannot be shown.
        if (navigationView != null) {
            setupDrawerContent(navigationView);

            Menu navMenu = navigationView.getMenu();
            navMenu.findItem(R.id.nav_ads).setVisible(false);
        }
        Menu navMenu = navigationView.getMenu();
        navMenu.findItem(R.id.nav_ads).setVisible(false);

        // DB_NAME must be set before any of the copy, check or open calls below, because they all
        // build their paths from it.
        DB_NAME = getString(R.string.file_db);
        restoringPreferencesFirstLaucher();
        // First-launch path: the database is opened first so that the file and its directory
        // exist, then the asset is copied over that file. The flag is saved as false only when the
        // copy succeeds, so a failed copy is tried again on the next launch. The handle is closed
        // so that the reopen below reads the copied content.
        if (isFirstLaucher){
            doOpenOrCreateDb();
            if (copyDatabase(this)){
                savingPreferencesFirstLaucher(false);
            }
            else savingPreferencesFirstLaucher(true);

            if (database != null) database.close();
        }
        else {
            // On later launches the asset is copied again only when checkDatabaseFile finds a size
            // mismatch or hits an error. If that copy fails, nothing else happens here and the
            // existing file is opened below.
            if (!checkDatabaseFile(this)) {
                if (!copyDatabase(this)){

                }
            }
        }

        // Order matters: loadStoryList needs the open database, and initView passes listTitleStory
        // to the adapter. No change notification follows, so the list must already be filled when
        // the adapter is set.
        doOpenOrCreateDb();
        loadStoryList();
        initView();

        // Use an activity context to get the rewarded video instance.
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        // The listener controls whether nav_ads is visible and starts the next ad request after
        // each one is closed.
        mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                // findItem returns null if the menu has no such item, so the visibility change is
                // skipped in that case.
                if (navigationView.getMenu().findItem(R.id.nav_ads) != null) {
                    MenuItem mNav = navigationView.getMenu().findItem(R.id.nav_ads);
                    if (!mNav.isVisible()) mNav.setVisible(true);
                }
            }
            @Override public void onRewardedVideoAdOpened() {
            }
            @Override public void onRewardedVideoStarted() {
            }
            @Override
            public void onRewardedVideoAdClosed() {
                // After an ad is closed, the menu item stays visible and loadRewardedVideoAd
                // requests the next ad straight away.
                if (navigationView.getMenu().findItem(R.id.nav_ads) != null) {
                    MenuItem mNav = navigationView.getMenu().findItem(R.id.nav_ads);
                    if (!mNav.isVisible()) mNav.setVisible(true);
                }
                loadRewardedVideoAd();
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                // Shows the reward amount from the ad network in a short toast.
                Toast.makeText(getApplicationContext(), "Thank you so much. Have a nice time! ("
                        + String.valueOf(rewardItem.getAmount()) + ")", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
            }
        });
        // First request. Until it loads, nav_ads stays hidden and showRewardedVideoAd would do
        // nothing.
        loadRewardedVideoAd();

        //Đọc tiếp truyện dừng trước đó
        restoringPreferencesLastChapter();
        // The resume prompt appears only when a story title has been saved. An empty title means
        // nothing was read yet.
        if (!"".equals(strLastStory)) {
            showQuestionLastChapter(strLastStory, strLastChapter);
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public void onBackPressed() {
        // The back key opens ExitActivity instead of finishing this activity, so MainActivity
        // stays under it in the back stack.
        intent = new Intent(getApplicationContext(), ExitActivity.class);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        switch (item.getItemId()){
            case R.id.caidat:
                intent = new Intent(getApplicationContext(), SettingActivity.class);
                startActivity(intent);
                break;

            case R.id.thoat:
                intent = new Intent(getApplicationContext(), ExitActivity.class);
                startActivity(intent);
                break;

            default: break;
        }
        // Both handled items still pass through to the superclass, whose result is returned.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Preferences are read again here because StoryActivity may have saved a newer story and
     * chapter since onCreate. indexOf compares titles and returns -1 when the saved title is not
     * in the list. goChapterFromMain turns -1 into 0, so the first story opens.
     */
    private void goLastChapterFromMain(){
        //Đọc tiếp last chapter
        restoringPreferencesLastChapter();

        Integer intIndex = listTitleStory.indexOf(strLastStory);
        goChapterFromMain(intIndex);
    }


    /**
     * A negative index becomes 0. For example, with titles [A, B], a saved title C gives -1, and
     * story A opens with the saved chapter title.
     */
    private void goChapterFromMain(int intIndex){
        if (intIndex < 0) intIndex = 0;
        bundle = new Bundle();
        bundle.putInt("bundle_main_to_story_storyid", listIDStory.get(intIndex));
        bundle.putString("bundle_main_to_story_storytitle", listTitleStory.get(intIndex));
        // Only this path sends a chapter title. goStory leaves the key out, so StoryActivity gets
        // no chapter title on a normal row tap.
        bundle.putString("bundle_main_to_story_chaptertitle", strLastChapter);


        //truyen tu main
        bundle.putString("bundle_main_ADMOB_APP_ID", ADMOB_APP_ID);
        bundle.putString("bundle_main_ADS_FLAG_INTERSTITIAL_STORY", ADS_FLAG_INTERSTITIAL_STORY);
        bundle.putString("bundle_main_ADS_FLAG_BANNER_STORY", ADS_FLAG_BANNER_STORY);
        bundle.putString("bundle_main_ADMOB_INTERSTITIAL_STORY_ID", ADMOB_INTERSTITIAL_STORY_ID);
        bundle.putString("bundle_main_FAN_INTERSTITIAL_STORY_ID", FAN_INTERSTITIAL_STORY_ID);
        bundle.putString("bundle_main_ADMOB_BANNER_STORY_ID", ADMOB_BANNER_STORY_ID);
        bundle.putString("bundle_main_FAN_BANNER_STORY_ID", FAN_BANNER_STORY_ID);

        bundle.putString("bundle_main_ADS_FLAG_INTERSTITIAL_CHAPTER", ADS_FLAG_INTERSTITIAL_CHAPTER);
        bundle.putString("bundle_main_ADS_FLAG_BANNER_CHAPTER", ADS_FLAG_BANNER_CHAPTER);
        bundle.putString("bundle_main_ADMOB_INTERSTITIAL_CHAPTER_ID", ADMOB_INTERSTITIAL_CHAPTER_ID);
        bundle.putString("bundle_main_FAN_INTERSTITIAL_CHAPTER_ID", FAN_INTERSTITIAL_CHAPTER_ID);
        bundle.putString("bundle_main_ADMOB_BANNER_CHAPTER_ID", ADMOB_BANNER_CHAPTER_ID);
        bundle.putString("bundle_main_FAN_BANNER_CHAPTER_ID", FAN_BANNER_CHAPTER_ID);

        intent = new Intent(getApplicationContext(), StoryActivity.class);
        // The whole Bundle is nested under the single extra "storyPackage", which StoryActivity
        // must read by that key.
        intent.putExtra("storyPackage", bundle);
        startActivity(intent);
    }

    /**
     * Called from the adapter's click listener with the tapped row's position. It fills the same
     * keys as goChapterFromMain except the chapter title.
     */
    private void goStory(int intIndex){
        if (intIndex < 0) intIndex = 0;
        bundle = new Bundle();
        bundle.putInt("bundle_main_to_story_storyid", listIDStory.get(intIndex));
        bundle.putString("bundle_main_to_story_storytitle", listTitleStory.get(intIndex));

        //truyen tu main
        bundle.putString("bundle_main_ADMOB_APP_ID", ADMOB_APP_ID);
        bundle.putString("bundle_main_ADS_FLAG_INTERSTITIAL_STORY", ADS_FLAG_INTERSTITIAL_STORY);
        bundle.putString("bundle_main_ADS_FLAG_BANNER_STORY", ADS_FLAG_BANNER_STORY);
        bundle.putString("bundle_main_ADMOB_INTERSTITIAL_STORY_ID", ADMOB_INTERSTITIAL_STORY_ID);
        bundle.putString("bundle_main_FAN_INTERSTITIAL_STORY_ID", FAN_INTERSTITIAL_STORY_ID);
        bundle.putString("bundle_main_ADMOB_BANNER_STORY_ID", ADMOB_BANNER_STORY_ID);
        bundle.putString("bundle_main_FAN_BANNER_STORY_ID", FAN_BANNER_STORY_ID);

        bundle.putString("bundle_main_ADS_FLAG_INTERSTITIAL_CHAPTER", ADS_FLAG_INTERSTITIAL_CHAPTER);
        bundle.putString("bundle_main_ADS_FLAG_BANNER_CHAPTER", ADS_FLAG_BANNER_CHAPTER);
        bundle.putString("bundle_main_ADMOB_INTERSTITIAL_CHAPTER_ID", ADMOB_INTERSTITIAL_CHAPTER_ID);
        bundle.putString("bundle_main_FAN_INTERSTITIAL_CHAPTER_ID", FAN_INTERSTITIAL_CHAPTER_ID);
        bundle.putString("bundle_main_ADMOB_BANNER_CHAPTER_ID", ADMOB_BANNER_CHAPTER_ID);
        bundle.putString("bundle_main_FAN_BANNER_CHAPTER_ID", FAN_BANNER_CHAPTER_ID);

        intent = new Intent(getApplicationContext(), StoryActivity.class);
        intent.putExtra("storyPackage", bundle);
        startActivity(intent);
    }


    /**
     * The positive button goes through goLastChapterFromMain, which reads the preferences again
     * rather than using the two arguments. The arguments only fill the message. The negative
     * button just cancels the dialog.
     */
    void showQuestionLastChapter(String lastStoryTitle, String lastChapterTitle){
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle(getString(R.string.app_title));

        b.setMessage("Đang đọc: "+ lastStoryTitle + " - "+ lastChapterTitle+". Đọc tiếp?");
        b.setPositiveButton("Có", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                goLastChapterFromMain();
            }
        });

        b.setNegativeButton("Không", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        b.create().show();
    }


    /**
     * openOrCreateDatabase creates an empty file under the app's database path when none exists,
     * and opens the existing file otherwise.
     */
    public void doOpenOrCreateDb(){
        database = openOrCreateDatabase(DB_NAME, MODE_PRIVATE, null);
    }

    /**
     * Reads every story row ordered by id and appends it to all three lists. It never clears them,
     * so a second call would add every story twice. On an empty table moveToFirst fails,
     * isAfterLast is true, the loop is skipped and the lists stay empty.
     */
    public void loadStoryList(){
        Cursor c = database.rawQuery("select id, title from story order by id", null);
        c.moveToFirst();
        while (!c.isAfterLast()){
            // Only the id and title are loaded. The content and chapter number are set to empty
            // strings here.
            Story tmpStory = new Story();
            tmpStory.setIntID(c.getInt(0));
            tmpStory.setStrTitle(c.getString(1));
            tmpStory.setStrContent("");
            tmpStory.setStrChapterNum("");
            arrListStory.add(tmpStory);
            listIDStory.add(c.getInt(0));
            listTitleStory.add(c.getString(1));
            c.moveToNext();
        }
        c.close();
    }


    /**
     * Overwrites the database file with the bundled asset, copying 1024 bytes at a time. Any
     * exception is logged and gives false. True means every byte was written and flushed. Both
     * streams are closed either way.
     */
    private boolean copyDatabase(Context context) {
        boolean result = false;
        // The output path comes from getDatabasePath(DB_NAME), the same file that
        // openOrCreateDatabase opens. A handle opened after the copy therefore reads the asset's
        // content.
        try (InputStream inputStream = context.getAssets().open(DB_NAME);
             OutputStream outputStream = new FileOutputStream(getDatabasePath(DB_NAME).getAbsolutePath())) {

            byte[] buff = new byte[1024];
            int length = 0;
            // read returns -1 at the end of the stream, which ends the loop. Each pass writes only
            // the bytes actually read, so the last chunk may be shorter than 1024.
            while ((length = inputStream.read(buff)) > 0) {
                outputStream.write(buff, 0, length);
            }
            outputStream.flush();
            outputStream.close();

            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Treats the file as current when its length equals available() on a freshly opened asset
     * stream. For example, a 2048-byte asset and a 2048-byte file give true and no copy is made. A
     * missing file has length 0, so it gives false unless the asset is empty. Any exception, such
     * as a missing asset, also leaves false.
     */
    private boolean checkDatabaseFile(Context context) {
        boolean result = false;
        try (InputStream inputStream = context.getAssets().open(DB_NAME)) {
            File dbFile = getDatabasePath(DB_NAME);
            if (inputStream.available() == (int) dbFile.length()) {
                result = true;
            }
            else {
                result = false;
            }
        }catch(Exception e){

        }
        return result;
    }

    /**
     * Requests the ad with the id read directly from R.string.admob_rewarded, not the static
     * ADMOB_REWARDED_ID, so Firebase updates do not change which ad unit is loaded.
     */
    private void loadRewardedVideoAd() {
        mRewardedVideoAd.loadAd(getString(R.string.admob_rewarded),
                new AdRequest.Builder().build());
    }

    /**
     * Shows an ad only when one has finished loading. Otherwise a tap on nav_ads does nothing.
     */
    private void showRewardedVideoAd(){
        if (mRewardedVideoAd != null && mRewardedVideoAd.isLoaded()) {
            mRewardedVideoAd.show();
        }

    }

    /**
     * commit writes synchronously before the method returns. The key spelling "IS_FIRTS_LAUNCHER"
     * must match the one read in restoringPreferencesFirstLaucher exactly.
     */
    public void savingPreferencesFirstLaucher(Boolean iFirstLaucher) {
        SharedPreferences sharePreferences = getSharedPreferences("appconfig", MODE_PRIVATE);
        SharedPreferences.Editor shareEditor = sharePreferences.edit();
        shareEditor.putBoolean("IS_FIRTS_LAUNCHER", iFirstLaucher);
        shareEditor.commit();
    }

    /**
     * The default of true makes a fresh install, with no saved key, follow the first-launch copy
     * path.
     */
    public void restoringPreferencesFirstLaucher(){
        SharedPreferences sharePreferences = getSharedPreferences("appconfig", MODE_PRIVATE);
        isFirstLaucher = sharePreferences.getBoolean("IS_FIRTS_LAUNCHER", true);
    }

    /**
     * Reads the last chapter and story titles from the "appconfig" file, with empty strings when
     * absent. No code shown here writes these two keys.
     */
    public void restoringPreferencesLastChapter(){
        SharedPreferences sharePreferences = getSharedPreferences("appconfig", MODE_PRIVATE);
        strLastChapter = sharePreferences.getString("TITLE_LAST_CHAPTER", "");
        strLastStory = sharePreferences.getString("TITLE_LAST_STORY", "");
    }

    /**
     * Asks the user to rate the app. Both buttons finish this activity after their action.
     */
    public void showExitGoogle() {
        android.support.v7.app.AlertDialog.Builder build = new android.support.v7.app.AlertDialog.Builder(this);
        build.setTitle(getString(R.string.app_title));
        build.setMessage("Bạn hãy giành chút thời gian đánh giá ứng dụng!");

        build.setPositiveButton("ĐÁNH GIÁ", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Tries the market: scheme first and falls back to the web store page when no
                // activity can handle it.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                }
                finish();
            }

        });

        build.setNegativeButton("ĐỂ SAU", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        build.create().show();
    }


    /**
     * Builds a one-column grid with a divider drawable between rows. The adapter is given the
     * application context and the shared listTitleStory, so it must be created after loadStoryList
     * has filled that list.
     */
    public void initView() {

        // Set the adapter

            RecyclerView recyclerView = findViewById(R.id.recyclerview);
            // Tells the RecyclerView that adapter changes do not alter its own size, so it can
            // skip remeasuring itself.
            recyclerView.setHasFixedSize(true); // bổ sung nếu biết trước chiều cao chiều rộng
            GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 1);
            recyclerView.setLayoutManager(gridLayoutManager);

            DividerItemDecoration dividerItemDecorationVertical = new DividerItemDecoration(
                    recyclerView.getContext(), DividerItemDecoration.VERTICAL);
            Drawable drawable = ContextCompat.getDrawable(getApplicationContext(), R.drawable.divider_recycler);
            dividerItemDecorationVertical.setDrawable(drawable);
            recyclerView.addItemDecoration(dividerItemDecorationVertical);

            SimpleStringRecyclerViewAdapter myRecyclerAdapter = new SimpleStringRecyclerViewAdapter(getApplicationContext(), listTitleStory);
            recyclerView.setAdapter(myRecyclerAdapter);

    }


    /**
     * Handles each drawer item, then closes the drawer from the start edge. The exit item is the
     * one exception: it closes every drawer and returns early.
     */
    private void setupDrawerContent(NavigationView navigationView) {
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        int id = menuItem.getItemId();

                        if (id == R.id.nav_moreApp) {
                            // Opens URI_MORE_APP and, if no activity handles it, retries with
                            // URI_MORE_APP_HTTP. Both values may have been replaced by Firebase.
                            Uri uri = Uri.parse(URI_MORE_APP);
                            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                            try {
                                startActivity(goToMarket);
                            } catch (ActivityNotFoundException e) {
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(URI_MORE_APP_HTTP)));
                            }
                        }

                        else if (id == R.id.nav_continue) {
                            goLastChapterFromMain();
                        }

                        else if (id == R.id.nav_reading){
                            // Reads the saved titles again and shows them in a long toast without
                            // opening anything.
                            restoringPreferencesLastChapter();
                            Toast.makeText(getApplicationContext(), "Đang đọc: " + strLastStory + " - " + strLastChapter, Toast.LENGTH_LONG).show();
                        }


                        else if (id == R.id.nav_ads){
                            showRewardedVideoAd();
                        }

                        else if (id == R.id.nav_setting) {
                            intent = new Intent(getApplicationContext(), SettingActivity.class);
                            startActivity(intent);
                        }
                        else if (id == R.id.nav_exit) {
                            drawerLayout.closeDrawers();
                            return true;
                        }
                        else if (id == R.id.nav_shareFacebook) {

                            // Looks for an installed share target whose package name, in lower
                            // case, starts with R.string.packageFacebook. If one is found, the
                            // send intent is limited to that package.
                            String urlToShare = "https://play.google.com/store/apps/details?id="+getPackageName();
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, urlToShare);
                            // See if official Facebook app is found
                            boolean facebookAppFound = false;
                            List<ResolveInfo> matches = getPackageManager().queryIntentActivities(intent, 0);
                            for (ResolveInfo info : matches) {
                                if (info.activityInfo.packageName.toLowerCase().startsWith(getString(R.string.packageFacebook))) {
                                    intent.setPackage(info.activityInfo.packageName);
                                    facebookAppFound = true;
                                    break;
                                }
                            }
                            // As fallback, open the share URL in a browser
                            if (!facebookAppFound) {
                                // When no matching app is found, R.string.urlShareFacebook is
                                // prefixed to the store link and the result is opened as a view
                                // intent.
                                String sharerUrl = getString(R.string.urlShareFacebook) + urlToShare;
                                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl));
                            }
                            startActivity(intent);

                        } else if (id == R.id.nav_send) {

                            // Offers the store link to any activity that accepts plain-text
                            // ACTION_SEND.
                            String url = "https://play.google.com/store/apps/details?id="+getPackageName();
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_SEND);
                            intent.putExtra(Intent.EXTRA_TEXT, url);
                            intent.setType("text/plain");
                            startActivity(intent);
                        }

                        // Runs for every item except nav_exit, which has already returned.
                        drawerLayout.closeDrawer(GravityCompat.START);
                        return true;
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Closes the database opened in onCreate, then releases the rewarded ad before the
        // superclass teardown.
        if (database != null) database.close();

        if (mRewardedVideoAd != null) {
            mRewardedVideoAd.destroy(getApplicationContext());
        }

        super.onDestroy();
    }
}
