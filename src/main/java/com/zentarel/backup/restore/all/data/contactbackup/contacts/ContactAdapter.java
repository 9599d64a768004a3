/*
 * Shows Contact objects in a RecyclerView as one checkbox row per contact, labelled with the
 * contact's display name and ticked from its checked flag. The adapter keeps the list reference
 * passed to its constructor, so it shares that list with the caller. Each ViewHolder listens for
 * taps on its row container and passes the holder's position to a ClickListener, so the caller
 * decides what a tap does.
 */
package com.zentarel.backup.restore.all.data.contactbackup.contacts;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.zentarel.backup.restore.all.data.contactbackup.R;

import java.util.List;

public class ContactAdapter extends SelectableAdapter<ContactAdapter.ViewHolder> {

    private static final String TAG = ContactAdapter.class.getSimpleName();
    private static final int ITEM_COUNT = 50;

    private ViewHolder.ClickListener clickListener;
    private List<Contact> contacts;
    Context context;

    public ContactAdapter(Context context, ViewHolder.ClickListener clickListener, List<Contact> contacts) {
        this.context = context;
        this.clickListener = clickListener;
        this.contacts = contacts;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_item, parent, false), clickListener);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.chkContact.setText(contacts.get(position).getDisplayName());
        // Both branches set the checkbox because RecyclerView reuses holders; without the false
        // case, a recycled row would keep the tick of the contact it showed before.
        if (contacts.get(position).isChecked()) {
            holder.chkContact.setChecked(true);
            Log.v("notun","check true hoise: "+position);
        } else {

            holder.chkContact.setChecked(false);
            Log.v("notun","check false hoise: "+position);
        }
    }

    @Override
    public int getItemCount() {
        // The row count follows the shared list, so it changes if the caller edits that list.
        return contacts.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private static final String TAG = "ContactAdapter$ViewHolder";
        CheckBox chkContact;

        RelativeLayout rlContainer;
        private ClickListener listener;

        public ViewHolder(View itemView, ClickListener clickListener) {
            super(itemView);
            this.listener = clickListener;
            rlContainer = itemView.findViewById(R.id.rlContainer);
            chkContact = itemView.findViewById(R.id.chkContact);
            // Taps are caught on the container layout, and onClick reports only the row position,
            // never the checkbox state.
            rlContainer.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Log.v("notun","select hoy: "+getPosition());
            // A null listener is allowed, and taps are then only logged.
            if (listener != null) {
                listener.onItemClicked(getPosition());
            }
        }

        public interface ClickListener {
            void onItemClicked(int position);
        }
    }
}
