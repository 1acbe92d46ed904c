/*
 * Runs the main screen of a live-wallpaper theme app: a four-tab pager of theme lists, a container
 * where preview and create-theme fragments are stacked, banner, interstitial and rewarded ads, and
 * the hand-off to the system live-wallpaper picker. onCreate binds views and builds the tabs. It
 * then starts a Firebase Remote Config fetch whose completion supplies the ad unit ids and feature
 * flags and calls initAds, so ad objects exist only after that callback. Local broadcasts named
 * message_success and message_fail update the list fragments and open a preview, while theme ids
 * pass between steps through default SharedPreferences keys and static fields. A rewarded ad
 * records its theme in pendingThemeId, and the close callback applies that wallpaper when
 * onRewarded has fired since the last close.
 */
package com.altator.creator;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.appevents.AppEventsLogger;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import com.altator.creator.adapter.ThemePagerAdapter;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;

import java.io.File;

public class OpenActivity extends AppCompatActivity implements RewardedVideoAdListener {

    /**
     * Public static and set in onCreate, so they stay null for any reader that runs before this
     * activity has been created.
     */
    public static Typeface gameTypeface;
    public static Typeface robotoBoldTypeface;
    public static String textValue;
    SharedPreferences preferences;
    /**
     * Cleared by onRewarded; no code in this class sets it to true.
     */
    public static boolean needsAdReward;
    /**
     * Counts interstitials shown through showInterstitialAd and is reset to 0 by onRewarded. Being
     * static, it persists across instances of this activity within the process.
     */
    public static int interstitialShownCount = 0;
    /**
     * Theme whose wallpaper is applied once a rewarded ad closes with a reward; written only when
     * showRewardedAd actually shows the ad.
     */
    private int pendingThemeId;
    /**
     * Feature flags copied from Remote Config in the fetch callback; they read false until then,
     * and subsPreviewEnabled is refreshed only on a successful fetch.
     */
    public static boolean subsPreviewEnabled;
    public static boolean uploadEnabled;
    public static boolean fullPreviewEnabled;
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.toolbar_share)
    ImageView shareIcon;
    @BindView(R.id.adViewTemp)
    View adViewContainer;
    @BindView(R.id.addThemeButton)
    FloatingActionButton addThemeButton;
    private FirebaseAnalytics analytics;
    private ThemePagerAdapter pagerAdapter;
    @BindView(R.id.viewpager)
    ViewPager viewPager;
    private TabLayout tabLayout;
    @BindView(R.id.edit_theme_fragment_container)
    FrameLayout previewFragmentContainer;
    private AdRequest adRequest;
    AdView bannerAd;

    private InterstitialAd interstitialAd;
    private RewardedVideoAd rewardedVideoAd;
    /**
     * When false, initAds adds the npa=1 extra to the shared ad request; it is read only inside
     * initAds, so a change takes effect on the next initAds call.
     */
    public static boolean personalizedAdsAllowed = true;
    private FirebaseRemoteConfig remoteConfig;
    /**
     * Cadence for shouldShowInterstitial: an interstitial is allowed on every second theme change.
     */
    private static long interstitialInterval = 2;
    /**
     * Epoch milliseconds of the previous banner open; it starts at 0, so the first open is never
     * treated as too quick.
     */
    private long lastAdOpenTime;
    /**
     * Theme changes counted since the last allowed interstitial; shouldShowInterstitial resets it
     * to 0 when it returns true.
     */
    public static int themeChangeCount = 0;
    private int currentThemeId;
    /**
     * Set by onRewarded and consumed by onRewardedVideoAdClosed, which clears it after applying
     * the wallpaper.
     */
    private boolean rewardGranted;
    /**
     * Request code this class passes when it launches a wallpaper picker.
     */
    private int wallpaperRequestCode = 1;
    /**
     * Ad unit ids filled from Remote Config; they are empty until the fetch callback runs, and
     * initAds uses whatever they hold at that moment.
     */
    private String bannerAdUnitId = "";
    private String interstitialAdUnitId = "";
    private String rewardedAdUnitId = "";
    /**
     * Number of rewarded load retries in the current failure streak; onRewardedVideoAdFailedToLoad
     * allows one retry and onRewardedVideoAdLoaded resets the count.
     */
    private int rewardedLoadRetries = 0;
    /**
     * Icons for tabs 0 to 3 in order; setupTabs indexes them by tab position, so the pager must
     * supply at least four tabs.
     */
    private int[] tabIcons = {
            R.drawable.ic_whatshot_black_48dp,
            R.drawable.ic_new,
            R.drawable.ic_download,
            R.drawable.icon_settings
    };
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // -1 marks a missing id; the success branch needs an id of 0 or more.
            int themeId = intent.getIntExtra("themeId", -1);
            int isPro = intent.getIntExtra("isPro", 0);
            boolean needsReward = intent.getBooleanExtra("needsReward", false);
            String themeName = intent.getStringExtra("themeName");
            // getAction is set here because the filter only matches the three registered actions.
            if (themeId >= 0 && intent.getAction().equals("message_success")) {
                // The tab 0 and tab 1 fragments may not exist yet, hence the null checks. The
                // casts assume the adapter puts BrowseThemesFragment at 0 and RecentThemesFragment
                // at 1.
                if (pagerAdapter.getFragment(0) != null)
                    ((BrowseThemesFragment) pagerAdapter.getFragment(0)).setThemeDownloadState(themeId, true);
                if (pagerAdapter.getFragment(1) != null)
                    ((RecentThemesFragment) pagerAdapter.getFragment(1)).updateDownloadState(themeId, true);
                // Marks the stored lists as stale for whichever screen reads
                // key_list_needs_reload.
                PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit().putBoolean("key_list_needs_reload", true).apply();
                // A minimal SearchResult carrying only what openPreview reads; the folder name is
                // the decimal id, so 42 becomes "42", which openPreview parses back.
                SearchResult searchResult = new SearchResult();
                searchResult.setFolderName(themeId + "");
                searchResult.setDescription(themeName);
                searchResult.setIsPro(isPro);
                searchResult.setNeedsReward(needsReward);
                openPreview(searchResult, false);
            }
            if (intent.getAction().equals("message_fail")) {

                // The id is re-read: a positive id means a specific theme failed, while 0 or a
                // missing id (-1) falls to the generic network message.
                int failedThemeId = intent.getIntExtra("themeId", -1);
                if (failedThemeId > 0) {
                    Toast.makeText(getBaseContext(), R.string.theme_download_error, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getBaseContext(), R.string.theme_generic_network_error, Toast.LENGTH_SHORT).show();
                }
                // Clears the in-progress state in both lists; with a missing id the fragments
                // receive -1.
                if (pagerAdapter.getFragment(0) != null)
                    ((BrowseThemesFragment) pagerAdapter.getFragment(0)).setThemeDownloadState(themeId, false);
                if (pagerAdapter.getFragment(1) != null)
                    ((RecentThemesFragment) pagerAdapter.getFragment(1)).updateDownloadState(themeId, false);
            }
        }
    };

    /**
     * Deletes <external files dir>/parallax/<themeId>/ on a new thread and returns at once, so
     * callers such as deleteTheme carry on before the files are gone. Children are removed first
     * because File.delete only removes empty directories; when the path is not a directory, only
     * the final delete is attempted.
     */
    private void clearThemeFolder(final int themeId) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // If shared storage is unavailable, getExternalFilesDir returns null and the path
                // begins with "null", so no directory is found there.
                String root = OpenActivity.this.getExternalFilesDir(null) + "/parallax/";
                File folder = new File(root + themeId + "/");
                if (folder.isDirectory()) {
                    for (File f : folder.listFiles()) {
                        deleteRecursively(f);
                    }
                }
                folder.delete();
            }
        });
        thread.start();
    }

    /**
     * Runs on the caller's thread (clearThemeFolder's, DownloadServiceZip's) and returns once f is
     * gone, so that the folder, empty by then, can be deleted too. File.delete succeeds on a
     * directory only when it is empty.
     */
    static void deleteRecursively(final File f) {
        if (f.isDirectory()) {
            for (File child : f.listFiles()) {
                deleteRecursively(child);
            }
        }
        f.delete();
    }

    /**
     * Called from onCreate, and again whenever an ad is requested before it has loaded. It applies
     * default settings and the XML defaults, then fetches. The completion callback, tied to this
     * activity's lifecycle through the this argument, copies values into fields and calls initAds
     * on both success and failure.
     */
    private void fetchRemoteConfig() {
        remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings firebaseRemoteConfigSettings = new FirebaseRemoteConfigSettings.Builder().build();
        remoteConfig.setConfigSettingsAsync(firebaseRemoteConfigSettings);
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

        // fetch takes the cache lifetime in seconds, so 43200 is 12 hours; repeat calls within
        // that window complete from the cache.
        long cacheExpiration = 43200;

        remoteConfig.fetch(cacheExpiration).addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    // Makes the fetched values the ones that getString and getBoolean return.
                    remoteConfig.activate();
                    bannerAdUnitId = remoteConfig.getString("admb_b_d");
                    interstitialAdUnitId = remoteConfig.getString("admb_i_d");
                    rewardedAdUnitId = remoteConfig.getString("admb_r_d");
                    initAds();
                    subsPreviewEnabled = remoteConfig.getBoolean("subs_preview_enabled");
                    uploadEnabled = remoteConfig.getBoolean("upload_enabled");
                    fullPreviewEnabled = remoteConfig.getBoolean("full_preview_enabled");
                    // The success event is split on whether a non-empty banner unit id came back.
                    if (bannerAdUnitId != null && bannerAdUnitId.length() > 0) {
                        analytics.logEvent("remote_config_success", new Bundle());
                    } else {
                        analytics.logEvent("remote_config_success_no_value", new Bundle());
                    }
                } else {
                    // On failure, the getters still return the last activated values or the XML
                    // defaults, so ads can still be set up; subsPreviewEnabled is left unchanged
                    // here.
                    bannerAdUnitId = remoteConfig.getString("admb_b_d");
                    interstitialAdUnitId = remoteConfig.getString("admb_i_d");
                    rewardedAdUnitId = remoteConfig.getString("admb_r_d");
                    uploadEnabled = remoteConfig.getBoolean("upload_enabled");
                    fullPreviewEnabled = remoteConfig.getBoolean("full_preview_enabled");
                    initAds();
                    analytics.logEvent("remote_config_fail", new Bundle());
                    if (bannerAdUnitId != null && bannerAdUnitId.length() > 0) {
                        analytics.logEvent("remote_config_fail_cache_available", new Bundle());
                    } else {
                        analytics.logEvent("remote_config_fail_no_cache_available", new Bundle());
                    }
                }
            }

        });
    }

    /**
     * Picks a banner height class from the screen height in dp: above 720 gives 90, above 400
     * gives 50, otherwise 32. For example, 1920 px at density 2.625 is about 731 dp, giving 90,
     * and 1280 px at density 2 is 640 dp, giving 50.
     */
    private int computeAdHeightDp() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float screenHeightDp = metrics.heightPixels / metrics.density;
        return screenHeightDp > 720 ? 90 : (screenHeightDp > 400 ? 50 : 32);
    }

    private void setupToolbar() {
        setSupportActionBar(toolbar);
        // Hides the action bar's default title; the layout's toolbar_title view is bound
        // separately.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    /**
     * Saves themeId as current_theme_id, then tries three ways to reach a wallpaper picker, each
     * fallback only after an ActivityNotFoundException: the system preview for this package's
     * MyGL2WallpaperService, the general live-wallpaper chooser, and a vendor-specific action. If
     * none resolves, it shows instructions instead.
     */
    private void applyLiveWallpaper(final int themeId) {
        // Uses commit rather than apply, so the id is written before the picker starts.
        PreferenceManager.getDefaultSharedPreferences(this)
                .edit()
                .putInt("current_theme_id", themeId)
                .commit();
        try {
            ComponentName componentName = new ComponentName(getPackageName(),
                    getPackageName() + ".MyGL2WallpaperService");
            Intent i = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            i.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, componentName);
            startActivityForResult(i, wallpaperRequestCode);
        } catch (ActivityNotFoundException e) {
            try {
                // The hint toast is built first but shown only after the chooser starts, so it
                // never appears when the chooser is missing.
                Toast toast = Toast.makeText(this,
                        "Choose 3D Parallax Background\n in the list to start the Live Wallpaper.",
                        Toast.LENGTH_LONG);
                startActivityForResult(
                        new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER),
                        wallpaperRequestCode);
                toast.show();
            } catch (ActivityNotFoundException e1) {
                try {
                    Intent i = new Intent();
                    i.setAction("com.bn.nook.CHANGE_WALLPAPER");
                    startActivity(i);
                } catch (ActivityNotFoundException e2) {
                    Toast.makeText(this,
                            "Please go to your system settings2 or long press on your homescreen to set Live Wallpaper",
                            Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Registered in onCreate and removed in onDestroy; local broadcasts stay inside this app's
     * process.
     */
    private void registerMessageReceiver() {
        LocalBroadcastManager bm = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("message_fail");
        intentFilter.addAction("message_progress");
        intentFilter.addAction("message_success");
        bm.registerReceiver(messageReceiver, intentFilter);
    }

    private void loadRewardedAd() {
        // Must run after initAds, which creates rewardedVideoAd and adRequest; it uses whatever
        // rewardedAdUnitId held when called.
        rewardedVideoAd.loadAd(rewardedAdUnitId, adRequest);
    }

    /**
     * Lifts the add button above the banner. The bottom margin is the banner height plus 26 dp and
     * the right margin is 16 dp, both converted to px and truncated. Example: a 640 dp tall screen
     * gives 50 + 26 = 76 dp, which is 152 px at density 2.
     */
    private void layoutAddButton() {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) addThemeButton.getLayoutParams();
        int bottom = computeAdHeightDp() + 26;
        int bottomPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, bottom, getResources().getDisplayMetrics());
        int right = 16;
        int rightPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, right, getResources().getDisplayMetrics());
        layoutParams.setMargins(0, 0, rightPx, bottomPx);
        addThemeButton.setLayoutParams(layoutParams);
    }

    /**
     * Builds one AdRequest and uses it for the banner, the interstitial and the rewarded ad. Each
     * call creates a new AdView, adds it to the adView container, and puts new interstitial and
     * rewarded objects in the fields. It relies on fetchRemoteConfig having set the unit ids
     * first.
     */
    private void initAds() {
        if (personalizedAdsAllowed) {
            adRequest = new AdRequest.Builder().build();
        } else {
            Bundle extras = new Bundle();
            // npa=1 is the AdMob extra that requests non-personalized ads.
            extras.putString("npa", "1");
            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        }

        FrameLayout adContainer = findViewById(R.id.adView);
        bannerAd = new AdView(this);
        // The adViewTemp container around the banner area was sized in onCreate from
        // getBannerHeightDp.
        bannerAd.setAdSize(AdSize.SMART_BANNER);
        bannerAd.setAdUnitId(bannerAdUnitId);
        adContainer.addView(bannerAd);

        bannerAd.loadAd(adRequest);
        bannerAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                // Two opens less than 10 s apart hide the banner and its container and log
                // abuse_ad_hide. For example, opens at t and t+4 s hide it, while opens at t and
                // t+12 s do not. The timestamp is updated on every open.
                if (System.currentTimeMillis() - lastAdOpenTime > 1000 * 10) {
                } else {
                    //suspicious ad click
                    if (bannerAd != null) {
                        bannerAd.setVisibility(View.GONE);
                        analytics.logEvent("abuse_ad_hide", new Bundle());
                    }

                    if (adViewContainer != null)
                        adViewContainer.setVisibility(View.GONE);

                }
                lastAdOpenTime = System.currentTimeMillis();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });
        // Preloaded here so that showInterstitialAd can show it as soon as it is loaded.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                // Load the next interstitial, with initAds' request and so its personalization choice.
                interstitialAd.loadAd(adRequest);
            }
        });
        interstitialAd.setAdUnitId(interstitialAdUnitId);
        interstitialAd.loadAd(adRequest);
        // The rewarded instance comes from MobileAds and reports to this activity's
        // RewardedVideoAdListener methods below.
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        rewardedVideoAd.setRewardedVideoAdListener(this);
        loadRewardedAd();
        Log.d("XXX", "Recieved resposne from Firebase remote config- loaded the ads ");
    }

    /**
     * Must run after setupWithViewPager has created the tabs. The added listener is a
     * ViewPagerOnTabSelectedListener, so its super calls also move the pager; on top of that, it
     * tints the selected icon white and the deselected one with tab_text_deselected. The starting
     * state is set by hand: tab 0 is white and tabs 1 to 3 use transparent_white.
     */
    private void setupTabs() {
        tabLayout.getTabAt(0).setIcon(tabIcons[0]);
        tabLayout.getTabAt(1).setIcon(tabIcons[1]);
        tabLayout.getTabAt(2).setIcon(tabIcons[2]);
        tabLayout.getTabAt(3).setIcon(tabIcons[3]);

        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                super.onTabReselected(tab);
            }

            public void onTabUnselected(TabLayout.Tab tab) {
                super.onTabUnselected(tab);
                int inactiveColor = ContextCompat.getColor(getBaseContext(), R.color.tab_text_deselected);
                tab.getIcon().setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
            }

            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);
                int activeColor = ContextCompat.getColor(getBaseContext(), R.color.white);
                tab.getIcon().setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
            }
        });
        // Tab 0 is normally already selected by setupWithViewPager, in which case select only
        // reports a reselection, so the tints below set the starting colors directly.
        tabLayout.getTabAt(0).select();
        int activeColor = ContextCompat.getColor(getBaseContext(), R.color.white);
        int inactiveColor = ContextCompat.getColor(getBaseContext(), R.color.transparent_white);
        tabLayout.getTabAt(0).getIcon().setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        tabLayout.getTabAt(1).getIcon().setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        tabLayout.getTabAt(2).getIcon().setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        tabLayout.getTabAt(3).getIcon().setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Configures the rating library and shows its dialog when its conditions are met: 3 days since
     * install, 10 launches, and a 1-day remind interval after Later. shouldExit comes from
     * onBackPressed and is also passed as the library's debug flag; when it is true, any button
     * press finishes the activity.
     */
    private void showRateDialog(final boolean shouldExit) {
        AppRate builder = AppRate.with(this);
        builder.setTitle("Please rate us \ud83d\ude4f");
        builder.setMessage("Would you mind taking a minute to rate our app \u2b50\u2b50\u2b50\u2b50\u2b50?\n\nIt keeps us motivated to improve and add content to the app!");
        builder.setInstallDays(3);
        builder.setLaunchTimes(10);
        builder.setRemindInterval(1);
        builder.setShowLaterButton(true);
        builder.setDebug(shouldExit);
        builder.setOnClickButtonListener(new OnClickButtonListener() {
            @Override
            public void onClickButton(int which) {
                // With DialogInterface's constants, positive is -1, negative -2 and neutral -3, so
                // of those only the positive button passes and sets showedRateDialog.
                if (Math.abs(which) <= 1) {
                    // positive button
                    preferences.edit().putBoolean("showedRateDialog", true).apply();
                }
                if (shouldExit) {
                    finish();
                }
            }
        });
        // monitor records this launch for the install-day and launch-count checks before the
        // condition check runs.
        builder.monitor();
        AppRate.showRateDialogIfMeetsConditions(this);
    }

    /**
     * Counts a change each time themeId differs from the previous call's id. It allows an
     * interstitial only past position 5 when the count is a positive multiple of
     * interstitialInterval, and then resets the count. With interval 2, ids 4 then 7 at position 8
     * give counts 1 and 2, so the second call returns true and the count goes to 0. currentThemeId
     * starts at 0, so a first call with id 0 counts nothing, and at position 5 or less the count
     * keeps growing.
     */
    public boolean shouldShowInterstitial(int themeId, int position) {
        if (currentThemeId != themeId) themeChangeCount++;
        currentThemeId = themeId;
        Log.d("XXX", "adCheckCountInterstitial show count: " + themeChangeCount + " theme id: " + themeId);
        if (position > 5 && themeChangeCount > 0 && themeChangeCount % interstitialInterval == 0) {
            themeChangeCount = 0;
            return true;
        } else return false;
    }

    /**
     * && binds tighter than ||, so the test is themeId < 0 or (themeId > 0 and not a multiple of
     * 3). Examples: -2 and 7 give true, while 0, 3 and 9 give false. position is only logged.
     */
    public boolean needsRewardedAd(int themeId, int position) {
        Log.d("XXX", "checkNeedToWatchRewardedAd : " + position + " theme id: " + themeId);
        if (themeId < 0 || themeId % 3 != 0 && themeId > 0) {
            return true;
        } else return false;
    }

    /**
     * Even positions need a reward and odd ones do not: 0 and 4 give true, 3 gives false. Java's %
     * keeps the sign, so -3 % 2 is -1, which also gives false.
     */
    public boolean needsRewardedAdForPosition(int position) {
        Log.d("XXX", "checkNeedToWatchRewardedAdby position: " + position);
        if (position % 2 != 0) {
            return false;
        } else return true;
    }

    /**
     * The message appears as soon as the background delete has been started, not after it
     * finishes.
     */
    public void deleteTheme(final int themeId, boolean showMessage) {
        try {
            clearThemeFolder(themeId);
            if (showMessage)
                Toast.makeText(this, "Theme has been deleted", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(this, "Failed to delete folder: " + themeId, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Adds 0.5 before the int cast, which rounds positive values to the nearest integer: 50 dp at
     * density 2.75 is 137.5, plus 0.5 gives 138.
     */
    public int dpToPx(float dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        return (int) (dp * displayMetrics.density + 0.5f);
    }

    /**
     * Below 400 dp gives 32, 400 to 720 gives 50, and above 720 gives 90; onCreate converts the
     * result with dpToPx to size the banner container.
     */
    public int getBannerHeightDp() {
        int height = getScreenHeightDp();
        if (height < 400) {
            return 32;
        } else if (height <= 720) {
            return 50;
        } else {
            return 90;
        }
    }

    /**
     * heightPixels is the current display height in px, so the result follows orientation; for
     * example, 2400 px at density 3 is 800 dp.
     */
    public int getScreenHeightDp() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float density = displayMetrics.density;
        float height = displayMetrics.heightPixels;
        return Math.round(height / density);
    }

    /**
     * Replaces whatever fills edit_theme_fragment_container with a new CreateThemeFragment on the
     * back stack, so onBackPressed pops it and shows the add button again. The add button is
     * hidden even when the activity is finishing and no transaction is made.
     */
    public void showCreateThemeFragment(Bundle args) {
        if (args == null) args = new Bundle();
        setAddButtonShown(false);
        Fragment fragment = new CreateThemeFragment();
        fragment.setArguments(args);
        // No transaction is started on an activity that is already finishing.
        if (!isFinishing()) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.edit_theme_fragment_container, fragment, "createThemeFragment");
            fragmentTransaction.addToBackStack(CreateThemeFragment.BACK_STACK_NAME);
            fragmentTransaction.commit();
        }
    }

    /**
     * Same pattern as showCreateThemeFragment but with PreviewThemeFragment; args is passed as
     * given, with no null replacement.
     */
    public void showPreviewFragment(Bundle args) {
        setAddButtonShown(false);
        Fragment fragment = new PreviewThemeFragment();
        fragment.setArguments(args);
        if (!isFinishing()) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.edit_theme_fragment_container, fragment, "previewFragment");
            fragmentTransaction.addToBackStack(PreviewThemeFragment.CLASS_NAME);
            fragmentTransaction.commit();

        }
    }

    /**
     * Folder names may end in .zip, which is stripped before parsing, so "42.zip" becomes 42; a
     * name that is still not an integer makes parseInt throw NumberFormatException. The id is
     * committed as current_preview_id, which onActivityResult later reads to choose the wallpaper.
     */
    public void openPreview(SearchResult searchResult, boolean isFromMyDownloads) {
        String folderName = searchResult.getFolderName();
        String themeName = searchResult.getDescription();
        int themeId = Integer.parseInt(folderName.replace(".zip", ""));
        PreferenceManager.getDefaultSharedPreferences(this)
                .edit()
                .putInt("current_preview_id", themeId)
                .commit();
        Bundle args = new Bundle();
        args.putInt("themeId", themeId);
        args.putString("themeName", themeName);
        args.putBoolean("needsReward", searchResult.isNeedsReward());
        // Any positive isPro marks the theme as needing VIP.
        args.putBoolean("needsVip", searchResult.getIsPro() > 0);
        args.putBoolean("isFromMyDownloads", isFromMyDownloads);
        showPreviewFragment(args);
    }

    /**
     * Forwards to the tab 2 fragment, cast to DownloadedThemesFragment, when it exists; otherwise
     * it does nothing.
     */
    public void refreshDownloadedTheme(int themeId) {
        if (pagerAdapter.getFragment(2) != null) {
            ((DownloadedThemesFragment) pagerAdapter.getFragment(2)).refreshTheme(themeId);
        }
    }

    /**
     * Runs in the background like deleteTheme, but shows no toast.
     */
    public void deleteThemeFiles(int themeId) {
        clearThemeFolder(themeId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for BrowseThemesFragment's request code applies a wallpaper,
        // using the theme last opened by openPreview, or 0 if none was stored.
        if (requestCode == BrowseThemesFragment.wallpaperRequestCode && (resultCode == RESULT_OK)) {
            int themeId = PreferenceManager.getDefaultSharedPreferences(this).getInt("current_preview_id", 0);
            applyLiveWallpaper(themeId);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * With fragments on the back stack, one is popped and the add button shown. With none, or
     * while finishing, the rate dialog comes up (any button then finishes) until its positive
     * button has been pressed; after that, a confirm-exit dialog is shown instead.
     */
    public void onBackPressed() {
        boolean showedRateDialog = preferences.getBoolean("showedRateDialog", false);
        int count = getSupportFragmentManager().getBackStackEntryCount();
        if (count <= 0 || isFinishing()) {
            if (!showedRateDialog) {
                showRateDialog(true);
            } else {
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setTitle("Confirm");
                alert.setMessage("Do you really want to exit the app?");
                alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        finish();
                    }
                });
                alert.setNegativeButton("Cancel", null);

                alert.show();
            }
        } else {
            getSupportFragmentManager().popBackStack();
            // The add button is shown after every pop, including one that leaves another fragment
            // on top.
            setAddButtonShown(true);
        }

    }

    /**
     * Order matters here: setContentView and ButterKnife.bind come before any bound view is used,
     * setupWithViewPager before setupTabs, and analytics is assigned before fetchRemoteConfig,
     * whose callback logs events.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        //facebook analytics
        AppEventsLogger.newLogger(this);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Initializes the ads SDK with the publisher id resource before initAds builds any ad
        // object.
        MobileAds.initialize(this, getString(R.string.admob_publisher_id));

        gameTypeface = Typeface.createFromAsset(getAssets(), "game2.ttf");
        robotoBoldTypeface = Typeface.createFromAsset(getAssets(), "roboto-bold.ttf");
        AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_up);
        AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_down);
        ButterKnife.bind(this);
        //taskbar color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.color_primary_dark));
            window.setNavigationBarColor(ContextCompat.getColor(this, R.color.color_primary_dark));
        }
        setupToolbar();

        //setup pager and tags
        tabLayout = findViewById(R.id.sliding_tabs);
        pagerAdapter = new ThemePagerAdapter(this, getSupportFragmentManager(), true);
        viewPager.setAdapter(pagerAdapter);
        // Keeps up to four pages on each side of the current one, so with four tabs no page is
        // destroyed when swiping.
        viewPager.setOffscreenPageLimit(4);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {

            }
        });
        setupTabs();

        AppEventsLogger.activateApp(getApplication());
        AppEventsLogger.newLogger(this);
        getResources().getConfiguration().locale.getCountry();
        analytics = FirebaseAnalytics.getInstance(this);
        // When started with an app_to_open extra, the activity opens that package's store page and
        // finishes; the rest of onCreate still runs in this call.
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle extras = getIntent().getExtras();
            if (extras.getString("app_to_open") != null) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + extras.getString("app_to_open")));
                startActivity(i);
                finish();
            }
        }
        // Sizes the banner container in px from getBannerHeightDp; for example, 50 dp at density 2
        // becomes 100 px.
        ViewGroup.LayoutParams params = adViewContainer.getLayoutParams();
        int bannerHeight = dpToPx(getBannerHeightDp());
        params.height = bannerHeight;
        adViewContainer.setLayoutParams(params);
        fetchRemoteConfig();
        // Until key_terms_read is true, TermsActivity is started on top each time this activity is
        // created.
        if (!preferences.getBoolean("key_terms_read", false)) {
            Intent i = new Intent(OpenActivity.this, TermsActivity.class);
            startActivity(i);
        }
        addThemeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Bundle args = new Bundle();
                showCreateThemeFragment(args);
            }
        });
        // Runs after the views are bound; the margin comes from computeAdHeightDp.
        layoutAddButton();
        registerMessageReceiver();
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    /**
     * Pairs with registerMessageReceiver in onCreate, so broadcasts stop reaching a destroyed
     * activity.
     */
    protected void onDestroy() {
        if (messageReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        rewardGranted = true;
        needsAdReward = false;
        interstitialShownCount = 0;
    }

    @Override
    public void onRewardedVideoAdClosed() {
        // Reloads first so that a new ad can be ready for the next request, then applies
        // pendingThemeId's wallpaper only if a reward was recorded since the last close.
        loadRewardedAd();
        if (rewardGranted) {
            applyLiveWallpaper(pendingThemeId);
            rewardGranted = false;
            analytics.logEvent("reward_completed", new Bundle());
        } else {
            analytics.logEvent("reward_not_complete", new Bundle());
        }
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        // Allows one immediate retry per failure streak: the first failure retries and sets the
        // count to 1, and a second failure stops. onRewardedVideoAdLoaded resets the count.
        if (rewardedLoadRetries < 1) {
            rewardedLoadRetries++;
            loadRewardedAd();
        }
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoAdLoaded() {
        rewardedLoadRetries = 0;
        Log.d("XXX", "Rewarded video ad loaded: ");
    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoCompleted() {

    }

    @Override
    public void onRewardedVideoStarted() {
        Bundle bundle = new Bundle();
        analytics.logEvent("reward_started", bundle);
    }

    /**
     * ButterKnife binds this to the toolbar_share view during ButterKnife.bind in onCreate; the
     * shared text carries this package's store link.
     */
    @OnClick({R.id.toolbar_share})
    public void onShareTextClick(View v) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Check this amazing 4D Parallax Wallpaper app at: https://play.google.com/store/apps/details?id=" + getPackageName());
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, "Share The App"));
    }

    public void setAddButtonShown(boolean isShown) {
        if (isShown) {
            addThemeButton.show();
        } else {
            addThemeButton.hide();
        }
    }

    /**
     * Shows the preloaded interstitial and counts it. When nothing is loaded, it refetches Remote
     * Config, whose callback runs initAds again and starts new loads, and asks the user to try
     * again.
     */
    public void showInterstitialAd() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialShownCount += 1;
            interstitialAd.show();
        } else {
            if (interstitialAd == null || interstitialAd != null && !interstitialAd.isLoaded()) {
                fetchRemoteConfig();
                Toast.makeText(this, "Ad could not be loaded. Please try again.", Toast.LENGTH_SHORT).show();
            }
            Log.d("TAG", "The interstitial wasn't loaded yet.");
        }
    }

    /**
     * pendingThemeId is set only when the ad is actually shown, so a failed attempt leaves the
     * previous value; the wallpaper is applied later in onRewardedVideoAdClosed.
     */
    public void showRewardedAd(int themeId) {
        if (rewardedVideoAd != null && rewardedVideoAd.isLoaded()) {
            pendingThemeId = themeId;
            rewardedVideoAd.show();
        } else {
            if (rewardedVideoAd == null || rewardedVideoAd != null && !rewardedVideoAd.isLoaded()) {
                fetchRemoteConfig();
                Toast.makeText(this, "Ad could not be loaded. Please try again.", Toast.LENGTH_SHORT).show();
            }
            Log.d("TAG", "The interstitial wasn't loaded yet.");
        }
    }
}
