/*
 * Robolectric tests for the My Downloads tab and the theme creator. They cover listing themes kept
 * on disk and newly downloaded ones, opening and deleting them from the list or the Browse grid,
 * building a theme from template tiles, and editing one in place. Themes are placed on disk with
 * installTheme plus a name.txt. The Downloads page is laid out by hand so its rows exist, and
 * library picks are passed back to OpenActivity as activity results.
 */
package com.altator.creator;

import static com.altator.creator.PreviewFlowTest.clickCell;
import static com.altator.creator.PreviewFlowTest.installTheme;
import static com.altator.creator.PreviewFlowTest.preview;
import static com.altator.creator.PreviewFlowTest.runDownloadService;
import static com.altator.creator.TestSupport.app;
import static com.altator.creator.TestSupport.idle;
import static com.altator.creator.TestSupport.themeFolder;
import static com.altator.creator.TestSupport.waitFor;
import static com.altator.creator.ThemeTabsTest.launchLoaded;
import static com.altator.creator.ThemeTabsTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DownloadsCreatorTest {
    @After
    public void stop() {
        TestSupport.stopServer();
    }

    /**
     * Writes name.txt next to the installed files, and the Downloads row shows its text as the
     * theme name.
     */
    static void installNamed(int id, String name) throws Exception {
        installTheme(id);
        Files.write(new File(themeFolder(id), "name.txt").toPath(), name.getBytes());
    }

    static RecyclerView downloads(OpenActivity activity) {
        // Page 2 of the pager is the downloads fragment, whose root view is the RecyclerView.
        activity.viewPager.setCurrentItem(2, false);
        idle();
        RecyclerView list = (RecyclerView) page(activity, DownloadedThemesFragment.class).getView();
        // Measuring and laying out at 720 by 1200 px makes the RecyclerView bind rows, so
        // getChildAt can reach them.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1200);
        return list;
    }

    /**
     * Presses yes or no on the latest framework AlertDialog, then runs the work that was posted.
     */
    static void answer(boolean yes) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(yes ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
    }

    @Test
    public void myDownloadsListsKeptAndNewlyDownloadedThemes() throws Exception {
        installNamed(103, "Red Planet");
        OpenActivity activity = launchLoaded();
        RecyclerView list = downloads(activity);
        // Only the theme installed before launch is listed, with the name from its name.txt.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Red Planet", ((TextView) list.getChildAt(0).findViewById(R.id.themeNameText)).getText().toString());
        waitFor(() -> ((ImageView) list.getChildAt(0).findViewById(R.id.image)).getDrawable() != null);

        activity.viewPager.setCurrentItem(0, false);
        // Clicking Browse cell 5 and running the download service adds a second row once the
        // preview is up.
        clickCell(page(activity, BrowseThemesFragment.class).gridView, 5);
        runDownloadService();
        waitFor(() -> preview(activity) != null);
        assertEquals(2, downloads(activity).getAdapter().getItemCount());
    }

    @Test
    public void openAndDeleteFromMyDownloads() throws Exception {
        installNamed(101, "Blue Moon");
        OpenActivity activity = launchLoaded();
        RecyclerView list = downloads(activity);
        list.getChildAt(0).findViewById(R.id.downloaded_themes_item_layout).performClick();
        idle();
        // A theme opened from the downloads list gets isFromMyDownloads true in the preview
        // arguments, and backing out leaves its files in place.
        assertTrue(preview(activity).getArguments().getBoolean("isFromMyDownloads"));
        activity.onBackPressed();
        idle();
        assertTrue(new File(themeFolder(101), "thumb.jpg").exists());

        list.getChildAt(0).findViewById(R.id.image_trash).performClick();
        // Saying no to the trash prompt keeps the folder. Saying yes drops the row at once, but
        // the folder goes later, hence the waitFor.
        answer(false);
        assertTrue(themeFolder(101).exists());
        list.getChildAt(0).findViewById(R.id.image_trash).performClick();
        answer(true);
        assertEquals(0, list.getAdapter().getItemCount());
        waitFor(() -> !themeFolder(101).exists());
        // The deletion sets key_delete_needs_reload, after which the Browse cell at position 5,
        // which tracks theme 101 in these tests, stops reporting downloaded.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app()).getBoolean("key_delete_needs_reload", false));

        activity.viewPager.setCurrentItem(0, false);
        GridViewWithHeaderAndFooter grid = page(activity, BrowseThemesFragment.class).gridView;
        waitFor(() -> !((SearchResult) grid.getItemAtPosition(5)).isDownloaded());
    }

    @Test
    public void deleteFromGridUpdatesCellAndMyDownloads() throws Exception {
        installNamed(101, "Blue Moon");
        OpenActivity activity = launchLoaded();
        assertEquals(1, downloads(activity).getAdapter().getItemCount());
        activity.viewPager.setCurrentItem(0, false);
        GridViewWithHeaderAndFooter grid = page(activity, BrowseThemesFragment.class).gridView;
        // setSelection scrolls cell 5 into view; grid children are indexed from the first visible
        // position, so that position is subtracted.
        grid.setSelection(5);
        idle();
        View deleteIcon = grid.getChildAt(5 - grid.getFirstVisiblePosition()).findViewById(R.id.delete_icon);
        // An installed theme's cell shows the delete icon. After a confirmed delete the icon is
        // gone, and the downloads list is empty too.
        assertEquals(View.VISIBLE, deleteIcon.getVisibility());
        deleteIcon.performClick();
        answer(true);
        waitFor(() -> !themeFolder(101).exists());
        assertEquals(View.GONE, grid.getChildAt(5 - grid.getFirstVisiblePosition()).findViewById(R.id.delete_icon).getVisibility());
        assertEquals(0, ((RecyclerView) page(activity, DownloadedThemesFragment.class).getView()).getAdapter().getItemCount());
    }

    /** Picks a template tile in the library that the creator's slot opened, and hands back its result. */
    static void pick(OpenActivity activity, int pickButton, int category, int tile) throws Exception {
        activity.findViewById(pickButton).performClick();
        idle();
        // The slot starts the library for a result, and isLayerSelection carries the category: 0
        // for background, 1 for layer, 2 for top in the calls below.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(category, request.getIntExtra("isLayerSelection", -1));
        BrowseLibraryActivity library = Robolectric.buildActivity(BrowseLibraryActivity.class, request).setup().visible().get();
        // The library offers 150 tiles in each category used here.
        assertEquals(150, library.gridView.getAdapter().getCount());
        // Tile 0 is not waited on; picking it empties the slot, as the last top pick shows.
        if (tile > 0) {
            waitFor(() -> ((ImageView) library.gridView.getChildAt(tile).findViewById(R.id.grid_image)).getDrawable() != null);
        }
        library.gridView.performItemClick(library.gridView.getChildAt(tile), tile, tile);
        // Robolectric does not route results between separately built activities, so the library's
        // result code and intent are fed to OpenActivity by hand.
        shadowOf(activity).receiveResult(request, shadowOf(library).getResultCode(), shadowOf(library).getResultIntent());
        idle();
    }

    @Test
    public void createAThemeFromTemplates() throws Exception {
        OpenActivity activity = launchLoaded();
        // Browse cell 2 also opens the creator fragment, and back closes it before the add button
        // opens it again.
        clickCell(page(activity, BrowseThemesFragment.class).gridView, 2);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("createThemeFragment"));
        activity.onBackPressed();
        idle();
        activity.addThemeButton.performClick();
        idle();
        ImageView background = activity.findViewById(R.id.slot_background);
        pick(activity, R.id.pick_background, 0, 2);
        waitFor(() -> background.getDrawable() != null);
        pick(activity, R.id.pick_layer, 1, 1);
        pick(activity, R.id.pick_top, 2, 3);
        ImageView top = activity.findViewById(R.id.slot_top);
        waitFor(() -> top.getDrawable() != null);
        // Picking tile 0 for the top slot clears the image picked before.
        pick(activity, R.id.pick_top, 2, 0);
        assertEquals(null, top.getDrawable());
        ((EditText) activity.findViewById(R.id.theme_name_input)).setText("Mine");
        activity.findViewById(R.id.save_theme).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("createThemeFragment") == null);
        assertTrue(activity.addThemeButton.isOrWillBeShown());

        RecyclerView list = downloads(activity);
        assertEquals(1, list.getAdapter().getItemCount());
        // The new theme's id is the name of the only folder under parallax in the external files
        // directory.
        File folder = themeFolder(Integer.parseInt(new File(activity.getExternalFilesDir(null), "parallax").list()[0]));
        // The background is saved as layer1.jpg and the layer as layer2.png; there is no
        // layer3.png because the top slot was cleared.
        assertTrue(new File(folder, "layer1.jpg").exists());
        assertTrue(new File(folder, "layer2.png").exists());
        assertFalse(new File(folder, "layer3.png").exists());
        assertTrue(new File(folder, "thumb.jpg").exists());
        assertEquals("Mine", ((TextView) list.getChildAt(0).findViewById(R.id.themeNameText)).getText().toString());
        list.getChildAt(0).findViewById(R.id.downloaded_themes_item_layout).performClick();
        idle();
        // Opening the new row previews the theme under its folder id.
        assertEquals(Integer.parseInt(folder.getName()), preview(activity).getArguments().getInt("themeId"));
    }

    @Test
    public void editRewritesTheSameFolder() throws Exception {
        installNamed(106, "Teal Lagoon");
        OpenActivity activity = launchLoaded();
        downloads(activity).getChildAt(0).findViewById(R.id.edit_image).performClick();
        idle();
        // Edit opens the creator prefilled with the name from name.txt.
        assertEquals("Teal Lagoon", ((EditText) activity.findViewById(R.id.theme_name_input)).getText().toString());
        pick(activity, R.id.pick_top, 2, 2);
        activity.findViewById(R.id.save_theme).performClick();
        // The save must write layer3.png into the existing folder and close the creator.
        // Afterwards there is still only one folder under parallax, and 1_background.jpg is still
        // there.
        waitFor(() -> new File(themeFolder(106), "layer3.png").exists()
                && activity.getSupportFragmentManager().findFragmentByTag("createThemeFragment") == null);
        assertEquals(1, new File(activity.getExternalFilesDir(null), "parallax").list().length);
        assertTrue(new File(themeFolder(106), "1_background.jpg").exists());
    }
}
