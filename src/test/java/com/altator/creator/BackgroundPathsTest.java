/*
 * Robolectric tests for work done outside the visible screens: push messages handled by
 * MyFirebaseMessagingService, the launch intent that a notification tap carries, and the alarm for
 * FbConversionBroadcastReceiver that the first Browse load schedules. Tests that load pictures or
 * lists serve stub files through TestSupport. The server is stopped after each test.
 */
package com.altator.creator;

import static com.altator.creator.TestSupport.app;
import static com.altator.creator.TestSupport.launch;
import static com.altator.creator.TestSupport.prepare;
import static com.altator.creator.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;

import androidx.preference.PreferenceManager;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

/**
 * Native graphics mode makes Robolectric decode real bitmaps, which the notification picture
 * checks depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackgroundPathsTest {
    @After
    public void stop() {
        TestSupport.stopServer();
    }

    /**
     * Builds a RemoteMessage from a bundle. "gcm.n.e" set to "1" with "gcm.n.body" makes a message
     * with a notification part. The key/value pairs in data are added afterwards, so passing
     * "gcm.n.e", "0" overrides that marker. A fresh service handles the message, and the
     * notification under id 0 is read back.
     */
    private static Notification push(String... data) {
        Bundle bundle = new Bundle();
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.n.body", "New themes are in");
        // data must hold an even number of strings, read as key, value pairs.
        for (int i = 0; i < data.length; i += 2) bundle.putString(data[i], data[i + 1]);
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(bundle));
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(0);
    }

    @Test
    public void pushPostsNotificationWithOptionalPicture() throws Exception {
        // The stub data is served so that the image URLs below can be fetched.
        TestSupport.serve("stubs/server/data");
        Notification plain = push();
        assertEquals("New themes are in", plain.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(app().getString(R.string.channel_name), manager.getNotificationChannel(plain.getChannelId()).getName().toString());
        assertEquals(R.drawable.ic_notification, plain.getSmallIcon().getResId());
        assertNull(plain.extras.get(Notification.EXTRA_PICTURE));

        // A reachable image becomes the big picture; the 999 thumb does not load, and that
        // notification falls back to text only.
        Notification picture = push("image", "https://theme-server.example/3dcreator/thumbs/101.jpg");
        assertNotNull(picture.extras.get(Notification.EXTRA_PICTURE));
        Notification broken = push("image", "https://theme-server.example/3dcreator/thumbs/999.jpg");
        assertEquals("New themes are in", broken.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNull(broken.extras.get(Notification.EXTRA_PICTURE));
        // With the notification part turned off, the notification has no text, yet the image is
        // still shown as a picture.
        Notification dataOnly = push("gcm.n.e", "0", "image", "https://theme-server.example/3dcreator/thumbs/101.jpg");
        assertNull(dataOnly.extras.getCharSequence(Notification.EXTRA_TEXT));
        assertNotNull(dataOnly.extras.get(Notification.EXTRA_PICTURE));
    }

    @Test
    public void tappingNotificationOpensStorePageOfAppToOpen() throws Exception {
        // Two pushes are posted, and the tap intent must carry the later package, not the first,
        // to the store page.
        push("app_to_open", "org.example.first");
        Notification notification = push("app_to_open", "org.example.other");
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(OpenActivity.class.getName(), tap.getComponent().getClassName());
        prepare(true, true);
        // Launching OpenActivity with the tap intent opens that package's store page, as it does
        // in AppStartTest.
        OpenActivity activity = Robolectric.buildActivity(OpenActivity.class, tap).setup().get();
        assertEquals("https://play.google.com/store/apps/details?id=org.example.other",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void firstBrowseLoadSetsOneConversionAlarm() throws Exception {
        TestSupport.serve("stubs/server/data");
        prepare(true, true);
        AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        // Taking the clock before launch gives a lower bound for the trigger time, since the alarm
        // is set during launch.
        long before = SystemClock.elapsedRealtime();
        OpenActivity activity = launch().get();
        waitFor(() -> ThemeTabsTest.page(activity, BrowseThemesFragment.class).gridView.getVisibility() == View.VISIBLE);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getScheduledAlarms().get(0);
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
        // The trigger must fall two hours (7,200,000 ms) after some moment between before and now,
        // on the elapsed-realtime clock.
        assertTrue(alarm.triggerAtTime >= before + 2 * 3600 * 1000L && alarm.triggerAtTime <= SystemClock.elapsedRealtime() + 2 * 3600 * 1000L);
        Intent fire = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(FbConversionBroadcastReceiver.class.getName(), fire.getComponent().getClassName());
        // fbConversionPurchase is set once the alarm is scheduled, and the second launch adds no
        // further alarm.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app()).getBoolean("fbConversionPurchase", false));

        launch();
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

        // Delivering the saved intent by hand must log an event containing fb_conversion under the
        // AppEventsLogger tag.
        new FbConversionBroadcastReceiver().onReceive(app(), fire);
        assertTrue(ShadowLog.getLogsForTag("AppEventsLogger").stream().anyMatch(l -> l.msg.contains("fb_conversion")));
    }
}
