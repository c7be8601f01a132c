/*
 * Fills a ListView with places, each row showing a name, a vicinity line and the straight-line
 * distance from the user's stored position. getView reuses a recycled row when it is given one and
 * reads the place's latitude and longitude strings from PlacesSearchModel. It reads the user's
 * coordinates from shared preferences and turns the result of distanceBetween into kilometres for
 * display.
 */
package com.zendeto.tcp.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;
import com.zendeto.tcp.R;
import com.zendeto.tcp.model.PlacesSearchModel;
import com.zendeto.tcp.panic.AccessVariable;

import java.text.DecimalFormat;
import java.util.List;

public class PlacesListAdapter extends BaseAdapter {


    ImageLoader imageLoader = AccessVariable.getInstance().getImageLoader();


    private Activity activity;
    private LayoutInflater inflater;
    /**
     * List supplied by the caller and held by reference; rows show whatever it holds when getView
     * runs.
     */
    private List<PlacesSearchModel> myplacesItems;

    public PlacesListAdapter(Activity activity, List<PlacesSearchModel> myplacesItems) {
        this.activity = activity;
        this.myplacesItems = myplacesItems;
    }

    @Override
    public int getCount() {
        return myplacesItems.size();
    }

    @Override
    public Object getItem(int location) {
        return myplacesItems.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The inflater is fetched on the first getView call and kept for later rows.
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null)
            convertView = inflater.inflate(R.layout.places_list_row, null);

        if (imageLoader == null)
            imageLoader = AccessVariable.getInstance().getImageLoader();


        TextView placeName = (TextView) convertView.findViewById(R.id.PlaceNameId);
        TextView PlaceAddress = (TextView) convertView.findViewById(R.id.placeAddressId);
        TextView distancToId = (TextView) convertView.findViewById(R.id.distancToId);


        PlacesSearchModel m = myplacesItems.get(position);

        placeName.setText(m.getResp_name());
        PlaceAddress.setText(m.getResp_vicinity());

        String lat = m.getResp_latitude();
        String lng = m.getResp_longitude();

       // Double.parseDouble throws on null or non-numeric text, so every model must carry both
       // coordinates as decimal strings.
       LatLng Placelocation = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));


        SharedPreferences pref = AccessVariable.getAppContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);

        // Both keys must already be stored under MyPref before the list is shown; a missing key
        // returns null, and the parse below then throws.
        String Mylatitude = pref.getString("my_lat", null);
        String Mylongitude = pref.getString("my_lng", null);

        LatLng Userlocation = new LatLng(Double.parseDouble(Mylatitude), Double.parseDouble(Mylongitude));


        Double DistanceinMeters = distanceBetween(Userlocation, Placelocation);
        // Example: 1534.2 metres becomes 1.5342 km, which the ##.## pattern prints as 1.53.
        // Integer digits are not cut, so 123.456 prints as 123.46.
        Double DistanceinKMeters = DistanceinMeters / 1000;

        distancToId.setText("Approx. Distance: " + new DecimalFormat("##.##").format(DistanceinKMeters) + " km");

        return convertView;
    }


    /**
     * Returns the distance between two points.
     *
     * @param from first point.
     * @param to   second point.
     * @return distance in meters between points, or null if either point is null.
     */
    public static Double distanceBetween(LatLng from, LatLng to) {
        // SphericalUtil measures the great-circle distance over the earth's surface, so the value
        // ignores roads and travel routes.
        return from == null || to == null ? null : SphericalUtil.computeDistanceBetween(from, to);
    }

}
