/*
 * Robolectric tests of OpenActivity's browse and recent tabs: theme order, time-ago labels, scroll
 * buttons, and the views shown when the server is down, answers with an error or lists no themes.
 * launchLoaded and page are shared with PreviewFlowTest. folders reads adapter items from past the
 * grid's two leading header positions. The server is stopped after each test because it is static.
 */
package com.altator.creator;

import static com.altator.creator.TestSupport.idle;
import static com.altator.creator.TestSupport.launch;
import static com.altator.creator.TestSupport.prepare;
import static com.altator.creator.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

@RunWith(RobolectricTestRunner.class)
public class ThemeTabsTest {
    /**
     * Gives each test fresh data folders for the error and empty-list servers, removed once the
     * test ends.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @After
    public void stop() {
        TestSupport.stopServer();
    }

    /**
     * Returns the first attached fragment of the type, and fails the test with an AssertionError
     * if none is attached.
     */
    static <T extends Fragment> T page(OpenActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type);
    }

    /**
     * The adapter count includes two header positions, so this reads count minus 2 items from
     * position 2 on; a count of 14 gives 12 names.
     */
    static List<String> folders(GridViewWithHeaderAndFooter grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount() - 2; i++) {
            names.add(((SearchResult) grid.getItemAtPosition(i + 2)).getFolderName());
        }
        return names;
    }

    /**
     * Serves stubs/server/data, marks terms read with storage granted, and returns once both grids
     * are visible, meaning both lists have loaded.
     */
    static OpenActivity launchLoaded() throws Exception {
        TestSupport.serve("stubs/server/data");
        prepare(true, true);
        OpenActivity activity = launch().get();
        waitFor(() -> page(activity, BrowseThemesFragment.class).gridView.getVisibility() == View.VISIBLE
                && page(activity, RecentThemesFragment.class).gridView.getVisibility() == View.VISIBLE);
        return activity;
    }

    @Test
    public void browseTabShowsSortedThemesWithProFourDInserted() throws Exception {
        OpenActivity activity = launchLoaded();
        BrowseThemesFragment browse = page(activity, BrowseThemesFragment.class);
        assertEquals(View.GONE, browse.progressContainer.getVisibility());
        assertEquals(View.GONE, browse.errorContainer.getVisibility());
        // Position 2, the first item after the headers, is the my-wallpaper entry.
        assertTrue(((SearchResult) browse.gridView.getItemAtPosition(2)).isMyWallpaper());
        assertEquals(Arrays.asList("mywall", "201", "301", "101", "102", "103", "104", "105", "106", "401", "107", "108"),
                folders(browse.gridView));
        // Images load off the main thread, so this polls until the first theme cell, child 3, has
        // a drawable.
        waitFor(() -> {
            View cell = browse.gridView.getChildAt(3);
            return cell != null && ((ImageView) cell.findViewById(R.id.grid_image)).getDrawable() != null;
        });
    }

    @Test
    public void recentTabShowsNewestFirstWithTimeAgoAndScrollButtons() throws Exception {
        OpenActivity activity = launchLoaded();
        RecentThemesFragment recent = page(activity, RecentThemesFragment.class);
        activity.viewPager.setCurrentItem(1, false);
        idle();
        assertEquals(Arrays.asList("101", "102", "103", "104", "105", "106", "107", "108", "201", "301", "401", "402"),
                folders(recent.gridView));
        // At the top of the list, children 0 and 1 are headers, so child 2 is the first theme
        // cell.
        View first = recent.gridView.getChildAt(2);
        TextView label = first.findViewById(R.id.timeText);
        // The label must equal the formatter's output for that item's time.
        assertEquals(TimeFormatter.formatTimeAgo(((SearchResult) recent.gridView.getItemAtPosition(2)).getTimeAgo()), label.getText().toString());
        assertTrue(label.getText().toString().endsWith(" ago"));
        assertEquals(View.VISIBLE, first.findViewById(R.id.imageTime).getVisibility());

        // The scroll-to-top button stays hidden at the top; selecting 10 moves the first visible
        // position past 4, which shows it, and clicking it returns to position 0.
        assertFalse(recent.scrollToTopFab.isOrWillBeShown());
        recent.gridView.setSelection(10);
        idle();
        assertTrue(recent.gridView.getFirstVisiblePosition() > 4);
        assertTrue(recent.scrollToTopFab.isOrWillBeShown());
        recent.scrollToTopFab.performClick();
        idle();
        assertEquals(0, recent.gridView.getFirstVisiblePosition());

        // Reads AbsListView's private scroll listener by reflection so scroll states can be sent
        // directly: touch scrolling hides the add button and going idle shows it again.
        Field field = AbsListView.class.getDeclaredField("mOnScrollListener");
        field.setAccessible(true);
        AbsListView.OnScrollListener listener = (AbsListView.OnScrollListener) field.get(recent.gridView);
        listener.onScrollStateChanged(recent.gridView, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        assertFalse(activity.addThemeButton.isOrWillBeShown());
        listener.onScrollStateChanged(recent.gridView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertTrue(activity.addThemeButton.isOrWillBeShown());
    }

    /**
     * The caller sets up the server first; both tabs must show their error views, with the grids
     * and the browse spinner gone.
     */
    private void assertBothTabsShowError() throws Exception {
        prepare(true, true);
        OpenActivity activity = launch().get();
        BrowseThemesFragment browse = page(activity, BrowseThemesFragment.class);
        RecentThemesFragment recent = page(activity, RecentThemesFragment.class);
        waitFor(() -> browse.errorContainer.getVisibility() == View.VISIBLE && recent.errorContainer.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, browse.gridView.getVisibility());
        assertEquals(View.GONE, recent.gridView.getVisibility());
        assertEquals(View.GONE, browse.progressContainer.getVisibility());
    }

    @Test
    public void serverDownShowsErrorViews() throws Exception {
        TestSupport.stopServer();
        assertBothTabsShowError();
    }

    @Test
    public void serverErrorShowsErrorViews() throws Exception {
        // Serves an empty folder that has no themes subfolder; the tabs must show the same error
        // views as when there is no server.
        TestSupport.serve(temp.newFolder("no-themes").getPath());
        assertBothTabsShowError();
    }

    @Test
    public void emptyListAsksForUpdateAndExitFinishes() throws Exception {
        java.io.File data = temp.newFolder("empty");
        // An empty themes folder gives an empty list, which leads to the update prompt below.
        new java.io.File(data, "themes").mkdirs();
        TestSupport.serve(data.getPath());
        prepare(true, true);
        OpenActivity activity = launch().get();
        // Waits until two dialogs have been shown; the latest carries the force-update message,
        // and its negative button finishes the activity.
        waitFor(() -> ShadowDialog.getShownDialogs().size() == 2);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.force_update), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }
}
