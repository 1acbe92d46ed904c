/*
 * Runs the app the way a user would rather than checking anything. It serves stubs/server/data,
 * marks terms read and storage granted, and launches OpenActivity. For each of the four tabs it
 * lets loading settle, then draws the window's decor view into a PNG.
 */
package com.altator.creator;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app as a user does: the stand-in theme server, then OpenActivity under Robolectric.
 * Writes each tab's screen to target/screen-<n>.png. Run through README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xxxhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        TestSupport.serve("stubs/server/data");
        TestSupport.prepare(true, true);
        OpenActivity activity = TestSupport.launch().get();
        for (int tab = 0; tab < 4; tab++) {
            activity.viewPager.setCurrentItem(tab, false);
            // Forty rounds of 50 ms on the looper clock plus 50 ms of real sleep give about two
            // seconds, so list and image loads on other threads can finish before the capture.
            for (int i = 0; i < 40; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(50);
            }
            View root = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/screen-" + tab + ".png")) {
                // PNG is lossless, so the quality of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Wrote target/screen-" + tab + ".png");
        }
        TestSupport.stopServer();
    }
}
