/*
 * Shows a grid of recently published themes, tracks which ones are already on the device, and
 * starts downloads or opens previews when one is tapped. A presenter fills recentThemes through
 * onThemesLoaded, and GridAdapter renders that same list. Download state is rebuilt off the UI
 * thread by checking for each theme's thumb.jpg under the external files directory, then pushed to
 * the grid with notifyDataSetChanged. A local download receiver is registered in onResume and
 * unregistered in onPause. Tapping a theme without storage permission starts a chain of permission
 * requests that ends in downloading the pending theme.
 */
package com.altator.creator;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;
import com.altator.creator.adapter.GridAdapter;
import com.altator.creator.utils.GridItemListener;
import in.srain.cube.views.GridViewWithHeaderAndFooter;
import com.altator.creator.utils.MyCustomBoldTextView;
import com.altator.creator.utils.MyCustomTextView;

import data.presenter.ThemePresenter;
import data.presenter.ThemesView;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class RecentThemesFragment extends Fragment implements ThemesView, ThemeLoadCallback, ThemeCallback, GridItemListener {

    @BindView(R.id.grid_view)
    GridViewWithHeaderAndFooter gridView;
    @BindView(R.id.progress_container)
    RelativeLayout progressContainer;
    @BindView(R.id.error_container)
    RelativeLayout errorContainer;
    @BindView(R.id.preview_image)
    ImageView previewImage;
    @BindView(R.id.title)
    MyCustomBoldTextView previewTitle;
    @BindView(R.id.error_details)
    MyCustomTextView errorDetails;
    @BindView(R.id.author)
    TextView previewAuthor;
    @BindView(R.id.preview_layout)
    RelativeLayout previewLayout;
    @BindView(R.id.fab_scroll_top)
    FloatingActionButton scrollToTopFab;


    /**
     * Backing list for gridAdapter, which receives this same instance in onCreateView, so it is
     * cleared and refilled in place rather than replaced.
     */
    ArrayList<SearchResult> recentThemes = new ArrayList<>();
    /**
     * Cleared on every load and scanned by updateDownloadState, but never filled here.
     */
    ArrayList<SearchResult> otherThemes = new ArrayList<>();
    private GridAdapter gridAdapter;
    private LinearLayoutManager verticalLayoutManager;
    private LinearLayoutManager horizontalLayoutManager;
    private ThemePresenter presenter;
    /**
     * Request code checked in onActivityResult to tell when the live wallpaper flow has returned.
     */
    public static int liveWallpaperRequestCode = 199;
    /**
     * Zero until the first load, so the first onResume always passes the one-hour check and loads.
     */
    private long lastLoadTime;
    /**
     * Theme tapped while storage permission was missing; downloaded once the write permission
     * request (code 2) is granted.
     */
    private SearchResult pendingResult;
    /**
     * Guard against a second tap on the same theme; reset to an empty string one second after each
     * click.
     */
    private String lastClickedFolderName;

    @Override
    public void showError() {
        errorContainer.setVisibility(View.VISIBLE);
        progressContainer.setVisibility(View.GONE);
        gridView.setVisibility(View.GONE);
    }

    @Override
    public void onThemeDeleted(int themeId) {
        // Rescans recentThemes so the deleted theme's tile loses its downloaded state, then tells
        // other screens through a local broadcast carrying the id.
        refreshDownloadStates(recentThemes, true);
        Intent intent = new Intent("theme_deleted");
        intent.putExtra("themeId", themeId);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    @Override
    public void onLoadFailed(Response<SearchResultList> response) {
        errorContainer.setVisibility(View.VISIBLE);
        progressContainer.setVisibility(View.GONE);
        gridView.setVisibility(View.GONE);
    }

    @Override
    public void onThemesLoaded(List<SearchResult> results) {
        // Both lists are emptied before the null and size check, so an empty result also clears
        // the grid's data.
        recentThemes.clear();
        otherThemes.clear();
        if (results != null && results.size() != 0) {
            recentThemes.addAll(results);

            // Only the second rescan asks for an adapter refresh; the first just updates flags
            // that the refresh below will show.
            refreshDownloadStates(recentThemes, false);
            refreshDownloadStates(BrowseThemesFragment.proResults, true);

            // runOnUiThread runs the block at once when already on the UI thread and queues it
            // otherwise; the activity check avoids a null when the fragment is detached.
            if (getActivity() != null)
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        gridAdapter.notifyDataSetChanged();
                        progressContainer.setVisibility(View.GONE);
                        errorContainer.setVisibility(View.GONE);
                        gridView.setVisibility(View.VISIBLE);
                        // Scrolling to the top is delayed by 100 ms, after the UI changes above
                        // have been applied.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (gridView != null) {
                                    gridView.setSelection(0);
                                }
                            }
                        }, 100);
                    }
                });
            else {
                return;
            }
        } else {
            // A null or empty result is treated as a signal that the app must be updated, not as a
            // network error.
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showForceUpdateDialog();
                    }
                });
            }

        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == liveWallpaperRequestCode && resultCode == Activity.RESULT_OK) {
            // The preview id comes from shared preferences under current_preview_id and defaults
            // to 0 when absent.
            int selectedPreview = PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("current_preview_id", 0);
            setLiveWallpaper(selectedPreview);
        }
    }

    public RecentThemesFragment() {
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_recent_themes, container, false);
        ButterKnife.bind(this, rootView);

        SensorManager manager = (SensorManager)getActivity().getSystemService(Context.SENSOR_SERVICE);
        // Set up animations


        Animation anims = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),
                R.anim.bottom_up);
        Animation anim = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),
                R.anim.bottom_down);


        horizontalLayoutManager = new LinearLayoutManager(getContext());
        horizontalLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);


        Log.d("XXX", "Setting adapters in recent fragment");
        // The adapter gets the fragment three times, once for each listener role it takes, and
        // shares recentThemes by reference.
        gridAdapter = new GridAdapter(getContext(), R.layout.item_grid_image, false, recentThemes, this, this, this);
        ViewGroup header = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.header_view_recent, null);

        verticalLayoutManager = new LinearLayoutManager(getContext());
        verticalLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);



        gridView.addHeaderView(header);
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // The clicked position is shifted by two before the item lookup, and the shifted
                // value is also what onThemeClicked passes to the ad checks.
                position += 2;
                final SearchResult item = (SearchResult) parent.getItemAtPosition(position);
                onThemeClicked(item, position);
            }
        });


        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @OnClick(R.id.fab_scroll_top)
    public void onFabScrollToTopClick() {
        if (gridView != null) {
            gridView.setSelection(0);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with registerDownloadReceiver in onResume, so download messages are only handled
        // while the fragment is resumed.
        if (downloadReceiver != null)
            LocalBroadcastManager.getInstance(getContext())
                    .unregisterReceiver(downloadReceiver);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Code 1 is the read permission request; granting it immediately asks for write
            // permission (code 2) as the next step.
            case 1: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    requestWriteStoragePermission();
                } else {
                    shouldShowRequestPermissionRationale(permissions[0]);
                    showSettingsDialog();
                }
            }
            break;

            // Code 2 is the write permission request; granting it downloads the theme saved in
            // pendingResult and marks it as last clicked.
            case 2: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startDownload(pendingResult);
                    lastClickedFolderName = pendingResult.getFolderName();
                }
            }
            break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads at most once per hour (3600000 ms); for example, returning after 30 minutes only
        // rescans download states.
        if (System.currentTimeMillis() - lastLoadTime > 3600000) {
            loadRecentThemes();
            lastLoadTime = System.currentTimeMillis();
        }

        if (recentThemes != null) {
            refreshDownloadStates(recentThemes, true);
        }

        if (BrowseThemesFragment.proResults != null) {
            refreshDownloadStates(BrowseThemesFragment.proResults, true);

        }


        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        {
            int currentCount = preferences.getInt("SET_THEMES_COUNT", 0);
            // Prompts for a rating when the count is a positive multiple of ten, such as 10 or 20;
            // the -3 written by a button press keeps the check from passing again until the count
            // has moved on.
            if (currentCount > 0 && currentCount % 10 == 0) {
                AppRate rate = AppRate.with(getActivity());
                OnClickButtonListener ratingDialogListener = new OnClickButtonListener() {
                    @Override
                    public void onClickButton(int which) {
                        switch (which) {
                            case Dialog.BUTTON_POSITIVE:
                            case Dialog.BUTTON_NEGATIVE: {
                                // This listener runs only when a button is pressed, which is after
                                // the write below, so a press replaces the stored count with -3.
                                preferences.edit().putInt("SET_THEMES_COUNT", -3).apply();

                            }
                            break;

                        }

                    }


                };
                rate.setOnClickButtonListener(ratingDialogListener);
                rate.showRateDialog(getActivity());

                preferences.edit().putInt("SET_THEMES_COUNT", currentCount).apply();
            }

        }
        // Registered on every resume and removed in onPause, so each resume pairs with one
        // unregister.
        registerDownloadReceiver();


    }


    @Override
    public void onViewCreated(View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        presenter = ThemePresenter.getInstance();

        final FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        AppEventsLogger logger = AppEventsLogger.newLogger(getContext());

        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

                // The scroll-to-top button appears once the first visible position is past 4.
                if (firstVisibleItem > 4) {
                    scrollToTopFab.show();
                } else {
                    scrollToTopFab.hide();
                }

                // Prefetches thumbnails for the ten positions after the visible window; with
                // firstVisibleItem 3 and 6 visible, indices 9 to 18 are fetched, and indices past
                // the list end are skipped.
                for (int i = 0; i < 10; i++) {
                    int index = firstVisibleItem + visibleItemCount + i;
                    if (index < recentThemes.size()) {
                        Picasso.get().load(recentThemes.get(index).getImgSrcThumb()).config(Bitmap.Config.RGB_565).fetch();
                    }
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The host activity's add button is shown when scrolling stops and hidden while
                // the user drags; a fling leaves it as it was.
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        if (getActivity() != null) {
                            ((OpenActivity) getActivity()).setAddButtonShown(true);
                        }
                        break;
                    case SCROLL_STATE_TOUCH_SCROLL:

                        if (getActivity() != null)
                            ((OpenActivity) getActivity()).setAddButtonShown(false);
                        break;
                    case SCROLL_STATE_FLING:

                        break;
                }
            }


        });


    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            if (getContext() != null) {
                final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
                // key_delete_needs_reload marks that a theme was deleted while this tab was
                // hidden; the lists are rescanned and the flag cleared so this happens only once
                // per deletion.
                if (preferences.getBoolean("key_delete_needs_reload", false)) {
                    refreshDownloadStates(recentThemes, true);
                    refreshDownloadStates(BrowseThemesFragment.proResults, true);
                    preferences.edit().putBoolean("key_delete_needs_reload", false).apply();
                }
            }

        }
    }

    private void loadRecentThemes() {
        presenter.loadThemes(RecentThemesFragment.this, "https://theme-server.example/", false, false);
    }


    /**
     * Matches by the string form of the id, so 42 matches folder name "42"; matching items in both
     * lists stop showing as downloading.
     */
    public void updateDownloadState(int folderName, boolean isDownloaded) {
        for (SearchResult item : recentThemes) {
            if (item.getFolderName().equals("" + folderName)) {
                item.setIsDownloaded(isDownloaded);
                item.setDownloading(false);
            }
        }
        for (SearchResult item : otherThemes) {
            if (item.getFolderName().equals("" + folderName)) {
                item.setIsDownloaded(isDownloaded);
                item.setDownloading(false);
            }
        }

        if (gridAdapter != null)
            gridAdapter.notifyDataSetChanged();
    }

    private void requestReadStoragePermission() {
        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
    }

    private void requestWriteStoragePermission() {

        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
    }

    private void showForceUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Update required");
        builder.setMessage(R.string.force_update);
        builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // Opens the store listing for this package and closes the activity, so the user
                // cannot go on with the current version.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://market.android.com/details?id=" + getActivity().getPackageName()));
                startActivity(intent);
                getActivity().finish();
            }
        });
        builder.setNegativeButton("Exit", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                getActivity().finish();
            }
        });
        // Not cancelable, so the only ways out are the two buttons, both of which finish the
        // activity.
        builder.setCancelable(false);
        builder.create().show();
    }

    private void showSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.permission_needed);
        builder.setMessage(R.string.permission_explain_never);
        builder.setPositiveButton("Settings", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // Opens this app's system settings page, where a permission that was permanently
                // denied can be granted by hand.
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getActivity().getPackageName()));
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                startActivity(intent);
            }
        });
        builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        builder.create().show();
    }

    private void showPermissionRationaleDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.permission_needed);
        builder.setMessage(R.string.permission_explain);
        builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Confirming starts the read-then-write permission chain handled in
                // onRequestPermissionsResult.
                requestReadStoragePermission();
            }
        });
        builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(true);
        builder.create().show();
    }

    /**
     * Sets each theme's downloaded flag by checking whether parallax/<folderName>/thumb.jpg exists
     * in the external files directory; the disk checks run on a new thread, and shouldRefresh
     * decides whether the grid is redrawn afterwards.
     */
    private void refreshDownloadStates(final List<SearchResult> results, final boolean shouldRefresh) {
        // A copy taken on the UI thread, which clears and refills the list while this thread runs.
        final List<SearchResult> snapshot = new ArrayList<SearchResult>(results);
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (SearchResult result : snapshot) {

                        // A found thumbnail means the download is complete, so the downloading
                        // flag is cleared as well.
                        if (getContext() != null && new File(getContext().getExternalFilesDir(null) + "/parallax/" + result.getFolderName() + "/thumb.jpg").exists()) {
                            result.setIsDownloaded(true);
                            result.setDownloading(false);

                        } else if (getContext() != null) {
                            // A missing thumbnail clears only the downloaded flag, leaving an
                            // in-progress download still marked as downloading.
                            result.setIsDownloaded(false);
                        }
                    }

                    // Stops before touching the adapter if the fragment has been detached while
                    // the scan ran.
                    if (getActivity() == null)
                        return;


                    if (getActivity() != null && gridAdapter != null) {
                        if (shouldRefresh) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    gridAdapter.notifyDataSetChanged();

                                }
                            });
                        }
                    }
                } catch (Exception e) {

                }
            }
        });
        t.start();
    }


    private boolean hasReadStoragePermission() {
        int perm = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.READ_EXTERNAL_STORAGE);

        return perm == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Builds the download service intent from the theme's settings; the folder name must be
     * numeric, because it is parsed into the id used in both the extras and the zip path.
     */
    private void startDownload(final SearchResult result) {

        final Intent intent = new Intent(getContext(), DownloadServiceZip.class);
        int id = Integer.parseInt(result.getFolderName());
        intent.putExtra("themeId", id);
        intent.putExtra("themeName", result.getTitle());
        intent.putExtra("isPro", result.getIsPro());
        intent.putExtra("needsReward", result.isNeedsReward());
        intent.putExtra("layer1Mode", result.getBlendMode());
        intent.putExtra("layer2Mode", result.getBlendMode2());
        intent.putExtra("specialFx", result.getSpecialFx());
        intent.putExtra("mask1Mode", result.getMask1Mode());
        intent.putExtra("mask2Mode", result.getMask2Mode());
        intent.putExtra("mask3Mode", result.getMask3Mode());
        intent.putExtra("searchResult", result);


        final String basePath = "https://theme-server.example/";

        intent.putExtra("baseUrl", basePath);

        // 4D themes come from the featured folder; others are marked recent and use a nested path,
        // so id 42 gives 3dcreator/full_themes/42/42.zip under the base URL.
        if (result.is4D())
            intent.putExtra("pathFolderName", basePath + "3dcreator/featured/" + id + ".zip");
        else {
            intent.putExtra("isRecent", true);
            intent.putExtra("pathFolderName", basePath + "3dcreator/full_themes/" + id + "/" + id + ".zip");
        }


        getContext().startService(intent);

        result.setDownloading(true);
        // Entries in the shared pro list that have the same folder name are marked too, so both
        // screens show the download as in progress.
        for (SearchResult proResult : BrowseThemesFragment.proResults) {
            if (result.getFolderName().equals(proResult.getFolderName())) {
                proResult.setDownloading(true);
            }
        }
        gridAdapter.notifyDataSetChanged();

        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Sets a flag that tells other screens to reload their list.
        preferences.edit().putBoolean("key_list_needs_reload", true).apply();


    }


    /**
     * Ignores repeat taps and themes that are already downloading, then either downloads a theme
     * that is not on disk or opens its preview, after deciding whether an ad is needed; without
     * read permission it saves the theme and asks for permission first.
     */
    private void onThemeClicked(final SearchResult result, int position) {
        if (result.getFolderName() == lastClickedFolderName)
            return;

        if (result.isDownloading())
            return;

        if (hasReadStoragePermission()) {
            lastClickedFolderName = result.getFolderName();


            int currentTheme = 0;

            try {
                // A non-numeric folder name ends the click here, before any ad or download logic,
                // and the one-second reset below is never scheduled.
                currentTheme = Integer.parseInt(lastClickedFolderName);
            } catch (NumberFormatException nfe) {

                return;
            }

            if (getActivity() != null) {
                // The rewarded-ad decision is stored in OpenActivity's static flag and copied onto
                // the result, so the download service receives it through the needsReward extra.
                boolean needsReward = ((OpenActivity) getActivity()).needsRewardedAd(currentTheme, position);
                OpenActivity.needsAdReward = needsReward;
                if (!needsReward) {
                    boolean shouldShowInterstitial = ((OpenActivity) getActivity()).shouldShowInterstitial(currentTheme, position);
                    if (shouldShowInterstitial) {
                        // The interstitial is shown after 200 ms, and only for free themes (isPro
                        // 0) and only if the fragment is still attached.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() != null && result.getIsPro() == 0) {
                                    ((OpenActivity) getActivity()).showInterstitialAd();
                                }
                            }
                        }, 200);
                    }


                }
            }
            result.setNeedsReward(OpenActivity.needsAdReward);

            // Uses the same thumb.jpg check as refreshDownloadStates to tell whether the theme is
            // already on disk.
            if (!new File(getContext().getExternalFilesDir(null) + "/parallax/" + result.getFolderName() + "/thumb.jpg").exists()) {
                startDownload(result);
                result.setDownloading(true);

            } else {
                lastClickedFolderName = result.getFolderName();
                ((OpenActivity) getActivity()).openPreview(result, false);
            }


        } else {
            pendingResult = result;
            showPermissionRationaleDialog();
        }

        // Clears the repeat-tap guard after one second, so the same theme can be opened again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                lastClickedFolderName = "";
            }
        }, 1000);


    }

    private void setLiveWallpaper(int previewId) {

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
        editor.putInt("current_theme_id", previewId);
        // commit writes synchronously, so the chosen theme id is stored before the wallpaper
        // picker starts.
        editor.commit();


        try {
            // Asks the system to open the live wallpaper preview for this package's
            // MyGL2WallpaperService directly.
            ComponentName componentName = new ComponentName(getContext().getPackageName(), getContext().getPackageName() + ".MyGL2WallpaperService");
            Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, componentName);
            startActivityForResult(intent, 1);
        } catch (ActivityNotFoundException ex) {
            try {
                // Fallback when direct selection is unavailable: the generic live wallpaper
                // chooser opens, with a toast asking the user to choose the app's wallpaper from
                // the list.
                Toast tellUserToChoose = Toast
                        .makeText(
                                getActivity(),
                                "Choose 3D Parallax Background\n in the list to start the Live Wallpaper.",
                                Toast.LENGTH_LONG);
                final Intent i = new Intent(
                        WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
                startActivityForResult(i, 1);
                tellUserToChoose.show();
            } catch (ActivityNotFoundException e) {
                try
                {
                    // Third attempt, with a custom wallpaper action, before falling back to a
                    // toast with manual instructions.
                    Intent intent = new Intent();
                    intent.setAction("com.bn.nook.CHANGE_WALLPAPER");
                    startActivity(intent);
                }
                catch (ActivityNotFoundException exc)
                {
                    Toast.makeText(getActivity(),
                            "Please go to your system settings or long press on your homescreen to set Live Wallpaper", Toast.LENGTH_LONG).show();
                }
            }
        }
    }


    //RECEIVE DOWNLOAD MESSAGES
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        // All three download messages (fail, progress, success) lead to the same full rescan from
        // disk, so the extras in the broadcast are not read.
        @Override
        public void onReceive(Context context, Intent intent) {

            refreshDownloadStates(recentThemes, false);
            refreshDownloadStates(BrowseThemesFragment.proResults, true);

        }
    };


    /**
     * Listens for the three download messages on the app-local broadcast bus.
     */
    private void registerDownloadReceiver() {
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getContext());
        IntentFilter filter = new IntentFilter();
        filter.addAction("message_fail");
        filter.addAction("message_progress");
        filter.addAction("message_success");
        manager.registerReceiver(downloadReceiver, filter);
    }


}
