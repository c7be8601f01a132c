/*
 * Location helper for the panic feature. GPSTrackerGetLocation returns the last known fix, stores
 * it in MyPref and subscribes this object to GPS and network updates. startUp sends a startsession
 * request built from the stored coordinates and the cached UserId. While AccessVariable reports
 * the alert as on, each update is saved and, once AsyncApiManager.sessionId is set, sent as
 * addlocation. The first update after the alert goes off unsubscribes.
 */
package com.zendeto.tcp.panic;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.zendeto.tcp.OtpRegistration.IsafeCacheManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Saves the location in MyPref (my_lat, my_lng), starts the panic session and sends each new
 * location while the alert is on. Needs ACCESS_FINE_LOCATION.
 */
public class GPSTracker implements LocationListener {

    private final Context mContext;
    private final LocationManager locationManager;

    public GPSTracker(Context context) {
        mContext = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Returns the last known location (GPS, else network), or null, and asks for updates.
     */
    public Location GPSTrackerGetLocation() {
        Location location = null;
        try {
            // GPS is tried first, and the network fix only when GPS has none. The two fixes are
            // not compared by age.
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            if (location != null) {
                saveLocation(location);
            }
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (locationManager.isProviderEnabled(provider)) {
                    // Updates arrive at most every 10000 ms and only after a 10 m move. Each
                    // enabled provider calls back into this same listener.
                    locationManager.requestLocationUpdates(provider, 10000, 10, this);
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return location;
    }

    public void startUp() {
        SharedPreferences pref = mContext.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        try {
            JSONObject json = new JSONObject();
            // Values are read as saveLocation stored them. If none was saved, putting null removes
            // the key, so the request body lacks latitude or longitude.
            json.put("latitude", pref.getString("my_lat", null));
            json.put("longitude", pref.getString("my_lng", null));
            json.put("iSafeUserId", IsafeCacheManager.getInstance(mContext).getValObj("UserId"));
            new AsyncApiManager().execute("startsession", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void saveLocation(Location location) {
        mContext.getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit()
                .putString("my_lat", String.valueOf(location.getLatitude()))
                .putString("my_lng", String.valueOf(location.getLongitude()))
                .commit();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Once the alert is off, updates stop here.
        if (AccessVariable.getInstance().getNotificationClickedValue() == 0) {
            locationManager.removeUpdates(this);
            return;
        }
        saveLocation(location);
        // Before the session id is known, fixes are still saved to MyPref but are not sent.
        if (AsyncApiManager.sessionId != null) {
            try {
                JSONObject json = new JSONObject();
                json.put("sessionId", AsyncApiManager.sessionId);
                json.put("latitude", String.valueOf(location.getLatitude()));
                json.put("longitude", String.valueOf(location.getLongitude()));
                new AsyncApiManager().execute("addlocation", json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
