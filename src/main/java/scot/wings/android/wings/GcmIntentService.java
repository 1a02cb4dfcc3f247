/*
 * Turns incoming cloud messages into status-bar notifications. The broadcast receiver hands each
 * message intent to onHandleIntent. If the intent is a regular message with extras,
 * sendNotification reads the text fields, downloads the avatar and posts a notification that opens
 * StatusActivity for the message's article. Every intent, handled or ignored, ends by releasing
 * the receiver's wake lock. All notifications share one id, so each new message replaces the one
 * shown before it.
 */
package scot.wings.android.wings;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class GcmIntentService extends IntentService {
    /**
     * Passed to every notify call, so a new message overwrites the earlier notification instead of
     * adding another.
     */
    public static final int NOTIFICATION_ID = 1;
    NotificationCompat.Builder builder;

	private NotificationManager mNotificationManager;
    
    public GcmIntentService() {
        super("GcmIntentService");
    }
    
    public static final String TAG = "GCM Demo";

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
            // The getMessageType() intent parameter must be the intent you received
            // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        // Only regular GCM messages are handled; other message types are ignored.
        if (!extras.isEmpty() && GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {  // has effect of unparcelling Bundle
            Log.i(TAG, "Received: " + extras.toString());
            // Post notification of received message.
            sendNotification(extras);
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * Fetches and decodes the image at strURL, blocking until done; onHandleIntent runs on the
     * service's worker thread, not the UI thread. The result is null when the request throws
     * IOException or the data can't be decoded as an image.
     */
    public Bitmap getBitmapFromURL(String strURL) {
    	Bitmap bitmap = null;
        try {
            URL url = new URL(strURL);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            bitmap = BitmapFactory.decodeStream(input);
            input.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }
    
    private void sendNotification(Bundle extras) {
        mNotificationManager = (NotificationManager)
        	getSystemService(Context.NOTIFICATION_SERVICE);
        
        String JottTitle = extras.getString("GabberTitle");
        String JottMessage = extras.getString("GabberMessage");
        String JottTicker = extras.getString("GabberTicker");
        // The expanded text is HTML; "&amp;" is first turned into "&" so that doubly escaped
        // entities render, e.g. "&amp;quot;" becomes "&quot;" and then shows as a quote mark.
        CharSequence JottText = Html.fromHtml(extras.getString("GabberText").replace("&amp;","&"));
        String JottAvatar = extras.getString("GabberAvatar");
        String ArticleId = extras.getString("ArticleId");
        // A missing GabberCount gives 0; a non-numeric value throws NumberFormatException.
        int JottCount = Integer.parseInt(extras.getString("GabberCount", "0"));
        
        Intent notificationIntent = new Intent(this, StatusActivity.class);
        notificationIntent.putExtra("ArticleId", ArticleId);
        // Intents that differ only in extras count as equal to PendingIntent, and with flags 0 an
        // existing pending intent would be reused with its old ArticleId. A unique action per call
        // forces a new one.
        notificationIntent.setAction(Long.toString(System.currentTimeMillis()));
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent,0);
        Log.i(TAG, "Opening status");
        
        // The avatar field is used as a file name under a fixed base path.
        Bitmap avatar = getBitmapFromURL("http://avatars.example/rss/" + JottAvatar);
        // The avatar is left out when it could not be downloaded or decoded.
        Bitmap UserAvatar = avatar != null ? Bitmap.createScaledBitmap(avatar, 128, 128, false) : null;
        

        NotificationCompat.Builder mBuilder =
        	    new NotificationCompat.Builder(this)
        	    	.setSmallIcon(R.drawable.ic_notify)
        	    	.setLargeIcon(UserAvatar)
        	        .setContentTitle(JottTitle)
        	        .setContentText(JottMessage)
        	        .setStyle(new NotificationCompat.BigTextStyle().bigText(JottText))
        	        .setTicker(JottTicker)
        	        .setNumber(JottCount)
        	        .setWhen(System.currentTimeMillis());
        mBuilder.setContentIntent(contentIntent);
        // Light, sound and vibration follow the device defaults; auto-cancel removes the
        // notification once it is tapped.
        mBuilder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        mBuilder.setAutoCancel(true);
        Log.i(TAG, "Do Notification!");
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }
}
