/*
 * Lists the files in the app's "VCF files" folder under its external files directory. Each row
 * shows the file name, its last-modified time and the number of vCards ezvcard parses from it, and
 * a tap lets the user restore, share or delete that file. onCreateView inflates the layout, reads
 * the folder and fills the list. A tap opens a three-option dialog that leads to a confirm dialog
 * and then RestoreContactsActivity, to a share chooser, or to a delete followed by a fresh read of
 * the folder. fileArr and vcfArrayList are rebuilt together on every read, so a list position
 * names the same file in both.
 */
package com.zentarel.backup.restore.all.data.contactbackup.activity;

import android.app.AlertDialog;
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

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.zentarel.backup.restore.all.data.contactbackup.R;
import com.zentarel.backup.restore.all.data.contactbackup.adapters.FileListAdapter;
import com.zentarel.backup.restore.all.data.contactbackup.data.LocalVcfFile;
import com.zentarel.backup.restore.all.data.contactbackup.utils.Constants;

import ezvcard.Ezvcard;
import ezvcard.VCard;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class LocalFilesVcfFragment extends Fragment {
	private View view;
	private ListView fileList;
	private TextView txtStatus;
	/**
	 * Folder entries in display order, kept so a tapped row position can be turned back into a
	 * File; it is set only when the folder exists.
	 */
	private File[] fileArr;
	private FileListAdapter adapter;
	/**
	 * Rows handed to the adapter, one per entry of fileArr and in the same order.
	 */
	private ArrayList<LocalVcfFile> vcfArrayList;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.v("online", "oncreate view call hoy");
		view = inflater.inflate(R.layout.layout_localfiles_vcf_fragment,
				container, false);
		initUI();
		// initUI must run first, because setListView writes to txtStatus and fileList and needs
		// this list filled.
		vcfArrayList = getFileListfromSDCard();
		setListView();
		return view;
	}

	private void initUI() {
		fileList = (ListView) view.findViewById(R.id.localFilesListview);
		txtStatus=(TextView) view.findViewById(R.id.txtStatus);
	}
	
	/**
	 * Builds one row per folder entry, parsing each file to count its cards; when the folder does
	 * not exist it returns an empty list, which setListView shows as the no-files message.
	 */
	private ArrayList<LocalVcfFile> getFileListfromSDCard() {
		String dir_path = getContext().getExternalFilesDir(null).getPath() + File.separator + Constants.STORAGE_FOLDER_NAME + File.separator +"VCF files";
		Log.v("online", "dir_path:"+dir_path);
		File dir = new File(dir_path);
		ArrayList<LocalVcfFile> fileNames = new ArrayList<LocalVcfFile>();
		ArrayList<VCard> cards = null;
		if (dir.isDirectory()) {
			fileArr = dir.listFiles();
			List<File> fileList = Arrays.asList(fileArr);
			// Arrays.asList is a view backed by fileArr, so reversing it reverses fileArr itself;
			// the loop below and later taps by position both use this reversed order.
			Collections.reverse(fileList);
			for (File s : fileArr) {
				try {
					// The contact count is the number of VCard entries parsed; for example, a file
					// holding three vCards gives the string "3" further down.
					cards = (ArrayList<VCard>) Ezvcard.parse(s).all();
				}catch(IOException e){
					// an entry that cannot be read, such as a subfolder, counts no contacts
					cards = new ArrayList<VCard>();
					Log.v("online", "Exception paay:"+e.getMessage());
					e.printStackTrace();
				}
				LocalVcfFile obj_localVcfFile = new LocalVcfFile();
				obj_localVcfFile.setFileName(s.getName());
				Date lastModDate = new Date(s.lastModified());
				DateFormat df= new DateFormat();
				// Android's DateFormat with a 24-hour pattern turns the file's millisecond
				// timestamp into the text shown on the row.
				String mydate=df.format("yyyy-MM-dd HH:mm:ss", lastModDate).toString();
				obj_localVcfFile.setFileDate(mydate);
				obj_localVcfFile.set_Number_of_conatcts(""+cards.size());
				fileNames.add(obj_localVcfFile);
			}
		}
		return fileNames;
	}
	private void setListView(){
		//If there is no files exists on list then it will show message to the user.
		if(vcfArrayList.size()==0){
			txtStatus.setText(getActivity().getResources().getString(R.string.nocontactfile_exists_toshow_string));
		}else {
			txtStatus.setText(getActivity().getResources().getString(R.string.vcf_are_saved_at_string));
		}
		//creating the adapter and setting it to the listview.
		adapter  = new FileListAdapter(getActivity(), R.layout.listview_filelist, vcfArrayList);
		fileList.setAdapter(adapter);
		// Called again after each delete, so a new adapter and listener replace the earlier ones.
		fileList.setOnItemClickListener(new FileItemClickListener());	
	}
	
	public class FileItemClickListener implements AdapterView.OnItemClickListener {
		FileItemClickListener() {}

		@Override
		public void onItemClick(AdapterView<?> parent, View v, 
				int pos, long id) {
			// pos is the row index, which matches fileArr because the rows were built by walking
			// that same reversed array.
			showDialogOption(getActivity(), fileArr[pos]);
			
		}
	}
	//To share the files and restore files and delete the files this options will be useful 
	private void shareFile(File selected_File) {
		// getUriForFile throws IllegalArgumentException when no FileProvider with this authority
		// exists or the file lies outside its configured paths.
		Uri uri = FileProvider.getUriForFile(getActivity(), "com.zentarel.backup.restore.all.data.contactbackup.provider", selected_File);
		Intent iShare = new Intent(Intent.ACTION_SEND);
		iShare.setType("text/plain");
		iShare.putExtra(Intent.EXTRA_STREAM, uri);
		startActivity(Intent.createChooser(iShare, "Share Contact!"));
	}
	
	private void deleteFile(File selected_File) {

		// The path is rebuilt from the folder plus the file name, so only a file of that name
		// sitting directly in the VCF folder is removed.
		String dir_path = getContext().getExternalFilesDir(null).getPath() + File.separator + Constants.STORAGE_FOLDER_NAME + File.separator +"VCF files" + File.separator + selected_File.getName();
		File file_obj=new File(dir_path);
		boolean deleted = file_obj.delete();
		if (deleted) {
			for (int i = 0; i < vcfArrayList.size(); i++) {
				if (selected_File.getName().equals(vcfArrayList.get(i).getFileName())){
					vcfArrayList.remove(i);
					break;
				}
			}

		}
		// The folder is read again whether or not the delete worked, so fileArr and the rows match
		// what is on disk.
		vcfArrayList = getFileListfromSDCard();
		setListView();


		if (deleted) Toast.makeText(getActivity(),getActivity().getResources().getString(R.string.file_is_deleted_string), Toast.LENGTH_LONG).show();
	}
	/**
	 * Asks for confirmation first; only the "Yes" button goes on to openBackup.
	 */
	private void importToDevice(File selected_File){

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
				.setTitle(getActivity().getResources().getString(R.string.are_yousure_string)).setMessage(getActivity().getResources().getString(R.string.message_before_contactrestore_string)).setPositiveButton("Yes",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						openBackup(selected_File);
					}
				}).setNegativeButton("no", new CancelClickListener()).setIcon(R.drawable.inapp);
		builder.show();


	}
	/**
	 * Does nothing itself; the AlertDialog closes on its own when one of its buttons is pressed.
	 */
	public class CancelClickListener implements DialogInterface.OnClickListener {
		CancelClickListener() {}

		@Override
		public void onClick(DialogInterface dialog, int id) {
		}
	}
	private void openBackup(File selected_File) {
		try {
		
			String dir_path = getContext().getExternalFilesDir(null).getPath() + File.separator + Constants.STORAGE_FOLDER_NAME + File.separator +"VCF files" + File.separator + selected_File.getName();
			Log.d("mytest","openBackup"+dir_path);
			Intent intent_display = new Intent(getActivity().getApplicationContext(),
					RestoreContactsActivity.class);
			// RestoreContactsActivity receives the full path of the chosen file under the "path"
			// extra.
			intent_display.putExtra("path", dir_path);
			startActivity(intent_display);

		} catch (Exception e) {

		}
	}

	private void showDialogOption(final Context ctx, final File selected_File) {
		String[] options = ctx.getResources().getStringArray(R.array.restore_share_delete_options);
		final AlertDialog.Builder dialog = new AlertDialog.Builder(ctx);
		dialog.setTitle(ctx.getResources().getString(R.string.select_please_string));
		// Passing -1 leaves no option preselected; which is the index into
		// restore_share_delete_options, so 0 restore, 1 share and 2 delete depend on that array's
		// order.
		dialog.setSingleChoiceItems(options, -1, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface choiceDialog, int which) {
				switch (which) {
					case 0:
						importToDevice(selected_File);
						break;
					case 1:
						shareFile(selected_File);
						break;
					case 2:
						deleteFile(selected_File);
						break;
				}
				// The choice dialog closes after any pick, even an index outside 0 to 2.
				choiceDialog.dismiss();
			}
		});
		AlertDialog alertdialog = dialog.create();
		alertdialog.show();
	}
	
}
