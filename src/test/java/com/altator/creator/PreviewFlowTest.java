/*
 * Robolectric tests, drawing with real pixels, that follow a theme from a grid tap to its preview
 * and on to the wallpaper. They cover the download service, storage permissions, ad and reward
 * rules, the preview's hint and report mail, and the live wallpaper engine. clickCell,
 * runDownloadService, installTheme and preview are shared helpers, and ThemeTabsTest.launchLoaded
 * starts each test with the server up and both grids filled. OpenActivity's static counters are
 * zeroed before each test and the server is stopped after it, because both are static and outlive
 * a single test.
 */
package com.altator.creator;

import static com.altator.creator.TestSupport.app;
import static com.altator.creator.TestSupport.idle;
import static com.altator.creator.TestSupport.launch;
import static com.altator.creator.TestSupport.prepare;
import static com.altator.creator.TestSupport.themeFolder;
import static com.altator.creator.TestSupport.waitFor;
import static com.altator.creator.ThemeTabsTest.launchLoaded;
import static com.altator.creator.ThemeTabsTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;
import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

/**
 * Native graphics mode makes Canvas draw real pixels into bitmaps, which the pixel checks in the
 * preview and wallpaper tests depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewFlowTest {
    @Before
    public void reset() throws Exception {
        // These counters are static, so they are cleared here; the interstitial test waits for the
        // count to reach exactly 1.
        OpenActivity.themeChangeCount = 0;
        OpenActivity.interstitialShownCount = 0;
    }

    @After
    public void stop() throws Exception {
        // stopServer does nothing when no server runs, so tests that stopped it already or never
        // started one end cleanly.
        TestSupport.stopServer();
    }

    /** A tap a second after the last one (the grids ignore quicker repeats). */
    static View clickCell(GridViewWithHeaderAndFooter grid, int adapterPosition) {
        // Moves the main looper's clock 1100 ms, past the one-second window with 100 ms to spare,
        // so even back-to-back taps in one test are accepted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // Scrolls the position into view; getChildAt counts only visible children, so the child
        // index is the adapter position minus the first visible position (position 13 with 10
        // first visible is child 3).
        grid.setSelection(adapterPosition);
        idle();
        View cell = grid.getChildAt(adapterPosition - grid.getFirstVisiblePosition());
        // Uses the position as the item id and runs the grid's click listener at once; the idle
        // after it runs the work that listener posted, such as fragment transactions.
        grid.performItemClick(cell, adapterPosition, adapterPosition);
        idle();
        return cell;
    }

    /** Runs the download service as the system runs a started service. */
    static void runDownloadService() {
        // Robolectric records startService calls instead of running them; this takes the oldest
        // recorded intent, which must target the zip download service. If no service was started
        // it is null and the next line throws.
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(DownloadServiceZip.class.getName(), started.getComponent().getClassName());
        // Creates the service with the same intent and calls onStartCommand with flags 0 and start
        // id 1.
        Robolectric.buildService(DownloadServiceZip.class, started).create().startCommand(0, 1);
    }

    /** A theme folder as the server's zip holds it, from the stand-in server's data. */
    static void installTheme(int id) throws Exception {
        // Copies every file from stubs/server/data/themes/<id> into the app's theme folder and
        // overwrites files that exist; if that data folder is absent, listFiles returns null and
        // the loop throws.
        File to = themeFolder(id);
        to.mkdirs();
        for (File f : new File("stubs/server/data/themes/" + id).listFiles()) {
            Files.copy(f.toPath(), new File(to, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    static PreviewThemeFragment preview(OpenActivity activity) {
        // Returns null when no fragment tagged previewFragment is attached, which the tests use to
        // check that the preview has closed.
        return (PreviewThemeFragment) activity.getSupportFragmentManager().findFragmentByTag("previewFragment");
    }

    @Test
    public void downloadFromBrowseAndRecentOpensPreview() throws Exception {
        OpenActivity activity = launchLoaded();
        BrowseThemesFragment browse = page(activity, BrowseThemesFragment.class);
        // Browse positions 0 and 1 are header cells, then mywall, 201, 301, so position 5 is theme
        // 101.
        View cell = clickCell(browse.gridView, 5);
        // The progress bar shows while the download is queued, before the service has run.
        assertEquals(View.VISIBLE, cell.findViewById(R.id.progress_bar).getVisibility());
        runDownloadService();
        // The download finishes off the main thread, so waitFor advances the clock and polls until
        // the preview opens.
        waitFor(() -> preview(activity) != null);
        assertEquals(101, preview(activity).getArguments().getInt("themeId"));
        assertTrue(new File(themeFolder(101), "thumb.jpg").exists());
        assertTrue(new File(themeFolder(101), "2_layer.png").exists());
        // After a good download the cell swaps its progress bar for the delete icon.
        assertEquals(View.VISIBLE, cell.findViewById(R.id.delete_icon).getVisibility());
        assertEquals(View.GONE, cell.findViewById(R.id.progress_bar).getVisibility());

        activity.onBackPressed();
        idle();
        // Tab 1 is the recent list; false skips the page animation.
        activity.viewPager.setCurrentItem(1, false);
        RecentThemesFragment recent = page(activity, RecentThemesFragment.class);
        // The recent list starts with 101 at position 2, so position 3 is theme 102.
        clickCell(recent.gridView, 3);
        runDownloadService();
        // Matching the id makes only the new preview satisfy the wait.
        waitFor(() -> preview(activity) != null && preview(activity).getArguments().getInt("themeId") == 102);
        assertFalse(preview(activity).getArguments().getBoolean("needsReward"));
        assertTrue(new File(themeFolder(102), "1_background.jpg").exists());
    }

    @Test
    public void failedDownloadShowsErrorAndNoPreview() throws Exception {
        OpenActivity activity = launchLoaded();
        BrowseThemesFragment browse = page(activity, BrowseThemesFragment.class);
        // The server stops after both lists have loaded, so only the zip download fails.
        TestSupport.stopServer();
        View cell = clickCell(browse.gridView, 5);
        runDownloadService();
        // The failure toast comes from work off the main thread, so it is polled for.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.theme_download_error), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, cell.findViewById(R.id.progress_bar).getVisibility());
        assertNull(preview(activity));
        // A failed download must leave no folder for the theme.
        assertFalse(themeFolder(101).exists());
    }

    @Test
    public void missingPermissionAsksBeforeDownloading() throws Exception {
        TestSupport.serve("stubs/server/data");
        // Terms are marked read, but neither storage permission is granted.
        prepare(true, false);
        OpenActivity activity = launch().get();
        BrowseThemesFragment browse = page(activity, BrowseThemesFragment.class);
        waitFor(() -> browse.gridView.getVisibility() == View.VISIBLE);
        clickCell(browse.gridView, 5);
        // The tap first shows a rationale dialog; its positive button requests the read
        // permission.
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(android.Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // Request code 1 is the read grant; granting it leads straight to a request for write.
        browse.onRequestPermissionsResult(1, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // With write granted under code 2, the download service is started for 101; the service is
        // not run here.
        browse.onRequestPermissionsResult(2, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(101, shadowOf(app()).getNextStartedService().getIntExtra("themeId", 0));

        // A read denial shows a second dialog whose positive button is labelled Settings.
        browse.onRequestPermissionsResult(1, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog settings = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(settings.isShowing());
        assertEquals("Settings", settings.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void downloadedThemeOpensWithAdsAsRulesSay() throws Exception {
        // With these themes already on disk, taps open the preview with no download, as the next
        // assertions check.
        installTheme(105);
        installTheme(108);
        installTheme(104);
        OpenActivity activity = launchLoaded();
        BrowseThemesFragment browse = page(activity, BrowseThemesFragment.class);
        // Position 9 is theme 105: it opens with no service started and needs no reward.
        clickCell(browse.gridView, 9);
        assertNull(shadowOf(app()).getNextStartedService());
        assertEquals(105, preview(activity).getArguments().getInt("themeId"));
        assertFalse(preview(activity).getArguments().getBoolean("needsReward"));
        activity.onBackPressed();
        waitFor(() -> preview(activity) == null);
        // Going back from a preview removes the theme's folder (the drawing test asserts this for
        // 101), so 105 is copied in again.
        installTheme(105);

        // Position 13 is theme 108; this open shows one interstitial.
        clickCell(browse.gridView, 13);
        waitFor(() -> OpenActivity.interstitialShownCount == 1);
        assertEquals(108, preview(activity).getArguments().getInt("themeId"));
        activity.onBackPressed();
        idle();

        // Position 8 is theme 104, which needs a reward and says so on the wallpaper button.
        clickCell(browse.gridView, 8);
        assertTrue(preview(activity).getArguments().getBoolean("needsReward"));
        assertEquals(activity.getString(R.string.watch_ad_to_set_wallpaper), preview(activity).setWallpaperButton.getText().toString());
        activity.onBackPressed();
        idle();
        installTheme(104);
        activity.viewPager.setCurrentItem(1, false);
        // In the recent list, position 5 is theme 104, which needs a reward here as well.
        clickCell(page(activity, RecentThemesFragment.class).gridView, 5);
        assertEquals(104, preview(activity).getArguments().getInt("themeId"));
        assertTrue(preview(activity).getArguments().getBoolean("needsReward"));
    }

    @Test
    public void previewDrawsThemeWithHintAndReportMail() throws Exception {
        installTheme(101);
        OpenActivity activity = launchLoaded();
        // Registers an activity that resolves a mailto SENDTO intent, so the report mail has
        // somewhere to go.
        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "org.example.mail";
        mailApp.activityInfo.name = "Compose";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(mail, mailApp);

        clickCell(page(activity, BrowseThemesFragment.class).gridView, 5);
        PreviewThemeFragment preview = preview(activity);
        // The hint layout shows on the first preview and, further down, hides without any input.
        assertEquals(View.VISIBLE, preview.introLayout.getVisibility());
        waitFor(() -> preview.progressContainer.getVisibility() == View.GONE);
        // Draws the surface into a 90 by 160 bitmap and reads its centre; ORing with 0xFF000000
        // makes the alpha opaque, so only RGB is compared (0x00FFFFFF becomes Color.WHITE).
        Bitmap drawn = Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888);
        preview.previewSurfaceView.layout(0, 0, 90, 160);
        preview.previewSurfaceView.draw(new Canvas(drawn));
        assertEquals(Color.WHITE, drawn.getPixel(45, 80) | 0xFF000000);
        waitFor(() -> preview.introLayout.getVisibility() == View.GONE);

        // The overflow menu starts the report mail, whose subject ends with the theme id.
        preview.overflowMenu.performClick();
        Intent report = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, report.getAction());
        assertTrue(report.getStringExtra(Intent.EXTRA_SUBJECT).endsWith("101"));
        // A pause and resume must leave the theme's files in place.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        assertTrue(new File(themeFolder(101), "thumb.jpg").exists());

        // Going back from the preview deletes the theme's folder.
        activity.onBackPressed();
        idle();
        assertFalse(themeFolder(101).exists());
        installTheme(101);
        clickCell(page(activity, BrowseThemesFragment.class).gridView, 5);
        // A second preview in the same run no longer shows the hint.
        assertEquals(View.GONE, preview(activity).introLayout.getVisibility());
        // Recreating the activity, as on a configuration change, must not delete the theme's
        // files.
        activity.recreate();
        idle();
        assertTrue(new File(themeFolder(101), "thumb.jpg").exists());
    }

    @Test
    public void setWallpaperStartsLiveWallpaperChangeAndFallsBack() throws Exception {
        installTheme(101);
        OpenActivity activity = launchLoaded();
        BrowseThemesFragment browse = page(activity, BrowseThemesFragment.class);
        clickCell(browse.gridView, 5);
        preview(activity).setWallpaperButton.performClick();
        idle();
        // Setting the wallpaper saves the theme id, starts the live wallpaper change for
        // MyGL2WallpaperService, closes the preview, shows the add button and keeps the files.
        assertEquals(101, PreferenceManager.getDefaultSharedPreferences(app()).getInt("current_theme_id", 0));
        Intent change = shadowOf(app()).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, change.getAction());
        assertEquals(new ComponentName(app(), MyGL2WallpaperService.class),
                change.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        assertNull(preview(activity));
        assertTrue(activity.addThemeButton.isOrWillBeShown());
        assertTrue(new File(themeFolder(101), "thumb.jpg").exists());

        // From here, starting an activity that nothing resolves throws; the change intent has no
        // resolver, so the app falls back to the chooser intent registered below.
        shadowOf(activity.getApplication()).checkActivities(true);
        ResolveInfo chooser = new ResolveInfo();
        chooser.activityInfo = new ActivityInfo();
        chooser.activityInfo.packageName = "android";
        chooser.activityInfo.name = "LiveWallpaperChooser";
        Intent chooserIntent = new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(chooserIntent, chooser);
        clickCell(browse.gridView, 5);
        preview(activity).setWallpaperButton.performClick();
        assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, shadowOf(app()).getNextStartedActivity().getAction());
        // The chooser path also shows a toast telling the user what to pick.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Choose 3D Parallax Background"));

        // With the chooser removed too, neither intent resolves, and the last fallback is a toast
        // pointing to system settings.
        shadowOf(activity.getPackageManager()).removeResolveInfosForIntent(chooserIntent, "android");
        clickCell(browse.gridView, 5);
        preview(activity).setWallpaperButton.performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Please go to your system settings"));
    }

    @Test
    public void rewardThemeAppliesOnlyAfterReward() throws Exception {
        installTheme(104);
        OpenActivity activity = launchLoaded();
        // Position 8 is theme 104, which needs a reward; after the click and idling, the theme is
        // already saved and the change started.
        clickCell(page(activity, BrowseThemesFragment.class).gridView, 8);
        preview(activity).setWallpaperButton.performClick();
        idle();
        assertEquals(104, PreferenceManager.getDefaultSharedPreferences(app()).getInt("current_theme_id", 0));
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, shadowOf(app()).getNextStartedActivity().getAction());

        // Clears the saved id; a later closed-ad callback with no new click must neither save the
        // theme again nor start an activity.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putInt("current_theme_id", 0).commit();
        activity.onRewardedVideoAdClosed();
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(app()).getInt("current_theme_id", 0));
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void vipThemeOnlyOffersUnlockWhichGoesBack() throws Exception {
        installTheme(201);
        OpenActivity activity = launchLoaded();
        // Position 3 is theme 201; its preview offers only the unlock button, and tapping it
        // closes the preview.
        clickCell(page(activity, BrowseThemesFragment.class).gridView, 3);
        PreviewThemeFragment preview = preview(activity);
        assertEquals(View.VISIBLE, preview.unlockVipButton.getVisibility());
        assertEquals(View.GONE, preview.setWallpaperButton.getVisibility());
        preview.unlockVipButton.performClick();
        idle();
        assertNull(preview(activity));
    }

    @Test
    public void liveWallpaperDrawsCurrentThemeAndCountsIt() throws Exception {
        installTheme(103);
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putInt("current_theme_id", 103).putInt("SET_THEMES_COUNT", 9).commit();
        MyGL2WallpaperService service = Robolectric.buildService(MyGL2WallpaperService.class).create().get();
        final Bitmap screen = Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888);
        // onSurfaceCreated draws through BitmapHolder straight into the bitmap, so the pixel can
        // be read right after.
        service.onCreateEngine().onSurfaceCreated(new BitmapHolder(screen));
        assertEquals(Color.WHITE, screen.getPixel(45, 70) | 0xFF000000);
        assertEquals(10, PreferenceManager.getDefaultSharedPreferences(app()).getInt("SET_THEMES_COUNT", 0));

        // With the count now 10, a fresh launch shows an alert dialog.
        TestSupport.serve("stubs/server/data");
        prepare(true, true);
        launch();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void twoBannerOpensWithinTenSecondsHideTheBanner() throws Exception {
        prepare(true, true);
        OpenActivity activity = launch().get();
        // The first banner tap leaves the banner shown; a second tap with no time passed hides the
        // banner and its container.
        activity.bannerAd.performClick();
        assertEquals(View.VISIBLE, activity.bannerAd.getVisibility());
        activity.bannerAd.performClick();
        assertEquals(View.GONE, activity.bannerAd.getVisibility());
        assertEquals(View.GONE, activity.adViewContainer.getVisibility());
    }

    /** The wallpaper's surface, drawn into a bitmap. */
    static class BitmapHolder implements SurfaceHolder {
        /**
         * Every canvas the engine locks draws into this bitmap.
         */
        private final Bitmap bitmap;

        BitmapHolder(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public Canvas lockCanvas() {
            // Each lock returns a new Canvas over the same bitmap; because unlockCanvasAndPost
            // does nothing, whatever was drawn stays in the bitmap.
            return new Canvas(bitmap);
        }

        public Canvas lockCanvas(Rect dirty) {
            return lockCanvas();
        }

        public void unlockCanvasAndPost(Canvas canvas) {
        }

        public void addCallback(Callback callback) {
        }

        public void removeCallback(Callback callback) {
        }

        public boolean isCreating() {
            return false;
        }

        public void setType(int type) {
        }

        public void setFixedSize(int width, int height) {
        }

        public void setSizeFromLayout() {
        }

        public void setFormat(int format) {
        }

        public void setKeepScreenOn(boolean screenOn) {
        }

        public Rect getSurfaceFrame() {
            // The frame matches the bitmap, 90 by 160 in the wallpaper test, so the engine sizes
            // its drawing to it.
            return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }

        public Surface getSurface() {
            // There is no real Surface behind this holder, so null is returned.
            return null;
        }
    }
}
