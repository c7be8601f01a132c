/*
 * Screen that finds police stations near the device. It takes the last known location from
 * GPSTracker and sends one GET request with that point, a 5000 m radius and type=police through
 * the shared Volley queue. Each entry of the "results" array becomes a PlacesSearchModel, and the
 * list is shown through PlacesListAdapter. placesStatus reports a missing location, the count
 * found, or a load failure. Up returns to Phone_MainActivity.
 */
package com.zendeto.tcp;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zendeto.tcp.Adapters.PlacesListAdapter;
import com.zendeto.tcp.model.PlacesSearchModel;
import com.zendeto.tcp.panic.AccessVariable;
import com.zendeto.tcp.panic.GPSTracker;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the police stations within 5 km of the current location, as returned by the nearby-search
 * call. Up returns to the main screen.
 */
public class PoliceStationsActivity extends AppCompatActivity {

    ListView placesList;
    TextView placesStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_police_stations);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        placesList = (ListView) findViewById(R.id.placesList);
        placesStatus = (TextView) findViewById(R.id.placesStatus);

        // Also saves my_lat / my_lng in MyPref, which PlacesListAdapter reads for the distances.
        Location loc = new GPSTracker(this).GPSTrackerGetLocation();
        // Without a last known fix the screen shows a message and stops. No request is sent and
        // onCreate is not run again, so the list stays empty until the screen is opened anew.
        if (loc == null) {
            placesStatus.setText("Location not available yet");
            return;
        }

        // For example, a fix at 12.97, 77.59 gives the query
        // "?location=12.97,77.59&radius=5000&type=police". The coordinates use Java's default
        // double-to-string conversion.
        String URL = getString(R.string.Build_URL) + getString(R.string.Nearby_URL)
                + "?location=" + loc.getLatitude() + "," + loc.getLongitude() + "&radius=5000&type=police";
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, URL, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A missing "results" array throws and lands in the catch, which shows
                            // the failure message.
                            JSONArray results = response.getJSONArray("results");
                            List<PlacesSearchModel> list = new ArrayList<>();
                            // A single place missing name, vicinity, icon or geometry.location
                            // throws for the whole batch, so no station is shown at all rather
                            // than just that one being skipped.
                            for (int i = 0; i < results.length(); i++) {
                                JSONObject place = results.getJSONObject(i);
                                JSONObject location = place.getJSONObject("geometry").getJSONObject("location");
                                PlacesSearchModel m = new PlacesSearchModel();
                                m.setResp_name(place.getString("name"));
                                m.setResp_vicinity(place.getString("vicinity"));
                                m.setResp_icon(place.getString("icon"));
                                // Coordinates are stored as strings; for example, 12.9716 becomes
                                // "12.9716".
                                m.setResp_latitude(String.valueOf(location.getDouble("lat")));
                                m.setResp_longitude(String.valueOf(location.getDouble("lng")));
                                list.add(m);
                            }
                            placesList.setAdapter(new PlacesListAdapter(PoliceStationsActivity.this, list));
                            // The count is the number of places parsed. An empty array gives "0
                            // police stations nearby" and an empty list.
                            placesStatus.setText(list.size() + " police stations nearby");
                        } catch (Exception e) {
                            e.printStackTrace();
                            placesStatus.setText("Unable to load police stations");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Error: ", error.getMessage());
                // A network or HTTP error leaves the list untouched and only changes the status
                // text.
                placesStatus.setText("Unable to load police stations");
            }
        });
        AccessVariable.getInstance().addToRequestQueue(req, "NearbyTAG");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent intent = new Intent(this, Phone_MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
