/*
 * Turns HistoryItem entries into two-line list rows, with the title and detail set from text views
 * in history_list_item. A row with a scan result shows the result text and the item's display and
 * details string. A row without one, such as the placeholder HistoryActivity adds for an empty
 * history, shows the empty-history string resources.
 */
package com.zentarel.backup.restore.all.data.contactbackup.history;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentarel.backup.restore.all.data.contactbackup.R;
import com.google.zxing.Result;

import java.util.ArrayList;

final class HistoryItemAdapter extends ArrayAdapter<HistoryItem> {

    private final Context activity;

    HistoryItemAdapter(Context activity) {
        // Starts from an empty list; HistoryActivity fills it on each reload.
        super(activity, R.layout.history_list_item, new ArrayList<>());
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled view is reused only if it is a LinearLayout; anything else, including null,
        // is replaced by a freshly inflated row.
        if (!(convertView instanceof LinearLayout)) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.history_list_item, parent, false);
        }

        HistoryItem item = getItem(position);

        Result result = item.getResult();
        String title;
        String details;
        // A null result marks the placeholder row, which shows the fixed empty-history texts.
        if (result != null) {
            title = result.getText();
            details =item.getDisplayAndDetails();
        } else {
            Resources res = getContext().getResources();
            title = res.getString(R.string.history_empty);
            details = res.getString(R.string.history_empty_detail);
        }
        ((TextView) convertView.findViewById(R.id.history_title)).setText(title);
        ((TextView) convertView.findViewById(R.id.history_detail)).setText(details);
        return convertView;
    }

}
