/*
 * Binds a list of PatientEventData to rows of fragment_notificationitem. Box ID, label, formatted
 * time, elapsed time and background come from each item, and a warning icon appears when the
 * item's alarm is on. When a pad is attached, a tap on the icon passes the item's dialogData to
 * the DialogManager given at construction. View lookups are cached once per row in
 * NotificationViewHolder and reused on every bind.
 */
package com.mt.sensablecare.home;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mt.sensablecare.PatientEventData;
import com.mt.sensablecare.R;
import com.mt.sensablecare.feedback.DialogManager;

import java.util.ArrayList;

/**
 * {@link RecyclerView.Adapter} that displays {@link PatientEventData} items and forwards
 * warning icon clicks to the specified {@link DialogManager}.
 */
public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder> {

    private DialogManager dialogManager;
    private ArrayList<PatientEventData> items;

    /**
     * Keeps the caller's list object itself rather than a copy, so getItemCount and
     * onBindViewHolder read whatever that list holds at the time.
     */
    public NotificationAdapter(Context context, ArrayList<PatientEventData> items, DialogManager dialogManager) {
        this.items = items;
        this.dialogManager = dialogManager;
    }

    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_notificationitem, parent, false);
        return new NotificationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final NotificationViewHolder holder, final int position) {
        holder.item = items.get(position);
        holder.idView.setText(items.get(position).boxId);
        // labelResId and colorResId are resource IDs: setText with an int uses the resource
        // overload, and setBackgroundResource resolves the color drawable.
        holder.contentView.setText(items.get(position).labelResId);
        holder.timestampView.setText(items.get(position).getFormattedTime());
        holder.counterView.setText(items.get(position).getElapsedTime());

        // Visibility and the click listener are set in both branches because rows are recycled;
        // without the else branches, a reused row would keep the previous item's icon or listener.
        if (items.get(position).iconData.alarmOn) {
            holder.warnImage.setVisibility(View.VISIBLE);
        } else {
            holder.warnImage.setVisibility(View.GONE);
        }

        // The click is wired by padAttached, independently of alarmOn. A pad attached with the
        // alarm off gives a listener on a hidden icon, which cannot be tapped.
        if (items.get(position).iconData.padAttached) {
            holder.warnImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogManager.showAlert(items.get(position).dialogData);
                }
            });

        } else {
            holder.warnImage.setOnClickListener(null);
        }

        holder.backgroundView.setBackgroundResource(items.get(position).colorResId);

        // Setting even an empty listener makes the row clickable, so taps on the row are consumed
        // there and do nothing.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Looks up each child view once when the row is inflated, so binding only sets values.
     */
    public class NotificationViewHolder extends RecyclerView.ViewHolder {
        public final View rootView;
        public final TextView idView;
        public final TextView contentView;
        public final TextView timestampView;
        public final RelativeLayout backgroundView;
        public final ImageView warnImage;
        public final TextView counterView;
        /**
         * Reassigned on every bind to the item now shown in this row.
         */
        public PatientEventData item;

        public NotificationViewHolder(View view) {
            super(view);
            rootView = view;
            idView = (TextView) view.findViewById(R.id.id);
            contentView = (TextView) view.findViewById(R.id.content);
            warnImage = (ImageView) view.findViewById(R.id.warn_image);
            backgroundView = (RelativeLayout) view.findViewById(R.id.notification_background);
            timestampView = (TextView) view.findViewById(R.id.alert_timestamp);
            counterView = (TextView) view.findViewById(R.id.out_out_bed_counter);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + contentView.getText() + "'";
        }
    }
}
