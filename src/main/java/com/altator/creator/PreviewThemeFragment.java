/*
 * Shows a downloaded theme in a preview surface and lets the user apply it as the live wallpaper,
 * unlock it through VIP, or report it by mail. The argument bundle decides which button shows and
 * whether the theme came from the user's downloads. wallpaperSet and isFromMyDownloads decide
 * whether onPause and onDestroy delete the theme folder, so any path that applies the theme must
 * set wallpaperSet before the fragment leaves. Applying stores the theme id under
 * "current_theme_id" in default preferences, then opens the system picker for
 * MyGL2WallpaperService, with fallbacks. The preview surface follows the fragment's pause, resume
 * and destroy, and calls onThemeLoaded to hide the progress view.
 */
package com.altator.creator;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import java.io.File;

public class PreviewThemeFragment extends Fragment implements OnThemeLoadedListener {
    public static final String CLASS_NAME = PreviewThemeFragment.class.getName();

    @BindView(R.id.visualizer)
    FullPreviewSurfaceView previewSurfaceView;

    @BindView(R.id.s9_template)
    ImageView s9Template;

    @BindView(R.id.background_layout)
    public ImageView backgroundLayout;

    @BindView(R.id.set_wallpaper_button)
    public AppCompatButton setWallpaperButton;

    @BindView(R.id.set_wallpaper_button_vip)
    public AppCompatButton unlockVipButton;

    @BindView(R.id.overflow_menu)
    public AppCompatImageButton overflowMenu;

    @BindView(R.id.intro_layout)
    CardView introLayout;

    @BindView(R.id.progress_bar)
    View progressContainer;

    private int themeId;
    private String themeName;
    /**
     * Once true it stays true; it keeps onPause and onDestroy from deleting this theme's files.
     */
    private boolean wallpaperSet;
    private boolean needsReward;
    private boolean needsVip;
    private boolean isVipSubscription;
    private boolean isFromMyDownloads;
    private SharedPreferences preferences;
    private FirebaseAnalytics analytics;

    /**
     * ACTION_SENDTO with a bare mailto: URI matches only mail apps; if none is installed the tap
     * does nothing. The subject carries themeId so the report names the theme.
     */
    @OnClick(R.id.overflow_menu)
    public void onMenuClick() {

        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"reports@mail.example"});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Report abusive content id: " + themeId);
        emailIntent.putExtra(Intent.EXTRA_TEXT, "Please give a short description why you think the content is abusive.");
        if (emailIntent.resolveActivity(getContext().getPackageManager()) != null) {
            getContext().startActivity(emailIntent);
        }

    }

    /**
     * Deletes children before their folder, since a non-empty directory cannot be deleted. Any
     * exception, such as listFiles returning null for an unreadable folder, is swallowed and stops
     * only the rest of that folder, while the caller's level goes on.
     */
    private void deleteRecursively(File file) {
        try {
            if (file.isDirectory())
                for (File child : file.listFiles())
                    deleteRecursively(child);

            file.delete();
        } catch (Exception e) {

        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }


    @Override
    public void onPause() {
        // When the user leaves the preview (not when another app, such as the report mail, only
        // covers it), removes the theme folder, e.g. themeId 42 gives
        // <externalFilesDir>/parallax/42/, and then has the activity refresh its downloaded state.
        if (getContext() != null && !wallpaperSet && !isFromMyDownloads && isRemoving()) {
            String path = getContext().getExternalFilesDir(null) + "/parallax/" + (themeId) + "/";
            File directory = new File(path);
            deleteRecursively(directory);
            ((OpenActivity) getActivity()).refreshDownloadedTheme(themeId);
        }
        super.onPause();
        // The surface is paused after the cleanup and super.onPause, and resumed after
        // super.onResume, so its drawing follows the fragment's visible state.
        previewSurfaceView.pausePreview();
    }

    @Override
    public void onDestroy() {
        // Second cleanup through the activity, under the same flags, unless the activity is only
        // recreated (as on rotation) with this preview. getActivity can already be null here.
        if (!wallpaperSet && !isFromMyDownloads) {
            if(getActivity() != null && !getActivity().isChangingConfigurations()){
                ((OpenActivity)getActivity()).deleteThemeFiles(themeId);
            }
        }
        previewSurfaceView.releasePreview();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        previewSurfaceView.resumePreview();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The static fullPreviewEnabled flag picks the layout; s9Template and backgroundLayout are
        // optional bindings and are used below only when they exist.
        View v = inflater.inflate(OpenActivity.fullPreviewEnabled ? R.layout.fragment_preview_full : R.layout.fragment_preview, null, false);

        ButterKnife.bind(this, v);

        preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        analytics = FirebaseAnalytics.getInstance(getContext());

        Bundle args = getArguments();

        // Requires an arguments bundle; a missing key reads as 0 or false, and a missing themeName
        // as null.
        themeId = args.getInt("themeId");
        themeName = args.getString("themeName");
        needsVip = args.getBoolean("needsVip");
        isVipSubscription = args.getBoolean("isVipSubscription");
        needsReward = args.getBoolean("needsReward");
        isFromMyDownloads = args.getBoolean("isFromMyDownloads");

        // Example: needsVip true without a subscription shows only the unlock button. Otherwise
        // the set button shows; needsReward switches its text to the ad prompt, and a subscription
        // then sets it to set_as_wallpaper, so needsReward and isVipSubscription both true give
        // set_as_wallpaper.
        if (needsVip && !isVipSubscription) {
            unlockVipButton.setVisibility(View.VISIBLE);
            setWallpaperButton.setVisibility(View.GONE);
        } else {
            if (needsReward) setWallpaperButton.setText(R.string.watch_ad_to_set_wallpaper);
            if (isVipSubscription) setWallpaperButton.setText(R.string.set_as_wallpaper);
            unlockVipButton.setVisibility(View.GONE);
            setWallpaperButton.setVisibility(View.VISIBLE);
        }

        // The flag is written as soon as the hint appears, so it shows only once while preferences
        // are kept, even if the preview closes before it hides.
        if (!preferences.getBoolean("key_intro_shown", false)) {
            showIntroHint();
            preferences.edit().putBoolean("key_intro_shown", true).apply();
        }


        if (!OpenActivity.fullPreviewEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if(backgroundLayout != null) Picasso.get().load(R.drawable.frame2).fit().into(backgroundLayout);
            if(s9Template != null) Picasso.get().load(R.drawable.s9template).fit().into(s9Template);
        }

        return v;
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        previewSurfaceView.setOnThemeLoadedListener(this);


    }

    @OnClick(R.id.set_wallpaper_button)
    public void onSetWallpaperClicked() {

        // Set before the back stack is popped below, because leaving the preview would otherwise
        // delete the theme files in onPause.
        wallpaperSet = true;
        ((OpenActivity)getActivity()).refreshDownloadedTheme(themeId);

        // Non-subscribers of a reward theme go through the activity's rewarded ad with the theme
        // id; everyone else applies the wallpaper right away.
        if (needsReward && !isVipSubscription) {
            ((OpenActivity )getActivity()).showRewardedAd(themeId);
        } else {
            setLiveWallpaper(themeId);
        }
        // Popping removes this fragment, which reaches onPause with isRemoving true, but
        // wallpaperSet is already set so the files stay.
        if(getActivity() != null && getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getActivity().getSupportFragmentManager().popBackStack();

            ((OpenActivity)getActivity()).setAddButtonShown(true);
        }
        // The event is logged on every tap, whichever path was taken, with the theme name as
        // content type.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, themeName);
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    /**
     * Only goes back; wallpaperSet stays false, so leaving this way lets onPause delete the theme
     * files unless they came from the downloads.
     */
    @OnClick(R.id.set_wallpaper_button_vip)
    public void onSetWallpaperClickedVip() {
        ((OpenActivity) getActivity()).onBackPressed();
    }

    /**
     * commit writes synchronously, so the new current_theme_id is stored before any picker opens.
     * Then it tries, in order, the picker for this app's wallpaper component, the generic live
     * wallpaper chooser with a toast naming the entry to pick, a device-specific action, and
     * finally a toast asking the user to set it by hand.
     */
    private void setLiveWallpaper(int themeId) {
        //Change current theme id in default shared preferences
        PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putInt("current_theme_id", themeId).commit();
        try {
            // The class name is built from the application's package name, so it names
            // MyGL2WallpaperService only while that package is com.altator.creator.
            ComponentName cn = new ComponentName(getContext().getPackageName(), getContext().getPackageName() + ".MyGL2WallpaperService");
            Intent intent = new Intent(android.app.WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            intent.putExtra(android.app.WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, cn);
            startActivityForResult(intent, 1);
        } catch (ActivityNotFoundException e) {
            try {
                Toast toast = Toast.makeText(getActivity(), "Choose 3D Parallax Background\n in the list to start the Live Wallpaper.", Toast.LENGTH_LONG);
                Intent intent = new Intent(android.app.WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
                startActivityForResult(intent, 1);
                toast.show();
            } catch (ActivityNotFoundException ee) {
                try {
                    Intent intent = new Intent();
                    intent.setAction("com.bn.nook.CHANGE_WALLPAPER");

                    startActivity(intent);
                } catch (ActivityNotFoundException eee) {
                    Toast.makeText(getActivity(), "Please go to your system settings or long press on your homescreen to set Live Wallpaper", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    private void showIntroHint() {
        introLayout.setVisibility(View.VISIBLE);
        // A Handler created without a looper uses the current thread's looper, here the main one;
        // the hint hides 3000 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                introLayout.setVisibility(View.GONE);
            }
        }, 3000);
    }

    @Override
    public void onThemeLoaded() {
        // Hops to the UI thread because views may only change there; skipped when the fragment is
        // no longer attached.
        if(getActivity() != null) getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressContainer.setVisibility(View.GONE);
            }
        });

    }

}
