/*
 * Application subclass that serves as the process-wide holder. onCreate stores the instance and
 * context in static fields. A Volley RequestQueue and an ImageLoader are made on first use and
 * shared by every caller, and an int records whether the panic alert is on. showNotification posts
 * the ongoing alert notification, whose tap leads to ISafeMainActivity.
 * notificationClickedValue(0) ends the server session and removes that notification, and
 * GPSTracker checks the value to stop sending locations.
 */
package com.zendeto.tcp.panic;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.zendeto.tcp.ISafeMainActivity;
import com.zendeto.tcp.R;

/**
 * The Application: holds the shared Volley queue and the panic alert state (1 on, 0 off).
 */
public class AccessVariable extends Application {

    private static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "panic_alert";

    /**
     * Set in onCreate, so getInstance returns null if it is called before the Application is
     * created.
     */
    private static AccessVariable mInstance;
    private static Context mContext;
    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;
    /**
     * Starts at 0, so the alert counts as off until notificationClickedValue(1) is called.
     */
    private int mNotificationClickedValue;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        mContext = getApplicationContext();
    }

    public static AccessVariable getInstance() {
        return mInstance;
    }

    public static Context getAppContext() {
        return mContext;
    }

    public RequestQueue getRequestQueue() {
        // Created lazily; later calls return the same queue, so the tags set in addToRequestQueue
        // all refer to one queue.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        req.setTag(tag);
        getRequestQueue().add(req);
    }

    public ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            mImageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
                // With LruCache's default sizeOf each bitmap counts as one, so at most 20 bitmaps
                // are kept, whatever their byte size.
                private final LruCache<String, Bitmap> cache = new LruCache<>(20);

                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return mImageLoader;
    }

    /**
     * 1 when the alert goes on, 0 when it goes off. Going off ends the running session and
     * removes the notification; GPSTracker drops its updates on its next location.
     */
    public void notificationClickedValue(int value) {
        mNotificationClickedValue = value;
        if (value == 0) {
            // Stops only a session that exists and clears the id at once, so a second off call
            // does not send stopsession again.
            if (AsyncApiManager.sessionId != null) {
                new AsyncApiManager().execute("stopsession", AsyncApiManager.sessionId);
                AsyncApiManager.sessionId = null;
            }
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
        }
    }

    public int getNotificationClickedValue() {
        return mNotificationClickedValue;
    }

    /**
     * Ongoing notification whose tap opens ISafeMainActivity with "stopAlert" true.
     */
    public void showNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels are needed from Android O on. Creating one that already exists changes
            // nothing, so repeated calls only post the notification again.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Panic alert",
                    NotificationManager.IMPORTANCE_HIGH));
        }
        Intent intent = new Intent(this, ISafeMainActivity.class);
        intent.putExtra("stopAlert", true);
        // FLAG_UPDATE_CURRENT keeps a single PendingIntent for request code 0 and refreshes its
        // extras. FLAG_IMMUTABLE is required for apps targeting Android 12 and later.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle("Panic alert on")
                .setContentText("Tap to stop the alert")
                .setOngoing(true)
                .setContentIntent(pendingIntent);
        // Uses the same NOTIFICATION_ID as the cancel in notificationClickedValue, so a repeat
        // call replaces the notification and one cancel removes it.
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
