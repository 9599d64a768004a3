/*
 * Turns a list of LocalPdfFile entries into rows showing the file name and date from
 * listview_filelist_pdf. It recycles rows the same way the VCF adapter does: it inflates only when
 * no row is offered for reuse and caches the TextViews in a tagged ViewHolder.
 */
package com.zentarel.backup.restore.all.data.contactbackup.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zentarel.backup.restore.all.data.contactbackup.R;
import com.zentarel.backup.restore.all.data.contactbackup.data.LocalPdfFile;

import java.util.ArrayList;

public class PdfFileListAdapter extends ArrayAdapter<LocalPdfFile>
{


    private ViewHolder viewHolder;

    public PdfFileListAdapter(Context context, int resourceId, ArrayList<LocalPdfFile> items) {
        super(context, resourceId, items);
    }

    private static class ViewHolder {
        private TextView txtFileName;
        private TextView txtFileDate;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Inflates a new row only when none can be reused. The parent is passed for layout
        // parameters without attaching the row.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext())
                    .inflate(R.layout.listview_filelist_pdf, parent, false);
            viewHolder = new ViewHolder();
            
            viewHolder.txtFileName = (TextView) convertView.findViewById(R.id.txtFileName);
            viewHolder.txtFileDate = (TextView) convertView.findViewById(R.id.txtFileDate);
           

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        LocalPdfFile item = getItem(position);

        // Text is set only when the adapter returns an item for this position.
        if (item!= null) {

        	viewHolder.txtFileName
                    .setText(item.getFileName());
        	viewHolder.txtFileDate
                    .setText(item.getFileDate());

        	
        }

        return convertView;
    }
}
