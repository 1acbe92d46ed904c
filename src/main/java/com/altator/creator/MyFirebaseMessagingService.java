/*
 * Turns each incoming push message into a system notification that opens OpenActivity.
 * onMessageReceived makes sure the push channel exists on Android O and later. It then passes the
 * notification body and the data map to showNotification. showNotification copies an optional
 * "app_to_open" entry into the launch intent and fetches an optional picture from the "image"
 * entry through loadBitmap. It posts the result under id 0, so a newer push replaces the one still
 * shown.
 */
package com.altator.creator;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;

    /**
     * On API 21 (Lollipop) and later the small icon is ic_notification; older versions get the
     * launcher icon.
     */
    private int getNotificationIcon() {

        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.ic_notification : R.drawable.icon_launcher;

    }

    private void showNotification(String messageBody, Map<String,String> data) {

        Intent intent = new Intent(this, OpenActivity.class);
        Bitmap icon = null;

        // With an empty data map the intent carries no extra and icon stays null, so
        // BigPictureStyle below receives no picture.
        if (data.size() > 0){

            if(data.containsKey("app_to_open")){
                String app = data.get("app_to_open");
                intent.putExtra("app_to_open", app);
            }

            if (data.containsKey("image")){
                String imageLink = data.get("image");
                // A null result from a failed download still lets the notification be posted, only
                // without the big picture.
                icon = loadBitmap(imageLink);
            }

        }

        // If OpenActivity is already in the task, the activities above it are closed before this
        // intent is delivered.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_ONE_SHOT lets this pending intent fire only once, so a second tap on the same
        // notification does nothing. FLAG_UPDATE_CURRENT puts this push's extras into a pending
        // intent that an earlier, untapped push left.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id must match the one registered in onMessageReceived; on O and later a
            // notification on an unregistered channel is not shown.
            notificationBuilder = new NotificationCompat.Builder(this, "parallax_firebase_push_channel");
        } else {
            notificationBuilder = new NotificationCompat.Builder(this);
        }
        notificationBuilder
                .setSmallIcon(getNotificationIcon())
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_launcher))
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(icon))
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());

    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            CharSequence name = getString(R.string.channel_name);
            // Registering an id that already exists does not add a second channel, so this can run
            // on every message.
            NotificationChannel mChannel = new NotificationChannel("parallax_firebase_push_channel", name, NotificationManager.IMPORTANCE_LOW);
            notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(mChannel);

        } else {

            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }

        // A data-only push has no notification part and is shown without a text.
        showNotification(remoteMessage.getNotification() != null ? remoteMessage.getNotification().getBody() : null, remoteMessage.getData());

    }

    /**
     * Opens the URL, decodes the response body into a bitmap and returns it, blocking the calling
     * thread meanwhile. Any exception, such as a null or malformed URL, a network error or a call
     * from the main thread, is printed and gives null; a body that is not an image also decodes to
     * null.
     */
    public Bitmap loadBitmap(String url)
    {
        Bitmap bm = null;
        try
        {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setDoInput(true);
            conn.connect();
            // The stream is closed by try-with-resources before the finally block disconnects the
            // connection.
            try (InputStream in = conn.getInputStream()) {
                bm = BitmapFactory.decodeStream(in);
            } finally {
                conn.disconnect();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return bm;
    }

}
