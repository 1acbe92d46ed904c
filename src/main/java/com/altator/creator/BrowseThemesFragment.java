/*
 * Lists downloadable wallpaper themes in a grid, downloads a tapped theme through
 * DownloadServiceZip, or opens its preview when it is already on disk, and hands a confirmed
 * preview to the system live-wallpaper picker. ThemesClient fetches the catalog from
 * onViewCreated. onThemesLoaded splits it into themeResults (shown by the grid), fourDResults and
 * the static proResults, sorts them, and interleaves pro entries into the grid list. Download
 * state lives on SearchResult objects that several lists share, and is recomputed off the UI
 * thread by checking for each theme's thumb.jpg in external files. Storage access is requested in
 * two steps, read then write, before a deferred download runs.
 */
package com.altator.creator;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;
import com.altator.creator.adapter.GridAdapter;
import com.altator.creator.utils.GridItemListener;
import in.srain.cube.views.GridViewWithHeaderAndFooter;
import com.altator.creator.utils.MyCustomBoldTextView;
import com.altator.creator.utils.MyCustomTextView;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import network.themes.ThemesClient;
import network.themes.ThemesClientCallback;

import retrofit2.Response;

public class BrowseThemesFragment extends Fragment implements ThemesClientCallback, ThemeLoadCallback, GridItemListener {

  /**
   * Built in onViewCreated over themeResults, so a change to that list shows once
   * notifyDataSetChanged is called. setThemeDownloadState and updateDownloadStates check it for
   * null first.
   */
  private GridAdapter gridAdapter;
  /**
   * Folder of the last handled click. It is reset to an empty string one second later, and
   * onThemeClicked ignores clicks while it still matches.
   */
  private String lastFolderName;
  private ThemesClient presenter;
  /**
   * Request code whose RESULT_OK in onActivityResult sets the previewed theme as live wallpaper.
   */
  public static int wallpaperRequestCode = 199;
  /**
   * Theme held while storage permission is requested; it is downloaded once write access is
   * granted.
   */
  private SearchResult pendingResult;

  /**
   * Static, so every instance of this fragment shares it; onThemesLoaded clears it and refills it
   * with pro 4D themes.
   */
  public static ArrayList<SearchResult> proResults = new ArrayList<SearchResult>();
  /**
   * Root for both the catalog request and each theme's zip path.
   */
  public static String baseUrl = "https://theme-server.example/";


  @BindView(R.id.grid_view)
  GridViewWithHeaderAndFooter gridView;

  @BindView(R.id.preview_layout)
  RelativeLayout previewLayout;

  @BindView(R.id.preview_image)
  ImageView previewImage;

  @BindView(R.id.preview_title)
  MyCustomBoldTextView previewTitle;

  @BindView(R.id.preview_author)
  TextView previewAuthor;

  @BindView(R.id.progress_container)
  RelativeLayout progressContainer;

  @BindView(R.id.error_container)
  RelativeLayout errorContainer;

  @BindView(R.id.error_details)
  MyCustomTextView errorDetails;

  /**
   * Backing list of the grid: a leading my-wallpaper entry, free themes and pro 2D themes, with
   * pro 4D themes inserted at every ninth index.
   */
  ArrayList<SearchResult> themeResults = new ArrayList<SearchResult>();

  /**
   * Free 4D themes. The same objects also sit in themeResults, so a flag set through one list
   * shows in the other.
   */
  public ArrayList<SearchResult> fourDResults = new ArrayList<SearchResult>();

  public BrowseThemesFragment() {
  }

  /**
   * Request code 1 routes the answer to the read branch of onRequestPermissionsResult, which then
   * asks for write access.
   */
  private void requestReadStoragePermission() {
    String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE};
    this.requestPermissions(permissions, 1);
  }

  /**
   * Request code 2; a grant there starts the download of pendingResult.
   */
  private void requestWriteStoragePermission() {
    String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    this.requestPermissions(permissions, 2);
  }

  /**
   * Shown when the catalog comes back empty. It cannot be cancelled, and both buttons finish the
   * host activity; the update button first opens the app's store page.
   */
  private void showForceUpdateDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setTitle("Update required");
    builder.setMessage(R.string.force_update);
    builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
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
    builder.setCancelable(false);
    builder.create().show();
  }

  /**
   * Reached when read access is refused. The settings button opens this app's details screen in
   * system settings, in a new task.
   */
  private void showPermissionSettingsDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setTitle(R.string.permission_needed);
    builder.setMessage(R.string.permission_explain_never);
    builder.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getActivity().getPackageName()));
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

  /**
   * Cancelable explanation; OK restarts the read-then-write permission chain.
   */
  private void showPermissionRationaleDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setTitle(R.string.permission_needed);
    builder.setMessage(R.string.permission_explain);
    builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        requestReadStoragePermission();
      }
    });
    builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    });
    builder.setCancelable(true);

    AlertDialog dialog = builder.create();
    dialog.show();
  }

  /**
   * Two passes that rely on Collections.sort being stable. Because the parameters are swapped, the
   * first pass orders by rank, highest first. The second pass moves downloaded themes ahead of the
   * rest and keeps the rank order within each group. Example: A(rank 5, downloaded), B(9, not),
   * C(7, downloaded) ends as C, A, B.
   */
  private void sortResults(List<SearchResult> results) {
    Collections.sort(results, new Comparator<SearchResult>(){
      public int compare(SearchResult o2, SearchResult o1){
        return o1.getRank()-o2.getRank();
      }
    });

    Collections.sort(results, new Comparator<SearchResult>(){
      public int compare(SearchResult o2, SearchResult o1){
        return Boolean.compare(o1.isDownloaded(), o2.isDownloaded());
      }
    });
  }

  /**
   * Schedules a wake-up alarm two hours out (1000 * 60 * 60 * 2 = 7,200,000 ms of elapsed
   * realtime) that broadcasts to FbConversionBroadcastReceiver. fbConversionPurchase is set right
   * after scheduling, so later calls skip it. A failure before that flag is written, such as a
   * null context, is swallowed and leaves the flag unset, so a later load retries.
   */
  private void scheduleConversionAlarm() {
    try {

      if(!isFbConversionPurchased()) {
        AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 1000 * 60 * 60 * 2, createConversionPendingIntent());
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        preferences.edit().putBoolean("fbConversionPurchase", true).apply();
      }
    } catch (Exception e) {
      // No alarms.
    }
  }

  /**
   * Takes a numeric theme id and matches it as text. Id 42 updates every entry in themeResults and
   * fourDResults whose folder name is "42", and clears the downloading flag either way.
   */
  public void setThemeDownloadState(int folderName, boolean isDownloaded) {
    for(SearchResult result : themeResults) {
      if(result.getFolderName().equals(folderName+"")) {
        result.setIsDownloaded(isDownloaded);
        result.setDownloading(false);
      }
    }
    for(SearchResult result : fourDResults) {
      if(result.getFolderName().equals(folderName+"")) {
        result.setIsDownloaded(isDownloaded);
        result.setDownloading(false);
      }
    }

    if(gridAdapter != null) {
      gridAdapter.notifyDataSetChanged();
    }
  }

  private void updateDownloadStates(List<SearchResult> results, boolean updateUI) {
    // Copies taken on the UI thread, which clears and refills the lists while this thread runs.
    final List<SearchResult> resultsCopy = new ArrayList<SearchResult>(results);
    final List<SearchResult> fourDCopy = new ArrayList<SearchResult>(fourDResults);
    // The disk checks run on a worker thread. The copies hold the same SearchResult objects as the
    // lists, so flags set here reach the grid.
    new Thread(
        new Runnable() {
          public void run() {
            try {
              for (SearchResult result : resultsCopy) {
                // Checked per item because the fragment can detach while the thread runs. Once
                // detached, the remaining items keep their old flags.
                if(getContext() != null) {
                  // A theme counts as downloaded when its thumb.jpg exists under
                  // parallax/<folder>/ in the app's external files directory.
                  File file = new File(
                      getContext().getExternalFilesDir(null) + "/parallax/" + result.getFolderName() + "/thumb.jpg");
                  if (file.exists()) {
                    result.setIsDownloaded(true);
                    result.setDownloading(false);
                  } else {
                    // A missing file clears downloaded but leaves downloading alone, so a download
                    // in progress keeps showing as such.
                    result.setIsDownloaded(false);
                  }
                }
              }
              for(SearchResult result : fourDCopy) {
                if(getContext() != null) {
                  File file = new File(getContext().getExternalFilesDir(null) + "/parallax/" + result.getFolderName() + "/thumb.jpg");
                  if (file.exists()) {
                    result.setIsDownloaded(true);
                    result.setDownloading(false);
                  } else {
                    result.setIsDownloaded(false);
                  }
                }
              }
              if(getActivity() == null) {
                return;
              }
              // Only callers passing updateUI true get a refresh posted to the UI thread.
              // onThemesLoaded passes false and notifies the adapter itself.
              if(getActivity() != null && gridAdapter != null && updateUI) {
                getActivity().runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                    gridAdapter.notifyDataSetChanged();
                  }
                });
              }
            } catch(Exception e) {

            }
          }
        }
    ).start();
  }

  private boolean hasReadStoragePermission() {
    return ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
  }

  /**
   * Packs the theme's metadata and the SearchResult itself into a DownloadServiceZip start intent.
   * The zip path comes from the numeric folder name: folder 42 gives baseUrl +
   * 3dcreator/full_themes/42/42.zip.
   */
  private void startDownload(SearchResult result) {
    Intent intent = new Intent (getContext(), DownloadServiceZip.class);
    // Throws NumberFormatException for a non-numeric folder name such as mywall, before the
    // service is started.
    int themeId = Integer.parseInt(result.getFolderName());
    intent.putExtra("themeId", themeId);
    intent.putExtra("themeName", result.getTitle());
    intent.putExtra("isPro",  result.getIsPro());
    intent.putExtra("needsReward", result.isNeedsReward());
    intent.putExtra("layer1Mode", result.getBlendMode());
    intent.putExtra("layer2Mode", result.getBlendMode2());
    intent.putExtra("specialFx", result.getSpecialFx());
    intent.putExtra("mask1Mode", result.getMask1Mode());
    intent.putExtra("mask2Mode", result.getMask2Mode());
    intent.putExtra("mask3Mode", result.getMask3Mode());
    intent.putExtra("baseUrl", baseUrl);
    intent.putExtra("searchResult", result);
    intent.putExtra("isRecent", true);

    intent.putExtra("pathFolderName", baseUrl+"3dcreator/full_themes/"+themeId+"/"+themeId+".zip");
    getContext().startService(intent);
    result.setDownloading(true);

    // Other entries for the same theme are marked too, matched by folder name, so each of them
    // shows progress.
    for(SearchResult regularResult : fourDResults) {
      if(result.getFolderName().equals(regularResult.getFolderName())) {
        regularResult.setDownloading(true);
      }
    }
    for(SearchResult proResult : proResults) {
      if(result.getFolderName().equals(proResult.getFolderName())) {
        proResult.setDownloading(true);
      }
    }
    gridAdapter.notifyDataSetChanged();

    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
    // Sets key_list_needs_reload in default preferences; nothing in this fragment reads it back.
    sharedPref.edit().putBoolean("key_list_needs_reload", true).apply();
  }

  /**
   * Request code 9 with an equal intent yields the same PendingIntent, so a second alarm.set with
   * it replaces the earlier alarm rather than adding one.
   */
  private PendingIntent createConversionPendingIntent() {
    Intent notifyIntent = new Intent(getContext(), FbConversionBroadcastReceiver.class);
    PendingIntent pendingIntent = PendingIntent.getBroadcast
        (getContext(), 9, notifyIntent, 0);
    return pendingIntent;
  }

  /**
   * Position 0 opens the create-theme screen. A click on any other position is ignored while the
   * theme is downloading, or while lastFolderName still holds its folder. Without read permission
   * the theme is parked in pendingResult, and the rationale dialog starts the permission chain.
   */
  private void onThemeClicked(SearchResult searchResult, int position) {
    if(position == 0) {
      ((OpenActivity) getActivity()).showCreateThemeFragment(null);
      return;
    }

    if(searchResult.getFolderName() != lastFolderName && !searchResult.isDownloading()) {
      if (hasReadStoragePermission()) {
        lastFolderName = searchResult.getFolderName();
        int themeId = 0;
        try {
          // A non-numeric folder name ends the click here. The return also skips the one-second
          // reset below, so lastFolderName keeps this value.
          themeId = Integer.parseInt(lastFolderName);
        } catch(NumberFormatException e) {
          return;
        }

        boolean shouldShowInterstitial = false;
        if (getActivity() != null) {
          // The activity decides per position whether a rewarded ad is needed; when it is, this
          // click shows no interstitial.
          OpenActivity.needsAdReward = ((OpenActivity) getActivity()).needsRewardedAdForPosition(position);
          shouldShowInterstitial = (OpenActivity.needsAdReward)?false:((OpenActivity) getActivity()).shouldShowInterstitial(themeId, position);
        }

        if(shouldShowInterstitial) {
          // Runs 200 ms later, and shows the ad only for free themes (getIsPro() == 0) while the
          // fragment is still attached.
          new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
              if (getActivity() != null && searchResult.getIsPro() == 0) {
                ((OpenActivity) getActivity()).showInterstitialAd();
              }
            }
          }, 200);
        }
        // Stored on the result so startDownload forwards it to the service as needsReward.
        searchResult.setNeedsReward(OpenActivity.needsAdReward);
        File file = new File(getContext().getExternalFilesDir(null) + "/parallax/" + searchResult.getFolderName() + "/thumb.jpg");
        // No thumbnail on disk means the theme is not downloaded yet. Otherwise the activity opens
        // its preview directly.
        if (!file.exists()) {
          startDownload(searchResult);
          searchResult.setDownloading(true);
        } else {
          lastFolderName = searchResult.getFolderName();
          ((OpenActivity)getActivity()).openPreview(searchResult, false);
        }

      } else {
        pendingResult = searchResult;
        showPermissionRationaleDialog();
      }

      // Clears the click guard after 1000 ms, so the same theme can be clicked again.
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          lastFolderName = "";
        }
      }, 1000);
    }
  }

  private boolean isFbConversionPurchased() {
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
    return preferences.getBoolean("fbConversionPurchase", false);
  }

  /**
   * Saves the id synchronously with commit, then tries launchers in order. First comes the system
   * change-live-wallpaper screen, preselecting this app's MyGL2WallpaperService. Next are the
   * generic live-wallpaper chooser with a hint toast, and then a vendor-specific wallpaper action.
   * Last is a toast asking the user to set it by hand. Each fallback runs only when the previous
   * one throws ActivityNotFoundException.
   */
  private void setLiveWallpaper(int themeId) {
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
    preferences.edit().putInt("current_theme_id", themeId).commit();

    ComponentName componentName;
    Intent intent;
    try {
      componentName = new ComponentName(getContext().getPackageName(), getContext().getPackageName() + ".MyGL2WallpaperService");
      intent = new Intent("android.service.wallpaper.CHANGE_LIVE_WALLPAPER");
      intent.putExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT", componentName);
      // Request code 1 differs from wallpaperRequestCode, so this result never re-enters the
      // branch in onActivityResult.
      startActivityForResult(intent, 1);
    } catch (ActivityNotFoundException e) {
      try {
        Toast hint = Toast.makeText(getActivity(), "Choose 3D Parallax Background\n in the list to start the Live Wallpaper.", Toast.LENGTH_LONG);
        Intent liveWallpaperIntent = new Intent("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER");
        startActivityForResult(liveWallpaperIntent, 1);
        hint.show();
      } catch (ActivityNotFoundException e2) {
        try {
          Intent i = new Intent();
          i.setAction("com.bn.nook.CHANGE_WALLPAPER");
          startActivity(i);
        } catch (ActivityNotFoundException e3) {
          Toast.makeText(getActivity(), "Please go to your system settings or long press on your homescreen to set Live Wallpaper", Toast.LENGTH_LONG).show();
        }
      }
    }
  }

  /**
   * Each catalog load first tries to schedule the conversion alarm. Results come back through this
   * fragment's ThemesClientCallback methods.
   */
  private void loadThemes() {
    scheduleConversionAlarm();
    presenter.fetchThemes(this, baseUrl, false);
  }

  @Override
  public void showError() {
    errorContainer.setVisibility(View.VISIBLE);
    progressContainer.setVisibility(View.GONE);
    gridView.setVisibility(View.GONE);
  }

  @Override
  public void onThemeDeleted(int themeId) {
    updateDownloadStates(themeResults, true);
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
    themeResults.clear();
    fourDResults.clear();
    proResults.clear();
    if(results == null || results.size() == 0) {
      if(getActivity() != null) {
        getActivity().runOnUiThread(new Runnable() {
          @Override
          public void run() {
            showForceUpdateDialog();
          }
        });
      }
      return;
    }

    // Synthetic my-wallpaper entry. Its rank of 1000 puts it ahead of lower-ranked themes in its
    // download group when sorted.
    SearchResult myWallpaperItem = new SearchResult();
    myWallpaperItem.setMyWallpaper(true);
    myWallpaperItem.setFolderName("mywall");
    myWallpaperItem.setRank(1000);
    themeResults.add(0, myWallpaperItem);
    // A free 4D theme goes into both themeResults and fourDResults, and a pro 4D theme only into
    // proResults. An isPro value other than 0 or 1 goes into none.
    for(SearchResult r : results) {
      // Free themes
      if(r.getIsPro() == 0) {
        themeResults.add(r);
      }
      // Pro 2D themes
      if(r.getIsPro() == 1 && !r.is4D()) {
        themeResults.add(r);
      }
      if(r.is4D() && r.getIsPro() == 0) {
        fourDResults.add(r);
      }
      if(r.is4D() && r.getIsPro() == 1) {
        proResults.add(r);
      }
    }
    sortResults(themeResults);
    sortResults(fourDResults);
    sortResults(proResults);

    // Inserts the next pro theme at each index that is a positive multiple of 9, while pro themes
    // remain. Each insert grows the list, which moves the loop bound. With 20 entries and 3 pro
    // themes, inserts land at 9 and 18, the list stops at 22, and the third pro theme stays out of
    // the grid.
    int proIndex = 0;
    for (int i = 0; i < themeResults.size(); i++) {
      if (i > 0 && i %9 == 0) {
        if (proResults != null && proIndex < proResults.size()) {
          SearchResult result = proResults.get(proIndex);
          themeResults.add(i, result);
          proIndex ++ ;
        }
      }
    }
    // Download flags are checked in the background with no refresh of their own; the notify posted
    // below redraws the grid.
    updateDownloadStates(themeResults, false);
    if(getActivity() != null) {

      getActivity().runOnUiThread(new Runnable() {
        @Override
        public void run() {
          gridAdapter.notifyDataSetChanged();
          progressContainer.setVisibility(View.GONE);
          errorContainer.setVisibility(View.GONE);
          gridView.setVisibility(View.VISIBLE);
          // After 100 ms, and only while still attached, the activity shows its add button.
          new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
              if(getActivity() != null) {
                ((OpenActivity)getActivity()).setAddButtonShown(true);
              }
            }
          }, 100);
        }
      });
    }
  }

  @Override
  public void onActivityResult(final int requestCode, int resultCode, Intent data) {
    if(requestCode == wallpaperRequestCode && resultCode == Activity.RESULT_OK) {
      SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
      int themeId = preferences.getInt("current_preview_id", 0);
      setLiveWallpaper(themeId);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_browse_themes, container, false);
    ButterKnife.bind(this, view);

    SensorManager sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);

    Animation animUp = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.bottom_up);
    Animation animDown = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.bottom_down);

    return view;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

  }

  @Override
  public void onPause() {
    super.onPause();

  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    // Case 1 (read): a grant asks for write access next, while a denial or empty result opens the
    // settings dialog. Case 2 (write): a grant downloads pendingResult, and a denial does nothing.
    switch (requestCode) {
      case 1: {
        if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ) {
          requestWriteStoragePermission();
        } else {
          showPermissionSettingsDialog();
        }
        return;
      }
      case 2: {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          startDownload(pendingResult);
        }
      }
    }
  }

  @Override
  public void onResume() {
    super.onResume();

    final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
    int themesCount = preferences.getInt("SET_THEMES_COUNT", 0);
    if(themesCount > 0 && (themesCount%10 == 0)) {
      AppRate rate = AppRate.with(getActivity());
      rate.setOnClickButtonListener(new OnClickButtonListener() {
        @Override public void onClickButton(int which) {
          if (which == DialogInterface.BUTTON_NEGATIVE || which == DialogInterface.BUTTON_POSITIVE) {
            preferences.edit().putInt("SET_THEMES_COUNT", -3).apply();
          }
        }
      });
      rate.showRateDialog(getActivity());
      preferences.edit().putInt("SET_THEMES_COUNT", themesCount).apply();
    }

    // Rechecks download flags on each resume, so files added or removed elsewhere show up.
    if(themeResults != null) {
      updateDownloadStates(themeResults, true);
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // presenter must be set before loadThemes runs at the end of this method.
    presenter = ThemesClient.getInstance();
    AppEventsLogger logger = AppEventsLogger.newLogger(getContext());
    FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());

    // The adapter reads themeResults directly, so later changes need only notifyDataSetChanged;
    // this fragment is passed as two of its listeners.
    gridAdapter = new GridAdapter (getContext(), R.layout.item_grid_image, true, themeResults, this, this, null);
    LayoutInflater inflater = LayoutInflater.from(getContext());
    ViewGroup vg = (ViewGroup) inflater.inflate(R.layout.horizontal_scrollbar, null);

    gridView.addHeaderView(vg);
    gridView.setAdapter(gridAdapter);

    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                      @Override
                                      public void onItemClick(AdapterView<?> parent, View v, int position,long id) {
                                        // The item is read two positions past the clicked one.
                                        // onThemeClicked still gets the raw position for the
                                        // create-theme case and the ad decisions.
                                        SearchResult result = (SearchResult) parent.getItemAtPosition(position+2);
                                        onThemeClicked(result, position);
                                      }

                                    });
    // Prefetch thumbnails of the items just past the visible ones
    gridView.setOnScrollListener(
        new AbsListView.OnScrollListener() {
          @Override public void onScrollStateChanged(AbsListView view, int scrollState)
          {
          }

          @Override
          public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
          {
            // Example: with item 6 first visible and 9 items visible, indexes 15 to 24 are
            // fetched, skipping any at or past the list size. RGB_565 uses 2 bytes per pixel
            // instead of ARGB_8888's 4.
            for(int i = 0; i < 10; i++) {
              int pos = firstVisibleItem + visibleItemCount + i;
              if(pos < themeResults.size()) {
                Picasso.get().load(themeResults.get(pos).getImgSrcThumb())
                    .config(Bitmap.Config.RGB_565)
                    .fetch();
              }
            }
          }
        });


    // Started last, so the adapter and grid exist when results return.
    loadThemes();
  }

  /**
   * When the page becomes visible and key_delete_needs_reload is set, the download flags are
   * rechecked. The flag is then cleared, so each setting triggers one refresh.
   */
  @Override public void setUserVisibleHint(boolean visible) {
    super.setUserVisibleHint(visible);
    if (visible && getContext() != null) {
      SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
      boolean needsReload = sharedPref.getBoolean("key_delete_needs_reload", false);
      if(needsReload) {
        updateDownloadStates(themeResults, true);
        sharedPref.edit().putBoolean("key_delete_needs_reload", false).apply();
      }
    }
  }
}
