/*
 * Shows five fixed contact cards and opens a WhatsApp chat with the matching number when a card is
 * tapped. The constructor fills whatsappCardItems with names and a shared icon, and
 * onBindViewHolder puts them on screen. The click listener created with each ViewHolder maps the
 * tapped position to a fixed number and calls openWhatsappContact. That method shows an alert
 * dialog instead when the chat cannot be opened.
 */
package com.zendeto.tcp.Adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendeto.tcp.R;
import com.zendeto.tcp.WhatsappCardItem;

import java.util.ArrayList;
import java.util.List;

public class WhatsappCardAdapter extends RecyclerView.Adapter<WhatsappCardAdapter.ViewHolder> {


    /**
     * Card names in display order. The numbers live in the click listener, so the entry at index n
     * here must stay matched to the number chosen for position n.
     */
    List<WhatsappCardItem> whatsappCardItems;
    /**
     * The screen that built this adapter. Clicks open the chat and the dialog on it.
     */
    public Context context;

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvNature;

        public ImageView imgThumbnail;
        /**
         * Position of the last tapped row, set on each click before a number is chosen.
         */
        int selectedItem;
        public LinearLayout lnrLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            tvNature = (TextView) itemView.findViewById(R.id.textView);

            imgThumbnail = (ImageView) itemView.findViewById(R.id.imageView);
            lnrLayout = (LinearLayout) itemView.findViewById(R.id.lnrLayout);
            // The listener is set once per holder, so the position is read when the click happens,
            // not when the holder is bound.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    System.out.println("clicked");
                    selectedItem = getPosition();
                    System.out.println("position:" + selectedItem);

                    // Positions map to numbers by index; for example, position 0, Complaint
                    // Number, opens 5550100201. A position above 4 matches no branch, and nothing
                    // opens.
                    if (selectedItem == 0) {
                        openWhatsappContact("5550100201");
                    } else if (selectedItem == 1) {
                        openWhatsappContact("5550100202");
                    }else if (selectedItem == 2) {
                        openWhatsappContact("5550100203");
                    }else if (selectedItem == 3) {
                        openWhatsappContact("5550100204");
                    }
                    else if (selectedItem == 4) {
                        openWhatsappContact("5550100205");
                    }

                }
            });

        }

    }


    /**
     * Adds five entries in this order, all with the whatsapp_38 drawable; the order must match the
     * positions checked in the click listener.
     */
    public WhatsappCardAdapter(Context c) {


        context = c;
        whatsappCardItems = new ArrayList<>();
        WhatsappCardItem whatsappCardItem = new WhatsappCardItem();
        whatsappCardItem.setName("Complaint Number");
        whatsappCardItem.setThumbnail(R.drawable.whatsapp_38);
        whatsappCardItems.add(whatsappCardItem);
        whatsappCardItem = new WhatsappCardItem();
        whatsappCardItem.setName("Commissioner of Police");
        whatsappCardItem.setThumbnail(R.drawable.whatsapp_38);
        whatsappCardItems.add(whatsappCardItem);
        whatsappCardItem = new WhatsappCardItem();
        whatsappCardItem.setName("Deputy Commissioner of Police");
        whatsappCardItem.setThumbnail(R.drawable.whatsapp_38);
        whatsappCardItems.add(whatsappCardItem);
        whatsappCardItem = new WhatsappCardItem();
        whatsappCardItem.setName("IG Trivandrum");
        whatsappCardItem.setThumbnail(R.drawable.whatsapp_38);
        whatsappCardItems.add(whatsappCardItem);
        whatsappCardItem = new WhatsappCardItem();
        whatsappCardItem.setName("SP Trivandrum Rural");
        whatsappCardItem.setThumbnail(R.drawable.whatsapp_38);
        whatsappCardItems.add(whatsappCardItem);



    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {


        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.whatsapp_view_card, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;

    }

    void openWhatsappContact(String number) {

        try {
            //its the "to" contact field.
            Uri uri = Uri.parse("smsto:" + number);

            // ACTION_SENDTO with an smsto URI addresses a single recipient.
            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);

            // Pinning the package means startActivity can resolve only to WhatsApp. When WhatsApp
            // is absent, startActivity throws ActivityNotFoundException and the catch below runs.
            intent.setPackage("com.whatsapp");
            intent.putExtra("chat", true);

            context.startActivity(intent);
        } catch (Exception e) {
            // Any exception from building or starting the intent ends here and shows this dialog.
            // Its ok button has an empty handler, so tapping it only closes the dialog.
            new AlertDialog.Builder(context).setTitle("WhatsApp").setMessage("WhatsApp is not installed").
                    setPositiveButton("ok", new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {

                                }

                            }

                    ).show();
        }


    }
    @Override
    public int getItemCount() {

        return whatsappCardItems.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {


        WhatsappCardItem item = whatsappCardItems.get(i);

        viewHolder.tvNature.setText(item.getName());

        viewHolder.imgThumbnail.setImageResource(item.getThumbnail());

    }
}
