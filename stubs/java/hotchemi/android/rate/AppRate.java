/*
 * Stand-in for the AppRate library (hotchemi.android.rate, not served). It keeps the install
 * date, the launch count, the remind date and the "never again" answer in preferences; monitor()
 * counts a launch. showRateDialogIfMeetsConditions shows the rate dialog when debug is on or every
 * condition set through it is met; showRateDialog shows it at once. Rate now opens the store page,
 * Later moves the remind date, No thanks stops it for good; each passes its button to the
 * listener.
 */
package hotchemi.android.rate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Judges the dialog by launch count, days since the first monitor() call and days since the last
 * "Remind me later", with English labels fixed in code where the library reads string resources.
 */
public class AppRate {
    private static final String PREFS = "app_rate_prefs";
    private static final String INSTALL_DATE = "install_date";
    private static final String LAUNCH_TIMES = "launch_times";
    private static final String REMIND_DATE = "remind_date";
    private static final String SHOW_AGAIN = "show_again";
    private static final long DAY = 24L * 60 * 60 * 1000;
    private static AppRate instance;

    private final Context context;
    private String title = "Rate this app";
    private String message = "If you enjoy using this app, would you mind taking a moment to rate it?";
    private int installDays = 10;
    private int launchTimes = 10;
    private int remindInterval = 1;
    private boolean showLaterButton = true;
    private boolean debug;
    private OnClickButtonListener listener;

    private AppRate(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AppRate with(Context context) {
        // A different application context replaces the held instance, and with it every setting
        // made so far; the library's with() keeps the first instance it builds.
        if (instance == null || instance.context != context.getApplicationContext()) instance = new AppRate(context);
        return instance;
    }

    public AppRate setTitle(String title) {
        this.title = title;
        return this;
    }

    public AppRate setMessage(String message) {
        this.message = message;
        return this;
    }

    public AppRate setInstallDays(int installDays) {
        this.installDays = installDays;
        return this;
    }

    public AppRate setLaunchTimes(int launchTimes) {
        this.launchTimes = launchTimes;
        return this;
    }

    public AppRate setRemindInterval(int remindInterval) {
        this.remindInterval = remindInterval;
        return this;
    }

    public AppRate setShowLaterButton(boolean showLaterButton) {
        this.showLaterButton = showLaterButton;
        return this;
    }

    public AppRate setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public AppRate setOnClickButtonListener(OnClickButtonListener listener) {
        this.listener = listener;
        return this;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Records the install date on the first call and counts one launch on each. */
    public void monitor() {
        SharedPreferences prefs = prefs();
        SharedPreferences.Editor editor = prefs.edit();
        if (!prefs.contains(INSTALL_DATE)) editor.putLong(INSTALL_DATE, System.currentTimeMillis());
        editor.putInt(LAUNCH_TIMES, prefs.getInt(LAUNCH_TIMES, 0) + 1).apply();
    }

    public boolean shouldShowRateDialog() {
        SharedPreferences prefs = prefs();
        long now = System.currentTimeMillis();
        return prefs.getBoolean(SHOW_AGAIN, true)
                && prefs.getInt(LAUNCH_TIMES, 0) >= launchTimes
                && now - prefs.getLong(INSTALL_DATE, now) >= installDays * DAY
                && now - prefs.getLong(REMIND_DATE, 0) >= remindInterval * DAY;
    }

    public static boolean showRateDialogIfMeetsConditions(Activity activity) {
        AppRate rate = with(activity);
        boolean show = rate.debug || rate.shouldShowRateDialog();
        if (show) rate.showRateDialog(activity);
        return show;
    }

    public void showRateDialog(final Activity activity) {
        if (activity.isFinishing()) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Rate now", (dialog, which) -> {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + activity.getPackageName())));
                    prefs().edit().putBoolean(SHOW_AGAIN, false).apply();
                    clicked(which);
                })
                .setNegativeButton("No, thanks", (dialog, which) -> {
                    prefs().edit().putBoolean(SHOW_AGAIN, false).apply();
                    clicked(which);
                });
        if (showLaterButton) {
            builder.setNeutralButton("Remind me later", (dialog, which) -> {
                prefs().edit().putLong(REMIND_DATE, System.currentTimeMillis()).apply();
                clicked(which);
            });
        }
        builder.show();
    }

    private void clicked(int which) {
        if (listener != null) listener.onClickButton(which);
    }
}
