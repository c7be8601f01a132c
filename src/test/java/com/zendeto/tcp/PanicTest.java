/*
 * Drives the panic alert under Robolectric. Volume-change broadcasts counted by
 * VolumeButtonPressedBroadcast start CounterActivity, whose seven-second CountDownAnimation,
 * unless cancelled, stores the GPS fix, opens a server session, texts the emergency contact and
 * posts a notification whose tap stops tracking. Before each test, registered() clears the
 * receiver's static counters and seeds a registered user, a contact, an SMS binder, location
 * permission and a GPS fix, on top of JobSupport's server start and cache reset. press and waitFor
 * sleep in real time, while idleFor advances only the paused looper clock.
 */
package com.zendeto.tcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Vibrator;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import com.android.internal.telephony.ISms;
import com.zendeto.tcp.OtpRegistration.IsafeCacheManager;
import com.zendeto.tcp.panic.AsyncApiManager;
import com.zendeto.tcp.panic.CountDownAnimation;
import com.zendeto.tcp.panic.VolumeButtonPressedBroadcast;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;

public class PanicTest extends JobSupport {

    /** 7 s, plus the ~15 ms that each second's animation frame adds to the paused clock. */
    private static final long COUNTDOWN = 7300;
    /**
     * Kept as a shadow so that tests can feed new fixes and inspect the registered GPS listeners.
     */
    private ShadowLocationManager locations;
    private NotificationManager notifications;

    @Before
    public void registered() {
        // sTimer, sCount and sIsReceived are static and outlive a test, so the timer is cancelled
        // and the count zeroed to keep one test's presses from adding to the next.
        if (VolumeButtonPressedBroadcast.sTimer != null) {
            VolumeButtonPressedBroadcast.sTimer.cancel();
        }
        VolumeButtonPressedBroadcast.sTimer = null;
        VolumeButtonPressedBroadcast.sCount = 0;
        VolumeButtonPressedBroadcast.sIsReceived = false;
        // regstatus true marks the user as registered, which presses need before they start the
        // countdown; the contact number is where the alert SMS must go.
        app.getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit().putBoolean("regstatus", true)
                .putString("emergency_name", "Asha").putString("emergency_number", "+919876543210").commit();
        // JobSupport has already reset the cache singleton, so this UserId lands on a fresh
        // instance.
        IsafeCacheManager.getInstance(app).putKeyValue("UserId", "1001");
        // This host has no SMS service: register one so SmsManager.divideMessage works (sends are shadowed).
        ShadowServiceManager.addBinderService("isms", ISms.class, new ISms.Default());
        // Makes TelephonyManager look up the isms binder just registered rather than a cached
        // handle.
        TelephonyManager.disableServiceHandleCaching();
        // The last multipart send can remain from an earlier test; clearing it lets assertNull
        // later mean that nothing was sent in this one.
        sms().clearLastSentMultipartTextMessageParams();
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
        locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // This last-known fix at elapsed time 0 is what the alert reads, hence the stored "8.5241"
        // and "76.9366" checked later.
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, at(8.5241, 76.9366, 0));
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static Location at(double lat, double lng, long seconds) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        // Elapsed time in nanoseconds, for example 20 s gives 20,000,000,000, so later fixes are
        // newer than the seeded one.
        l.setElapsedRealtimeNanos(seconds * 1000000000L);
        return l;
    }

    /** Volume broadcasts every 200 ms for up to ms; returns the activity they started, if any. */
    private Intent press(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            app.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
            shadowOf(Looper.getMainLooper()).idle();
            // peek leaves the start queued and nextStarted then pops it, so the caller gets the
            // intent and the queue is left empty.
            if (shadowOf(app).peekNextStartedActivity() != null) {
                return nextStarted();
            }
            // The 200 ms spacing stays under the receiver's 500 ms gap, so the presses count as
            // one unbroken hold; press(20000) sends up to about 100 broadcasts.
            Thread.sleep(200);
        }
        return null;
    }

    private ShadowSmsManager sms() {
        return shadowOf(SmsManager.getDefault());
    }

    private boolean vibrating() {
        return shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
    }

    // Held volume presses open the countdown; at 0 the location, session, SMS and notification go out.
    @Test
    public void volumePressesRaiseThePanicAlert() throws Exception {
        Intent intent = press(20000);
        assertNotNull("no CounterActivity started", intent);
        assertEquals(CounterActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric only records the start, so the activity is built by hand from the intent the
        // receiver sent.
        Activity counter = Robolectric.buildActivity(CounterActivity.class, intent).setup().get();
        assertEquals("7", ((TextView) counter.findViewById(R.id.secondTextView)).getText().toString());
        assertTrue(vibrating());
        // After the countdown, the screen finishes, vibration stops, the fix is stored as strings
        // in MyPref and exactly one notification is posted.
        idleFor(COUNTDOWN);
        assertTrue(counter.isFinishing());
        assertFalse(vibrating());
        assertEquals("8.5241", app.getSharedPreferences("MyPref", Context.MODE_PRIVATE).getString("my_lat", null));
        assertEquals("76.9366", app.getSharedPreferences("MyPref", Context.MODE_PRIVATE).getString("my_lng", null));
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        // Session creation and the SMS finish off the looper, so waitFor polls until both are
        // seen.
        waitFor(() -> server.lastSessionId() != null && sms().getLastSentMultipartTextMessageParams() != null);
        JSONObject start = server.sessionStart(server.lastSessionId());
        assertEquals("8.5241", start.getString("latitude"));
        assertEquals("76.9366", start.getString("longitude"));
        ShadowSmsManager.TextMultipartParams sent = sms().getLastSentMultipartTextMessageParams();
        assertEquals("+919876543210", sent.getDestinationAddress());
        // A long SMS may be split into parts, so the parts are joined before searching for the
        // maps link built from the fix.
        assertTrue(String.join("", sent.getParts()).contains("http://www.google.com/maps/place/8.5241,76.9366"));
    }

    // Cancel or Back during the countdown stops it: no session, no SMS, no notification.
    @Test
    public void cancelOrBackStopsTheAlert() throws Exception {
        // Pass 0 uses the Cancel button and pass 1 uses Back, and both must end the screen the
        // same way.
        for (int back = 0; back < 2; back++) {
            Activity counter = Robolectric.buildActivity(CounterActivity.class).setup().get();
            if (back == 1) {
                counter.onBackPressed();
            } else {
                counter.findViewById(R.id.cancel).performClick();
            }
            assertTrue(counter.isFinishing());
            assertFalse(vibrating());
            // Idling past the full countdown while the text stays "7" shows that no tick ever ran.
            idleFor(8000);
            assertEquals("7", ((TextView) counter.findViewById(R.id.secondTextView)).getText().toString());
            assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        }
        // The real-time pause gives any stray request time to arrive before the empty call log is
        // checked for both passes.
        Thread.sleep(300);
        assertTrue(server.calls.isEmpty());
        assertNull(sms().getLastSentMultipartTextMessageParams());
    }

    // Each new location reaches the session; the notification's tap stops the session and the updates.
    @Test
    public void trackingRunsUntilTheNotificationIsTapped() throws Exception {
        Robolectric.buildActivity(CounterActivity.class).setup();
        idleFor(COUNTDOWN);
        // sessionId is static and JobSupport nulls it before each test, so a non-null value means
        // this test's session opened.
        waitFor(() -> AsyncApiManager.sessionId != null);
        String id = AsyncApiManager.sessionId;
        locations.simulateLocation(at(8.53, 76.95, 20));
        // A fix with new coordinates at 20 s must produce exactly one location record carrying the
        // session id.
        waitFor(() -> server.locationsOf(id).size() == 1);
        JSONObject sent = server.locationsOf(id).get(0);
        assertEquals(id, sent.getString("sessionId"));
        assertEquals("8.53", sent.getString("latitude"));
        assertEquals("76.95", sent.getString("longitude"));

        Notification n = shadowOf(notifications).getAllNotifications().get(0);
        // Opens ISafeMainActivity with the notification's saved intent, just as a tap would.
        Robolectric.buildActivity(ISafeMainActivity.class, shadowOf(n.contentIntent).getSavedIntent()).setup();
        waitFor(() -> !server.isActive(id));
        assertTrue(server.calls.contains("POST /panic/stopsession/" + id));
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        // One GPS listener is still registered after the stop; it goes away only once the next fix
        // is delivered.
        assertEquals(1, locations.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        locations.simulateLocation(at(8.60, 77.00, 40));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(locations.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        Thread.sleep(300);
        // The later fix was not posted, so only the first one ever reached addlocation.
        assertEquals(1, server.calls.stream().filter(c -> c.contains("addlocation")).count());
    }

    // Rules: a gap of over 500 ms between presses restarts the count; the 15th tick starts nothing without regstatus.
    @Test
    public void volumeCountNeedsUnbrokenPressesAndRegstatus() throws Exception {
        assertNull(press(3600));
        Thread.sleep(1200);
        assertNull(press(4600));
        app.getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit().putBoolean("regstatus", false).commit();
        assertNull(press(3600));
        Thread.sleep(600);
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    // Rules: the countdown shows the start count, one lower each second, ends once; cancel ends nothing.
    @Test
    public void countDownEndsOnceOrNotAtAllWhenCancelled() {
        // A one-element array, so the anonymous listener can increment the count.
        final int[] ends = new int[1];
        for (int cancel = 0; cancel < 2; cancel++) {
            TextView view = new TextView(app);
            CountDownAnimation countDown = new CountDownAnimation(view, 7);
            countDown.setAnimation(new AlphaAnimation(1f, 0f));
            countDown.setCountDownListener(new CountDownAnimation.CountDownListener() {
                @Override
                public void onCountDownEnd(CountDownAnimation animation) {
                    ends[0]++;
                }
            });
            // Trace: "7" at start, "6" after 1000 ms, "1" at 6900 ms with no end yet, one end at
            // 7300 ms and none more by 12300 ms. A cancel after "6" freezes the text and no end
            // comes.
            countDown.start();
            assertEquals("7", view.getText().toString());
            idleFor(1000);
            assertEquals("6", view.getText().toString());
            if (cancel == 1) {
                countDown.cancel();
            }
            idleFor(5900);
            assertEquals(cancel == 1 ? "6" : "1", view.getText().toString());
            assertEquals(0, ends[0]);
            idleFor(400);
            assertEquals(1 - cancel, ends[0]);
            idleFor(5000);
            assertEquals(1 - cancel, ends[0]);
            // Reset for the second pass.
            ends[0] = 0;
        }
    }
}
