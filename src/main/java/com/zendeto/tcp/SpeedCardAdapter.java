/*
 * Feeds a RecyclerView a fixed list of five speed-limit cards built in the constructor. Each
 * SpeedLimitItem holds a heading, three limit strings and a drawable id. onCreateViewHolder
 * inflates a card and caches its child views in a ViewHolder, and onBindViewHolder copies one
 * item's values into those views by position. Nothing adds or removes items after construction, so
 * getItemCount stays at five.
 */
package com.zendeto.tcp;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SpeedCardAdapter extends RecyclerView.Adapter<SpeedCardAdapter.ViewHolder> {

    /**
     * Backing list, filled once in the constructor; positions from the RecyclerView index straight
     * into it.
     */
    List<SpeedLimitItem> mItems;
    Context context;

    public SpeedCardAdapter(Context c) {
        super();
        context=c;
        mItems = new ArrayList<SpeedLimitItem>();
        // One item per vehicle type is appended in display order, car at position 0 through HMV at
        // position 4. The variable is reassigned to a new object each time, so every list entry is
        // distinct.
        SpeedLimitItem item = new SpeedLimitItem();
        item.setSpeedhead("Speed Limit for Car");
        item.setSchzone("30 km/hr");
        item.setCtzone("50 km/hr");
        item.setOzone("85 km/hr");
        item.setSpeedThumbnail(R.drawable.car_icon);
        mItems.add(item);

        item = new SpeedLimitItem();
        item.setSpeedhead("Speed Limit for Bike");
        item.setSchzone("30 km/hr");
        item.setCtzone("50 km/hr");
        item.setOzone("60 km/hr");
        item.setSpeedThumbnail(R.drawable.bike_icon);
        mItems.add(item);

        item = new SpeedLimitItem();
        item.setSpeedhead("Speed Limit for Auto");
        item.setSchzone("30 km/hr");
        item.setCtzone("30 km/hr");
        item.setOzone("50 km/hr");
        item.setSpeedThumbnail(R.drawable.auto_icon);
        mItems.add(item);

        item = new SpeedLimitItem();
        item.setSpeedhead("Speed Limit for LMV");
        item.setSchzone("30 km/hr");
        item.setCtzone("50 km/hr");
        item.setOzone("65 km/hr");
        item.setSpeedThumbnail(R.drawable.lmv_icon);
        mItems.add(item);

        item = new SpeedLimitItem();
        item.setSpeedhead("Speed Limit for HMV");
        item.setSchzone("30 km/hr");
        item.setCtzone("40 km/hr");
        item.setOzone("60 km/hr");
        item.setSpeedThumbnail(R.drawable.heavy_icon);
        mItems.add(item);


    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Passing the parent supplies layout params from the RecyclerView, while false leaves
        // attaching the view to the RecyclerView itself.
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.recycler_speed_card_item, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        // Position i comes from the RecyclerView and stays below getItemCount, so it is a valid
        // index into mItems. Every field is rewritten because a recycled holder still shows the
        // previous card's values.
        SpeedLimitItem item =  mItems.get(i);
        viewHolder.speedhead.setText(item.getSpeedhead());
        viewHolder.schzone.setText(item.getSchzone());
        viewHolder.ctzone.setText(item.getCtzone());
        viewHolder.ozone.setText(item.getOzone());
        // The thumbnail is stored as a drawable resource id, not a bitmap.
        viewHolder.imgThumbnail.setImageResource(item.getSpeedThumbnail());
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView speedhead;
        public TextView schzone;
        public TextView ctzone;
        public TextView ozone;
        public ImageView imgThumbnail;
        public LinearLayout lnrLayout;



        /**
         * Looks each child view up once per inflated card, so binding a recycled holder needs no
         * further findViewById calls.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            schzone = (TextView)itemView.findViewById(R.id.textSchool);
            ctzone = (TextView)itemView.findViewById(R.id.textCity);
            ozone = (TextView)itemView.findViewById(R.id.textOther);
            speedhead = (TextView)itemView.findViewById(R.id.texthead);
            imgThumbnail = (ImageView)itemView.findViewById(R.id.imageView);
            lnrLayout = (LinearLayout)itemView.findViewById(R.id.lnrLayout);

        }
    }
}
