/*
 * Robolectric tests for how OpenActivity starts: toolbar, tabs, ad banner and add-button layout,
 * the terms gate on first launch, the app_to_open store redirect, sharing, back-button dialogs,
 * remote-config defaults and the settings tab. Tests call TestSupport.prepare before launching.
 * They read results from the started-intent queue, the latest dialog or shared preferences.
 */
package com.altator.creator;

import static com.altator.creator.TestSupport.app;
import static com.altator.creator.TestSupport.idle;
import static com.altator.creator.TestSupport.launch;
import static com.altator.creator.TestSupport.prepare;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startShowsToolbarTabsBannerAndAddButton() throws Exception {
        // With the first argument true, launch starts no other activity, as the assertNull below
        // shows; firstLaunchShowsTermsUntilAccepted passes false to get the terms screen instead.
        prepare(true, true);
        OpenActivity activity = launch().get();
        assertEquals(View.VISIBLE, activity.toolbarTitle.getVisibility());
        // Masking with DISPLAY_SHOW_TITLE must give 0, so the action bar's own title is off while
        // the toolbarTitle view is visible.
        assertEquals(0, activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_SHOW_TITLE);
        assertEquals(View.VISIBLE, activity.shareIcon.getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());

        TabLayout tabs = activity.findViewById(R.id.sliding_tabs);
        assertEquals(4, tabs.getTabCount());
        int white = ContextCompat.getColor(activity, R.color.white);
        int tinted = ContextCompat.getColor(activity, R.color.transparent_white);
        // Only the first, selected tab's icon is tinted solid white; tabs 1 to 3 use
        // transparent_white, both with SRC_IN.
        assertEquals(new PorterDuffColorFilter(white, PorterDuff.Mode.SRC_IN), tabs.getTabAt(0).getIcon().getColorFilter());
        for (int i = 1; i < 4; i++) {
            assertEquals(new PorterDuffColorFilter(tinted, PorterDuff.Mode.SRC_IN), tabs.getTabAt(i).getIcon().getColorFilter());
        }

        assertEquals(activity.dpToPx(activity.getBannerHeightDp()), activity.adViewContainer.getLayoutParams().height);
        FrameLayout adView = activity.findViewById(R.id.adView);
        assertTrue(adView.getChildAt(0) instanceof AdView);
        // The AdView inside the banner container must hold at least one child view.
        assertTrue(((AdView) adView.getChildAt(0)).getChildCount() > 0);

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) activity.addThemeButton.getLayoutParams();
        // The expected margin is recomputed from the screen height in dp: over 720 dp picks 90,
        // over 400 picks 50, else 32, then 26 dp is added. For example, 800 px at density 2 is 400
        // dp, which is not over 400, so 32 + 26 = 58 dp = 116 px.
        float screenDp = activity.getResources().getDisplayMetrics().heightPixels / activity.getResources().getDisplayMetrics().density;
        int adDp = screenDp > 720 ? 90 : screenDp > 400 ? 50 : 32;
        assertEquals((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, adDp + 26, activity.getResources().getDisplayMetrics()), params.bottomMargin);
    }

    @Test
    public void firstLaunchShowsTermsUntilAccepted() throws Exception {
        prepare(false, true);
        OpenActivity activity = launch().get();
        // With terms unread, the first launch starts TermsActivity.
        Intent terms = shadowOf(activity).getNextStartedActivity();
        assertEquals(TermsActivity.class.getName(), terms.getComponent().getClassName());

        TermsActivity termsActivity = Robolectric.buildActivity(TermsActivity.class, terms).setup().get();
        assertTrue(((TextView) termsActivity.findViewById(R.id.terms_text)).getText().length() > 0);
        // Accepting stores key_terms_read and finishes the terms screen, and the next launch then
        // starts nothing.
        termsActivity.findViewById(R.id.accept_button).performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app()).getBoolean("key_terms_read", false));
        assertTrue(termsActivity.isFinishing());

        OpenActivity again = launch().get();
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void appToOpenStartsStorePage() throws Exception {
        prepare(true, true);
        // An app_to_open extra makes OpenActivity open the store details page of that package with
        // ACTION_VIEW.
        Intent intent = new Intent(app(), OpenActivity.class).putExtra("app_to_open", "org.example.other");
        OpenActivity activity = Robolectric.buildActivity(OpenActivity.class, intent).setup().get();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=org.example.other", store.getDataString());
    }

    @Test
    public void shareIconStartsChooser() throws Exception {
        prepare(true, true);
        OpenActivity activity = launch().get();
        activity.shareIcon.performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps an ACTION_SEND intent whose text contains the app's own package name.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("com.altator.creator"));
    }

    @Test
    public void backAtRootShowsRateDialogThenExitConfirmation() throws Exception {
        prepare(true, true);
        OpenActivity activity = launch().get();
        // With showedRateDialog unset, pressing back at the root shows the rate dialog first.
        activity.onBackPressed();
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(rate.isShowing());
        // Declining still finishes the activity but leaves showedRateDialog false, so the next
        // launch asks again.
        rate.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // idle lets work posted to the main thread run before the checks.
        idle();
        assertTrue(activity.isFinishing());
        assertFalse(activity.preferences.getBoolean("showedRateDialog", false));

        activity = launch().get();
        activity.onBackPressed();
        // Accepting sets showedRateDialog, so from the third launch on, back goes straight to the
        // exit question.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
        assertTrue(activity.preferences.getBoolean("showedRateDialog", false));

        activity = launch().get();
        activity.onBackPressed();
        // The exit question is an AndroidX AlertDialog, so it is fetched through ShadowDialog
        // rather than ShadowAlertDialog, which tracks framework dialogs.
        androidx.appcompat.app.AlertDialog exit = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you really want to exit the app?",
                ((TextView) exit.findViewById(android.R.id.message)).getText().toString());
        // Saying no keeps the app open; a second back brings the question again, and yes finishes.
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backWithFragmentOpenClosesIt() throws Exception {
        prepare(true, true);
        OpenActivity activity = launch().get();
        // Opening the create-theme fragment adds one back-stack entry and hides the add button.
        activity.showCreateThemeFragment(null);
        idle();
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertFalse(activity.addThemeButton.isOrWillBeShown());
        // Back pops that entry and shows the button again instead of leaving the app.
        activity.onBackPressed();
        idle();
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(activity.addThemeButton.isOrWillBeShown());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void remoteConfigDefaultsReachAdsAndFlags() throws Exception {
        // Both flags are set true first, so finding them false after launch shows that the
        // remote-config defaults were applied over them.
        OpenActivity.uploadEnabled = true;
        OpenActivity.fullPreviewEnabled = true;
        prepare(true, true);
        OpenActivity activity = launch().get();
        assertEquals("ca-app-pub-0000000000000000/1000000001", field(activity, "bannerAdUnitId"));
        assertEquals("ca-app-pub-0000000000000000/1000000002", field(activity, "interstitialAdUnitId"));
        assertEquals("ca-app-pub-0000000000000000/1000000003", field(activity, "rewardedAdUnitId"));
        // The interstitial and rewarded ads must both report loaded by the end of setup.
        assertTrue(((com.google.android.gms.ads.InterstitialAd) field(activity, "interstitialAd")).isLoaded());
        assertTrue(((com.google.android.gms.ads.reward.RewardedVideoAd) field(activity, "rewardedVideoAd")).isLoaded());
        assertFalse(OpenActivity.subsPreviewEnabled);
        assertFalse(OpenActivity.uploadEnabled);
        assertFalse(OpenActivity.fullPreviewEnabled);
    }

    /**
     * getDeclaredField looks only at the runtime class's own fields, so each name must be declared
     * in OpenActivity itself, not inherited.
     */
    private static Object field(Object target, String name) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    @Test
    public void settingsTabListsTermsUnderColouredHeading() throws Exception {
        prepare(true, true);
        OpenActivity activity = launch().get();
        // Page 3 of the pager holds the settings fragment, ExtraTabFragment.
        activity.viewPager.setCurrentItem(3, false);
        idle();
        ExtraTabFragment settings = (ExtraTabFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ExtraTabFragment).findFirst().get();
        RecyclerView list = settings.getListView();
        // The list is measured and laid out by hand at 1000 by 1000 px so that the RecyclerView
        // binds child rows that can be read and clicked.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 1000);
        assertTrue(settings.getPreferenceScreen().getPreference(0) instanceof MyPreferenceCategory);
        // Row 0 is the category heading, and its title must take the toolbar colour.
        TextView heading = list.getChildAt(0).findViewById(android.R.id.title);
        assertEquals(ContextCompat.getColor(activity, R.color.color_toolbar), heading.getCurrentTextColor());

        Preference terms = settings.findPreference("key_terms");
        // Row 1 is the terms preference, and clicking it starts TermsActivity.
        list.getChildAt(1).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(TermsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(terms.getTitle(), app().getString(R.string.settings_terms));
    }
}
