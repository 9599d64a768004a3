package com.zentarel.backup.restore.all.data.contactbackup.contacts;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Base of the contact list adapter.
 */
public abstract class SelectableAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
}
