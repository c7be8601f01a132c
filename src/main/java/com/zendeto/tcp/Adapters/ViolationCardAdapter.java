/*
 * Lists seven fixed traffic-offence categories as cards and, when a card is tapped, opens
 * VioaltionDetailActivity for that category. The constructor fills mItems, and onBindViewHolder
 * sets each card's title and drawable. The click listener set up in ViewHolder reads the tapped
 * row's position, name and drawable id back from mItems. It also snapshots the displayed thumbnail
 * as a bitmap and sends it along in the intent.
 */
package com.zendeto.tcp.Adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendeto.tcp.R;
import com.zendeto.tcp.VioaltionDetailActivity;

import java.util.ArrayList;
import java.util.List;

public class ViolationCardAdapter extends  RecyclerView.Adapter<ViolationCardAdapter.ViewHolder> {

    /**
     * Categories in display order; each one's index is sent as category_number, so reordering
     * these entries changes the number a category is opened with.
     */
    List<ViolationListItem> mItems;
    List<ViolationListItem> nItems;
    /**
     * Used by the click listener to start the detail activity.
     */
    Context context;
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvViolation;

        public ImageView imgThumbnail;
        public ImageView disclosureBtn;
        public LinearLayout lnrLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            tvViolation = (TextView) itemView.findViewById(R.id.textView);

            imgThumbnail = (ImageView) itemView.findViewById(R.id.imageView);
            lnrLayout = (LinearLayout) itemView.findViewById(R.id.lnrLayout);

            // The listener is attached once, when the holder is created, not on each bind, so it
            // must look up the row's position at click time rather than keep one.
            itemView.setOnClickListener( new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    // Position of this holder's row at click time, which indexes mItems below; for
                    // example, tapping Parking gives 6.
                    int pos = getPosition();

                    String title = mItems.get(pos).getName();

                    int thumbnail = mItems.get(pos).getThumbnail();

                    // Building the drawing cache lets getDrawingCache return a bitmap of what the
                    // image view currently shows.
                    imgThumbnail.buildDrawingCache();
                    Bitmap bitmap = imgThumbnail.getDrawingCache();

                    System.out.println("thumbnail" + thumbnail);
                    Intent intent = new Intent(context, VioaltionDetailActivity.class);

                    intent.putExtra("category_number", pos);
                    intent.putExtra("title", title);
                    intent.putExtra("thumbnail", thumbnail);
                    // Bitmap is Parcelable, so it travels inside the intent extras alongside the
                    // drawable id, and a receiver can use either.
                    intent.putExtra("BitmapImage", bitmap);

                    context.startActivity(intent);
                }

            });


        }
    }
    /**
     * Creates seven categories at indexes 0 to 6, from Towing of vehicles to Parking, each with
     * its own drawable; no penalty text is set here.
     */
    public ViolationCardAdapter(Context c)
    {
        context = c;
        mItems = new ArrayList<>();
        ViolationListItem listItem = new ViolationListItem();
        listItem.setName("Towing of vehicles");
        listItem.setThumbnail(R.drawable.offence_towing);
        mItems.add(listItem);

        listItem = new ViolationListItem();
        listItem.setName("Documents");
        listItem.setThumbnail(R.drawable.offence_doc);
        mItems.add(listItem);
        listItem = new ViolationListItem();
        listItem.setName("Driving");
        listItem.setThumbnail(R.drawable.offence_drive);
        mItems.add(listItem);
        listItem = new ViolationListItem();
        listItem.setName("Pollution");
        listItem.setThumbnail(R.drawable.offence_pollution);
        mItems.add(listItem);
        listItem = new ViolationListItem();
        listItem.setName("Motor Vehicles");
        listItem.setThumbnail(R.drawable.offence_mv);
        mItems.add(listItem);
        listItem = new ViolationListItem();
        listItem.setName("Commercial Vehicles");
        listItem.setThumbnail(R.drawable.offence_cv);
        mItems.add(listItem);
        listItem = new ViolationListItem();
        listItem.setName("Parking");
        listItem.setThumbnail(R.drawable.offence_parking);
        mItems.add(listItem);
    }
    @Override
    public ViolationCardAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {


        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.violation_card_item, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;

    }
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {


        ViolationListItem item = mItems.get(i);
        viewHolder.tvViolation.setText(item.getName());
        viewHolder.imgThumbnail.setImageResource(item.getThumbnail());

    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }
}
