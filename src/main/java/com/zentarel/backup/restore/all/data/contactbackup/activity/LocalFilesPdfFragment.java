/*
 * Fragment that lists the PDF files saved in the app's external "PDF files" folder. onCreateView
 * inflates the layout, binds views, scans the folder into LocalPdfFile rows and hands them to a
 * fresh adapter. A row tap looks up the matching File in fileArr and offers open, share or delete.
 * Delete rescans the folder and rebuilds the list, so the displayed rows and fileArr stay in the
 * same order. Opening and sharing go through a FileProvider content URI.
 */
package com.zentarel.backup.restore.all.data.contactbackup.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.zentarel.backup.restore.all.data.contactbackup.BuildConfig;
import com.zentarel.backup.restore.all.data.contactbackup.R;
import com.zentarel.backup.restore.all.data.contactbackup.adapters.PdfFileListAdapter;
import com.zentarel.backup.restore.all.data.contactbackup.data.LocalPdfFile;
import com.zentarel.backup.restore.all.data.contactbackup.utils.Constants;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

public class LocalFilesPdfFragment extends Fragment {

  private View view;
  private TextView txtStatus;
  private ListView fileList;
  private ArrayList<LocalPdfFile> pdfArrayList;
  /**
   * Parallel to pdfArrayList by index; the click listener relies on both having the same order.
   */
  private File[] fileArr;
  private PdfFileListAdapter adapter;

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

    view = inflater.inflate(R.layout.layout_localfiles_pdf_fragment, container, false);
    initUI();

    pdfArrayList = getFileListfromSDCard();
    setListView();
    return view;
  }

  private void initUI() {
    fileList = (ListView) view.findViewById(R.id.localFilesListview);
    txtStatus = (TextView) view.findViewById(R.id.txtStatus);
  }

  private ArrayList<LocalPdfFile> getFileListfromSDCard(){
    // The same folder path is rebuilt in deleteFile, so the two must change together.
    String dir_path = getContext().getExternalFilesDir(null).getPath() + File.separator + Constants.STORAGE_FOLDER_NAME + File.separator + "PDF files";
    Log.v("online","dir_path:"+dir_path);
    File directory = new File(dir_path);
    ArrayList<LocalPdfFile> pdfList = new ArrayList<>();
    // If the folder is missing the list comes back empty and fileArr keeps whatever it held
    // before.
    if (directory.isDirectory()) {
      fileArr = directory.listFiles();
      // Arrays.asList is backed by the array, so this reverses fileArr itself, and the rows follow
      // that reversed order.
      Collections.reverse(Arrays.asList(fileArr));
      for (File sourceFile : fileArr) {
        LocalPdfFile newPdfFile = new LocalPdfFile();
        newPdfFile.setFileName(sourceFile.getName());
        Date lastModDate = new Date(sourceFile.lastModified());
        DateFormat formatter = new DateFormat();
        // Formats the last-modified time as year-month-day with 24-hour time for display.
        String dateText = formatter.format("yyyy-MM-dd HH:mm:ss", lastModDate).toString();
        newPdfFile.setFileDate(dateText);
        pdfList.add(newPdfFile);
      }
    }
    return pdfList;
  }

  private void setListView(){
    // An empty list shows the no-file message; otherwise the status line shows the
    // saved-successfully text.
    if(pdfArrayList.size() == 0){
      txtStatus.setText(getActivity().getResources().getString(R.string.nocontactfile_exists_toshow_string));
    }else{
      txtStatus.setText(getActivity().getResources().getString(R.string.pdf_saved_successfully_string));
    }

    // A new adapter is created on each call, so a rescan fully replaces the displayed rows.
    adapter = new PdfFileListAdapter(getActivity(),R.layout.listview_filelist,pdfArrayList);
    fileList.setAdapter(adapter);

    fileList.setOnItemClickListener(new FileItemClickListener());
  }


  private void showDialogOption(Context context, final File file){
    String[] items = context.getResources().getStringArray(R.array.open_share_delete_options);
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setTitle(context.getResources().getString(R.string.select_please_string));
    // -1 means no option starts selected; the choice index follows the string array order, 0 open,
    // 1 share, 2 delete.
    builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int item) {
        switch (item){
          case 0:
            openFile(file);
            break;
          case 1:
            shareFile(file);
            break;
          case 2:
            deleteFile(file);
            break;
          default:
            break;
        }
        dialog.dismiss();
      }
    });

    AlertDialog alert = builder.create();
    alert.show();
  }

  private void deleteFile(File file){
    // Rebuilds the path from only the file name, so it targets that name inside the PDF folder.
    File deleteFile = new File(getContext().getExternalFilesDir(null).getPath() + File.separator + Constants.STORAGE_FOLDER_NAME + File.separator + "PDF files" + File.separator + file.getName());
    boolean deleted = deleteFile.delete();
    if(deleted){
      for(int i=0;i<pdfArrayList.size();i++){
        if(file.getName().equals(pdfArrayList.get(i).getFileName())){
          pdfArrayList.remove(i);
          break;
        }
      }
    }
    // The rescan replaces the list whether or not the delete succeeded, which keeps fileArr
    // aligned with the rows.
    pdfArrayList = getFileListfromSDCard();
    setListView();

    // The toast appears only when the file was actually removed; a failed delete is silent.
    if(deleted) Toast.makeText(getActivity(),getActivity().getResources().getString(R.string.file_is_deleted_string),Toast.LENGTH_LONG).show();
  }

  private void shareFile(File file){
    Intent share = new Intent(Intent.ACTION_SEND);
    share.setType("application/pdf");
    // The authority is the application id plus ".provider" and must match the provider declared
    // for the app.
    Uri photoURI = FileProvider.getUriForFile(getActivity(), BuildConfig.APPLICATION_ID + ".provider", file);
    share.putExtra(Intent.EXTRA_STREAM, photoURI);
    startActivity(Intent.createChooser(share, "Share Contact!"));
  }

  private void openFile(File file){
    Uri path = FileProvider.getUriForFile(getActivity(), BuildConfig.APPLICATION_ID + ".provider", file);
    Intent objIntent = new Intent(Intent.ACTION_VIEW);
    // Grants the receiving viewer read access to the content URI, which it could not open
    // otherwise.
    objIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    objIntent.setDataAndType(path, "application/pdf");
    try {
      startActivity(objIntent);
    } catch (ActivityNotFoundException e) {
      Log.d("openPdfReaderApps", e.getMessage());
    }
  }

  public class FileItemClickListener implements AdapterView.OnItemClickListener {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      // The position indexes fileArr directly, assuming it matches the adapter's row order.
      showDialogOption(getActivity(), fileArr[position]);
    }
  }

}
