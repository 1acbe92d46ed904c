/*
 * Each start command runs on its own worker thread, which downloads, writes name.txt, broadcasts,
 * and then stops only its own start id, so several downloads can be in flight together. writeName
 * is also used by CreateThemeFragment, which saves created themes in the same folder layout.
 */
package com.altator.creator;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads a theme's zip ("pathFolderName") off the main thread and unpacks it into
 * <external files>/parallax/<themeId>/, with the theme's name in name.txt for My downloads. Then
 * it broadcasts locally "message_success" (themeId, themeName, isPro, needsReward), or
 * "message_fail" (themeId) after removing what it had written.
 */
public class DownloadServiceZip extends Service {
    public static final String NAME_FILE = "name.txt";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        // A null intent does nothing, and START_NOT_STICKY means the system will not restart the
        // service to redeliver one.
        if (intent == null) return START_NOT_STICKY;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A missing themeId gives -1, so the files go to parallax/-1/.
                int themeId = intent.getIntExtra("themeId", -1);
                File folder = new File(getExternalFilesDir(null) + "/parallax/" + themeId + "/");
                Intent result;
                try {
                    download(intent.getStringExtra("pathFolderName"), folder);
                    writeName(folder, intent.getStringExtra("themeName"));
                    result = new Intent("message_success");
                    result.putExtra("themeName", intent.getStringExtra("themeName"));
                    result.putExtra("isPro", intent.getIntExtra("isPro", 0));
                    result.putExtra("needsReward", intent.getBooleanExtra("needsReward", false));
                } catch (IOException e) {
                    // Removes whatever was partly written, so no half-written theme is left in the
                    // folder that DownloadedThemesFragment lists.
                    OpenActivity.deleteRecursively(folder);
                    result = new Intent("message_fail");
                }
                // Both broadcasts carry themeId so listeners can tell which download finished.
                result.putExtra("themeId", themeId);
                LocalBroadcastManager.getInstance(DownloadServiceZip.this).sendBroadcast(result);
                // stopSelf(startId) stops the service only if this was the most recent start
                // request, so an earlier download finishing does not end a later one.
                stopSelf(startId);
            }
        }).start();
        return START_NOT_STICKY;
    }

    private static void download(String url, File folder) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Any status other than 200 fails before the folder is created.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            if (!folder.isDirectory() && !folder.mkdirs()) throw new IOException("cannot create " + folder);
            int count = 0;
            try (ZipInputStream zip = new ZipInputStream(connection.getInputStream())) {
                for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                    if (entry.isDirectory()) continue;
                    // Only the file name: a theme's files all lie in its own folder.
                    try (OutputStream out = new FileOutputStream(new File(folder, new File(entry.getName()).getName()))) {
                        copy(zip, out);
                    }
                    count++;
                }
            }
            // A zip with no file entries counts as a failure, so the caller deletes the folder.
            if (count == 0) throw new IOException("empty theme zip " + url);
        } finally {
            connection.disconnect();
        }
    }

    static void writeName(File folder, String name) throws IOException {
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(new File(folder, NAME_FILE)), StandardCharsets.UTF_8)) {
            // A null name is written as an empty file.
            writer.write(name == null ? "" : name);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        // At the end of each entry, read returns -1 and the copy stops; getNextEntry then moves on
        // to the next entry.
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
    }
}
