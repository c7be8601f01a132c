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

/**
 * Fixed list of five speed-limit cards, one per vehicle type. Nothing adds or removes items after
 * construction.
 */
public class SpeedCardAdapter extends RecyclerView.Adapter<SpeedCardAdapter.ViewHolder> {

    List<SpeedLimitItem> mItems;
    Context context;

    public SpeedCardAdapter(Context c) {
        super();
        context=c;
        // Rows appear in insertion order: car, bike, auto, LMV, HMV. The zone values are display
        // text with the unit included and are never parsed.
        mItems = new ArrayList<SpeedLimitItem>();
        SpeedLimitItem nature = new SpeedLimitItem();
        nature.setSpeedhead("Speed Limit for Car");
        nature.setSchzone("30 km/hr");
        nature.setCtzone("50 km/hr");
        nature.setOzone("85 km/hr");
        nature.setSpeedThumbnail(R.drawable.car_icon);
        mItems.add(nature);

        // Each card needs a new instance. Adding the same object again would make every row show
        // the values set last.
        nature = new SpeedLimitItem();
        nature.setSpeedhead("Speed Limit for Bike");
        nature.setSchzone("30 km/hr");
        nature.setCtzone("50 km/hr");
        nature.setOzone("60 km/hr");
        nature.setSpeedThumbnail(R.drawable.bike_icon);
        mItems.add(nature);

        nature = new SpeedLimitItem();
        nature.setSpeedhead("Speed Limit for Auto");
        nature.setSchzone("30 km/hr");
        nature.setCtzone("30 km/hr");
        nature.setOzone("50 km/hr");
        nature.setSpeedThumbnail(R.drawable.auto_icon);
        mItems.add(nature);

        nature = new SpeedLimitItem();
        nature.setSpeedhead("Speed Limit for LMV");
        nature.setSchzone("30 km/hr");
        nature.setCtzone("50 km/hr");
        nature.setOzone("65 km/hr");
        nature.setSpeedThumbnail(R.drawable.lmv_icon);
        mItems.add(nature);

        nature = new SpeedLimitItem();
        nature.setSpeedhead("Speed Limit for HMV");
        nature.setSchzone("30 km/hr");
        nature.setCtzone("40 km/hr");
        nature.setOzone("60 km/hr");
        nature.setSpeedThumbnail(R.drawable.heavy_icon);
        mItems.add(nature);


    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the view itself. The parent is
        // passed only so its layout params are applied.
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.recycler_speed_card_item, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        // i runs from 0 to getItemCount() - 1, here 0 to 4.
        SpeedLimitItem nature =  mItems.get(i);
        viewHolder.speedhead.setText(nature.getSpeedhead());
        viewHolder.schzone.setText(nature.getSchzone());
        viewHolder.ctzone.setText(nature.getCtzone());
        viewHolder.ozone.setText(nature.getOzone());
        viewHolder.imgThumbnail.setImageResource(nature.getSpeedThumbnail());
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
         * Views are looked up once per holder and reused on every bind. These IDs must exist in
         * recycler_speed_card_item, or the bind calls run on null.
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
