package com.altator.creator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;
import org.robolectric.RuntimeEnvironment;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import themeserver.ThemeServer;

/** Starts the stand-in theme server and the app as a device would (Picasso's provider, storage). */
public class TestSupport {
    private static ThemeServer server;

    public static void serve(String dataFolder) throws Exception {
        stopServer();
        server = ThemeServer.start(443, new File(dataFolder));
    }

    public static void stopServer() {
        if (server != null) server.stop();
        server = null;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The app's state before a launch: Picasso's provider started, permissions as given. */
    public static void prepare(boolean termsRead, boolean storageGranted) throws ReflectiveOperationException {
        // A new process: no receivers of an earlier test's activities stay registered.
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        Robolectric.setupContentProvider(PicassoProvider.class, "com.altator.creator.com.squareup.picasso");
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("key_terms_read", termsRead).commit();
        if (storageGranted) {
            shadowOf(app()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    public static ActivityController<OpenActivity> launch() {
        ActivityController<OpenActivity> controller = Robolectric.buildActivity(OpenActivity.class).setup().visible();
        idle();
        return controller;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the clock and the main loop run until the condition holds, for work on other threads. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            if (condition.getAsBoolean()) return;
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }

    public static File themeFolder(int id) {
        return new File(app().getExternalFilesDir(null) + "/parallax/" + id + "/");
    }
}
