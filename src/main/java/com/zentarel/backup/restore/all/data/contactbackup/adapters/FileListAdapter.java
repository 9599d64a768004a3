/*
 * Turns a list of LocalVcfFile entries into list rows that show the file name, date and contact
 * count. getView inflates listview_filelist only when the list offers no recycled row. It keeps
 * the row's TextViews in a ViewHolder stored as the view's tag, so reused rows skip the
 * findViewById lookups.
 */
package com.zentarel.backup.restore.all.data.contactbackup.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zentarel.backup.restore.all.data.contactbackup.R;
import com.zentarel.backup.restore.all.data.contactbackup.data.LocalVcfFile;

import java.util.ArrayList;

public class FileListAdapter extends ArrayAdapter<LocalVcfFile>
{


    /**
     * Holds the holder of the row bound last. It is reassigned on every getView call before use,
     * so no state carries between rows.
     */
    private ViewHolder viewHolder;

    public FileListAdapter(Context context, int resourceId, ArrayList<LocalVcfFile> items) {
        super(context, resourceId, items);
    }

    private static class ViewHolder {
        private TextView txtFileName;
        private TextView txtFileDate;
        private TextView txtNumberOfContacts;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A null convertView means no row is free for reuse. Inflating with attachToRoot false
        // lets the ListView add the row itself.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext())
                    .inflate(R.layout.listview_filelist, parent, false);
            viewHolder = new ViewHolder();
            
            viewHolder.txtFileName = (TextView) convertView.findViewById(R.id.txtFileName);
            viewHolder.txtFileDate = (TextView) convertView.findViewById(R.id.txtFileDate);
            viewHolder.txtNumberOfContacts = (TextView) convertView.findViewById(R.id.txtNumberOfContacts);
           

            convertView.setTag(viewHolder);

        } else {
            // Recycled rows were all created by the branch above, so their tag is always a
            // ViewHolder.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        LocalVcfFile item = getItem(position);

        if (item!= null) {

        	viewHolder.txtFileName
                    .setText(item.getFileName());
        	viewHolder.txtFileDate
                    .setText(item.getFileDate());
            // The count is converted to text with a suffix, so a value of 12 shows as "12
            // contacts".
            viewHolder.txtNumberOfContacts
                    .setText(item.get_Number_of_conatcts()+" contacts");
        	
        }

        return convertView;
    }
}
