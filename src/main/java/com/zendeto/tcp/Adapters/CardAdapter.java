/*
 * Shows a fixed list of eleven name-and-number rows in a RecyclerView, and opens the phone dialer
 * when a row's thumbnail is tapped. The constructor fills mItems once, and ViewHolder caches the
 * views of each inflated card. onBindViewHolder copies one NatureItem into those views and
 * attaches a MyClick carrying the bound position and the adapter's Context. MyClick then picks the
 * number to dial from that position, reading mItems for rows past the third.
 */
package com.zendeto.tcp.Adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendeto.tcp.NatureItem;
import com.zendeto.tcp.R;

import java.util.ArrayList;
import java.util.List;

public class CardAdapter extends RecyclerView.Adapter<CardAdapter.ViewHolder>{

    /**
     * Backing list, filled only in the constructor; its order sets both the row order and the
     * index MyClick switches on.
     */
    List<NatureItem> mItems;
    /**
     * Context handed to each MyClick so it can start the dialer activity.
     */
    Context context;
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvNature;
        public TextView tvDesNature;
        public ImageView imgThumbnail;
        public LinearLayout lnrLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            tvNature = (TextView) itemView.findViewById(R.id.textView);
            tvDesNature = (TextView) itemView.findViewById(R.id.textView2);
            imgThumbnail = (ImageView) itemView.findViewById(R.id.imageView);
            lnrLayout = (LinearLayout) itemView.findViewById(R.id.lnrLayout);


        }
    }
    /**
     * Builds eleven rows: index 0 Ambulance, 1 Hospital, 2 Police, then Hospital and Police
     * alternating for indexes 3 to 10, all with the call_button drawable. Each row gets a new
     * NatureItem, because reusing one object would leave every entry holding the last values set.
     */
    public CardAdapter(Context c) {
        context = c;
        mItems = new ArrayList<>();
        NatureItem nature = new NatureItem();
        nature.setName("Ambulance service");
        nature.setDes("5550100101");
        nature.setThumbnail(R.drawable.call_button);
        mItems.add(nature);
        nature = new NatureItem();
        nature.setName("Hospital");
        nature.setDes("5550100102");
        nature.setThumbnail(R.drawable.call_button);
        mItems.add(nature);
        nature = new NatureItem();
        nature.setName("Police");
        nature.setDes("5550100103");
        nature.setThumbnail(R.drawable.call_button);
        mItems.add(nature);
        nature = new NatureItem();
        nature.setName("Hospital");
        nature.setDes("5550100102");
        nature.setThumbnail(R.drawable.call_button);
        mItems.add(nature);
        nature = new NatureItem();
        nature.setName("Police");
        nature.setDes("5550100103");
        nature.setThumbnail(R.drawable.call_button);
        mItems.add(nature);

        nature = new NatureItem();
        nature.setName("Hospital");
        nature.setDes("5550100102");
        nature.setThumbnail(R.drawable.call_button);
        mItems.add(nature);
        nature = new NatureItem();
        nature.setName("Police");
        nature.setDes("5550100103");
        nature.setThumbnail(R.drawable.call_button);
        mItems.add(nature);
        nature = new NatureItem();
        nature.setName("Hospital");
        nature.setDes("5550100102");
        nature.setThumbnail(R.drawable.call_button);
        mItems.add(nature);
        nature = new NatureItem();
        nature.setName("Police");
        nature.setDes("5550100103");
        nature.setThumbnail(R.drawable.call_button);
        mItems.add(nature);
        nature = new NatureItem();
        nature.setName("Hospital");
        nature.setDes("5550100102");
        nature.setThumbnail(R.drawable.call_button);
        mItems.add(nature);
        nature = new NatureItem();
        nature.setName("Police");
        nature.setDes("5550100103");
        nature.setThumbnail(R.drawable.call_button);
        mItems.add(nature);

    }

    @Override
    public CardAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {


        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.recycler_view_card_item, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;

    }

    @Override
    public void onBindViewHolder( ViewHolder viewHolder, int i) {


        // The description holds a phone number, so the second text view shows the number that a
        // click on a later row dials.
        NatureItem nature = mItems.get(i);
        viewHolder.tvNature.setText(nature.getName());
        viewHolder.tvDesNature.setText(nature.getDes());
        viewHolder.imgThumbnail.setImageResource(nature.getThumbnail());
        // Only the thumbnail is clickable, not the whole card. The listener keeps the position i
        // given at bind time, so the dial choice follows a row only if the row is rebound after
        // its position changes.
        viewHolder.imgThumbnail.setOnClickListener(new MyClick(i, context));
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    class MyClick implements View.OnClickListener {

        /**
         * Row position captured when the listener was made; it chooses which branch in onClick
         * runs.
         */
        int idx;
        Context context;


        MyClick(int j, Context c) {

            idx=j;
            context=c;

        }

        public void onClick(View view) {

            System.out.println("idx:" + idx);
            System.out.println("Clicked item:" + view.getId());
            // Rows 0 to 2 dial their fixed numbers, later rows the number shown in their des text.
            // The fixed numbers are separate from the des text set in the constructor, so both must
            // be changed together.
            if(idx==0)
            {
                // ACTION_DIAL only opens the dialer with the number filled in, so the user still
                // presses call and no call permission is needed.
                Uri number = Uri.parse("tel:5550100101");
                Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
                context.startActivity(callIntent);
            }
            if(idx==1)
            {
                Uri number = Uri.parse("tel:5550100102");
                Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
                context.startActivity(callIntent);
            }
            if(idx==2)
            {
                Uri number = Uri.parse("tel:5550100103");
                Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
                context.startActivity(callIntent);
            }
            // For indexes 3 to 10 the number comes from the row's des text; for example, index 4
            // is Police and dials tel:5550100103. Indexes 0 to 2 never reach this branch, because
            // each earlier check is an exact match.
            if(idx>2)
            {
                Uri number = Uri.parse("tel:" + mItems.get(idx).getDes());
                Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
                context.startActivity(callIntent);
            }

        }

    }

}
