/*
 * Reads every vCard from a file path passed in the launching intent, then restores the cards into
 * the device contacts on a background task while a progress ring and text counters update. A card
 * with no phone number is inserted directly. Otherwise its formatted name and first number are
 * checked against existing contacts: full matches are counted and skipped, name-only matches are
 * queued in duplicatesNames, and the rest are inserted and recorded in addedContacts. When the
 * task ends, a summary dialog lets the user pick replace, merge or one-by-one handling for the
 * queue, stored in static fields of Constants. loopThroughDuplicateNamesArray then consumes the
 * queue from its head, either recursing after each resolved entry or waiting on a per-contact
 * dialog whose buttons resume it.
 */
package com.zentarel.backup.restore.all.data.contactbackup.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.OperationApplicationException;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zentarel.backup.restore.all.data.contactbackup.R;
import com.zentarel.backup.restore.all.data.contactbackup.contactrestore.AndroidCustomFieldScribe;
import com.zentarel.backup.restore.all.data.contactbackup.contactrestore.ContactOp;
import com.zentarel.backup.restore.all.data.contactbackup.contactrestore.ContactOperations;
import com.zentarel.backup.restore.all.data.contactbackup.contactrestore.DuplicateVCardInfo;
import com.zentarel.backup.restore.all.data.contactbackup.contactrestore.ProgressBarIndicator;
import com.zentarel.backup.restore.all.data.contactbackup.restorecontact_options.Constants;

import ezvcard.VCard;
import ezvcard.io.text.VCardReader;
import ezvcard.property.Telephone;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RestoreContactsActivity extends AppCompatActivity {


    /**
     * Ring indicator driven by currentProgressValue in onProgressUpdate, bound in
     * initiateProressBar.
     */
    ProgressBarIndicator mProgressIndicator1;

    private final String TEMP_NAME = "temp.vcf";
    private Uri uri;
    /**
     * Cards in file order, filled on the UI thread before the task starts and then read by the
     * background task.
     */
    private ArrayList<VCard> VCards = new ArrayList<VCard>();
    private Context context;
    private ContactOperations operations;
    /**
     * Holds only cards inserted after passing both duplicate checks, so its size in the summary
     * excludes cards inserted for lacking a phone number.
     */
    private List<VCard> addedContacts = new ArrayList<VCard>();
    /**
     * Queue of name-only matches; index 0 is always the entry being resolved, and it is removed
     * once handled so the next call sees the following one.
     */
    private List<DuplicateVCardInfo> duplicatesNames = new ArrayList<DuplicateVCardInfo>();
    private List<DuplicateVCardInfo> duplicatesNumbers = new ArrayList<DuplicateVCardInfo>();

    TextView processing_name;
    TextView processing_status;

    /**
     * Ring step per progress update, 1/N of the card count; for example, 4 cards give 0.25.
     */
    float ProgressBarUpdateValue = 0;
    float max = 1;
    float currentProgressValue = 0;
    /**
     * Number of cards whose name and first number were both reported as existing, shown in the
     * summary.
     */
    int fullDuplicatesContacts = 0;
    /**
     * Advanced once per publishProgress call, after it is displayed, so the counter text lags one
     * behind the calls made.
     */
    int processCounter = 0;
    int totalContact = 0;
    float processPercentages = 0;
    TextView process_name_in_center;
    TextView process_counter;
    int progressBarCounter = 0;
    long startTime = 0;

    String path = "";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restore_contacts);
        initiateUIcomponents();
        initiateProressBar();

        // Path of the vCard file chosen by the launching screen; without it nothing is parsed and
        // only the toast below appears.
        path = getIntent().getExtras().getString("path");

        // Set before ContactOperations is built and before any dialog, since both use this
        // context.
        this.context = this;

        this.VCards = new ArrayList<VCard>();
        this.operations = new ContactOperations(context);



        if (path == null) {
            Toast.makeText(context, "Invalid path", Toast.LENGTH_LONG).show();
            return;
        }

        Toast.makeText(context, context.getResources().getString(R.string.restoring_waitplease_string), Toast.LENGTH_LONG).show();
        // Parsing runs synchronously on the UI thread; only the contact writes move to the
        // background task.
        parseFile(path);


    }


    private void parseFile(String result) {

        restoreVCF(result);
    }


    /**
     * Reads all cards first and starts ContactRestoreTask only when the whole file was read. On
     * any exception the task never starts, the cards read so far stay in VCards, and the error
     * only reaches the log.
     */
    public void restoreVCF(String result) {

        VCardReader reader = null;
        try {
            reader = new VCardReader(new File(result));
            try {
                // Registered before the first readNext so the custom Android fields are parsed for
                // every card.
                reader.registerScribe(new AndroidCustomFieldScribe());
                VCard vcard;
                // readNext returns null at end of input, which ends the loop.
                while ((vcard = reader.readNext()) != null) {
                    VCards.add(vcard);
                }
                reader.close();

                Log.d("im", "Restoring");
                // Started after reading completes, so doInBackground sees the full list.
                ContactRestoreTask mAsyncTask = new ContactRestoreTask();
                mAsyncTask.execute();

            } catch (FileNotFoundException e) {
                Log.d("im", "FileNotFoundException:" + e.toString());
            } catch (IOException e) {
                e.printStackTrace();
                Log.d("im", "IOException:" + e.toString());
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("im", "Exception:" + e.toString());
            } finally {
                reader.close();
            }
        } catch (FileNotFoundException e) {
            Log.d("im", "FileNotFoundException:" + e.toString());
        } catch (IOException e) {
            e.printStackTrace();
            Log.d("im", "IOException:" + e.toString());
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("im", "Exception:" + e.toString());
        }
    }


    /**
     * Joins resource strings without separators, so spacing comes from the resources. For example,
     * 3 added, 1 full duplicate and 2 name matches produce the added-count part, the
     * ignored-duplicates part and the needs-action part, in that order.
     */
    private void showMessageAboutResult() {
        StringBuilder message = new StringBuilder();
        if (addedContacts.size() != 0) {
            message.append("" + context.getResources().getString(R.string.total) + addedContacts.size() + " " + context.getResources().getString(R.string.new_contacts_added));
        } else if (addedContacts.size() == 0) {

            message.append(context.getResources().getString(R.string.no_new_contacts_added));
        }

        if (fullDuplicatesContacts == 0) {
            message.append(context.getResources().getString(R.string.no_duplicacy_found));
        } else if (fullDuplicatesContacts != 0) {
            message.append(fullDuplicatesContacts + context.getResources().getString(R.string.duplicates_ignored));
        }

        if (duplicatesNames.size() != 0) {
            message.append(String.valueOf(duplicatesNames.size()) + context.getResources().getString(R.string.partically_duplicates_needs_action));
        }

        showNextStepForResult(message.toString());

    }


    /**
     * With an empty name-match queue only OK is visible; otherwise OK is hidden and the replace,
     * merge and my-actions buttons decide how the queue is processed.
     */
    private void showNextStepForResult(String result) {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.contact_restore_dialog3);
        dialog.setTitle(context.getResources().getString(R.string.result));

        TextView currentProcessResult = (TextView) dialog.findViewById(R.id.currentProcessResultForAllResults);
        currentProcessResult.setText(result);

        Button replcaeBtn = (Button) dialog.findViewById(R.id.replcaeBtnForAllResults);
        Button mergeBtn = (Button) dialog.findViewById(R.id.mergeBtnForAllResults);
        Button myActionBtn = (Button) dialog.findViewById(R.id.myActionsForAllResults);
        Button ok = (Button) dialog.findViewById(R.id.okForAllResults);

        if (duplicatesNames.size() == 0) {
            replcaeBtn.setVisibility(View.GONE);
            mergeBtn.setVisibility(View.GONE);
            myActionBtn.setVisibility(View.GONE);
            ok.setVisibility(View.VISIBLE);
        } else {
            ok.setVisibility(View.GONE);
        }

        // Sets "all"/"replace", so the loop updates every queued contact without further prompts.
        replcaeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Constants.restore_result = "all";
                Constants.restore_result_options = "replace";
                loopThroughDuplicateNamesArray();
            }
        });
        mergeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Constants.restore_result = "all";
                Constants.restore_result_options = "merge";
                loopThroughDuplicateNamesArray();
            }
        });
        // Sets "oneByOne", so the loop shows the per-contact dialog for the head of the queue.
        myActionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Constants.restore_result = "oneByOne";
                Constants.restore_result_options = "replace";
                loopThroughDuplicateNamesArray();
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               dialog.dismiss();
            }
        });
        // Skips showing a window for an activity that is already closing.
        if (!((Activity) context).isFinishing()) {
            dialog.show();
        }
    }


    /**
     * AsyncTask whose background step writes contacts, while the pre, progress and post steps run
     * on the UI thread and touch the views and counters.
     */
    public class ContactRestoreTask extends AsyncTask<String, String, String> {
        int count = 0;

        @Override
        protected void onPreExecute() {
            // Float division, so an empty list yields Infinity here instead of throwing.
            ProgressBarUpdateValue = (float) 1 / (float) VCards.size();
            // The ring is set before the step is added, so the first update shows one step, e.g.
            // 0.25 of 4.
            currentProgressValue = ProgressBarUpdateValue;
            processCounter = 0;
            totalContact = VCards.size();
            processPercentages = 0;

        }

        @Override
        protected String doInBackground(String... strings) {

            // This first message also counts as an update, advancing the ring and counter by one
            // step like each per-card update.
            this.publishProgress("", context.getResources().getString(R.string.may_take_several_min_string));
            restoreContacts();
            return "Checking Complete";
        }

        /**
         * progress[0] is the card's name and progress[1] its status text.
         */
        protected void onProgressUpdate(String... progress) {
            mProgressIndicator1.setValue(currentProgressValue);


            currentProgressValue += ProgressBarUpdateValue;

            try {
                // Computed before processCounter is incremented; for example, with 4 cards the
                // second update gives 1/4*100 = 25.0, shown as 25%.
                processPercentages = (((float) processCounter / (float) totalContact) * 100);
            } catch (Exception e) {
                e.printStackTrace();
            }

            process_name_in_center.setText((String.format("%d", (int) (processPercentages))) + "%");


            processing_name.setText(progress[0]);


            processing_status.setText(progress[1]);


            process_counter.setText(processCounter + "/" + totalContact);
            processCounter++;


        }

        @Override
        protected void onPostExecute(String result) {
            // A failure to play the notification sound is only printed and does not stop the
            // summary.
            try {
                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
                r.play();
            } catch (Exception e) {
                e.printStackTrace();
            }
            processing_name.setVisibility(View.INVISIBLE);
            processing_status.setVisibility(View.INVISIBLE);
            // Runs after every write is done, so the summary counts are final.
            showMessageAboutResult();

        }


        /**
         * Runs on the background thread and classifies each card in list order. Cards without
         * phones take the first branch and publish no progress.
         */
        private void restoreContacts() {
            if (!VCards.isEmpty() && VCards.size() != 0) {
                for (int i = 0; i < VCards.size(); i++) {
                    String name = "Anonymus";
                    // Inserted without any duplicate check and not added to addedContacts.
                    if (VCards.get(i).getTelephoneNumbers() == null || VCards.get(i).getTelephoneNumbers().size() == 0) {
                        try {
                            operations.insertContact(VCards.get(i));

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Log.d("imon", "no phone");
                    } else {
                        // Without a formatted name the placeholder name is used for both lookups
                        // below.
                        if (VCards.get(i).getFormattedName() != null) {
                            name = VCards.get(i).getFormattedName().getValue();
                        }
                        // Only the first telephone entry is used for matching.
                        String number = VCards.get(i).getTelephoneNumbers().get(0).getText();
                        boolean IsFullMatch = ContactOp.isExistsinContacts(context, number, name);
                        if (IsFullMatch) {
                            fullDuplicatesContacts++;
                            publishProgress(name, getResources().getString(R.string.contacts_exists_string));
                        } else {
                            // Returns -1 when no name match exists; otherwise the value is kept as
                            // the duplicate's id and later passed to updateContact as a string.
                            int isPartiallyMatch = ContactOp.isNameExists(context, name);

                            if (isPartiallyMatch != -1) {
                                DuplicateVCardInfo duplicateInfo = new DuplicateVCardInfo();
                                duplicateInfo.setDuplicationType(1);
                                duplicateInfo.setVcard(VCards.get(i));
                                duplicateInfo.setId(isPartiallyMatch);
                                duplicateInfo.setExistingName(name);
                                duplicateInfo.setContactNumber(number);
                                duplicatesNames.add(duplicateInfo);
                                publishProgress(name, context.getResources().getString(R.string.contacts_partially_matched_string));
                            } else {
                                if (!IsFullMatch) {
                                    try {
                                        // Recorded only after the insert returns, so a failed
                                        // insert is neither counted nor reported in progress.
                                        operations.insertContact(VCards.get(i));
                                        addedContacts.add(VCards.get(i));
                                        publishProgress(name, getResources().getString(R.string.contacts_creating_new_string));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }

                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Dialog for the queue head, whose fields the caller reads from index 0. The single buttons
     * resolve that entry, remove it and resume the loop, while the "all" buttons switch the
     * Constants mode.
     */
    public void showRestoreOptionsOfPartiallyDuplicatesContacts(final int id, final VCard vcard, final String existingName, final String contactNumber) {

        if (duplicatesNames.size() == 0) {
            return;
        }
        String name = context.getResources().getString(R.string.name) + existingName + " \n";
        String number = context.getResources().getString(R.string.number) + contactNumber + " \n";

        final String output = name + number;


        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.contact_restore_dialog2);
        dialog.setTitle(context.getResources().getString(R.string.result));
        dialog.setCancelable(true);

        TextView currentProcessResult = (TextView) dialog.findViewById(R.id.currentProcessResult);
        currentProcessResult.setText(output);
        Button mergeBtn = (Button) dialog.findViewById(R.id.mergeBtn);
        Button ignoreBtn = (Button) dialog.findViewById(R.id.ignoreBtn);
        Button replcaeBtn = (Button) dialog.findViewById(R.id.replcaeBtn);


        Button replcaeAllBtn = (Button) dialog.findViewById(R.id.replcaeAllBtn);
        Button mergeAllBtn = (Button) dialog.findViewById(R.id.mergeAllBtn);
        Button ignoreAllBtn = (Button) dialog.findViewById(R.id.ignoreAllBtn);

        replcaeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Updates the existing contact matched by id with the card's name and number, then
                // drops the entry and continues.
                ContactOp.updateContact(context, existingName, contactNumber, id + "");
                dialog.dismiss();
                duplicatesNames.remove(0);
                loopThroughDuplicateNamesArray();
            }
        });
        mergeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Merge inserts the card as a new contact; if the insert throws, the entry stays
                // at the head and the loop is not resumed, though the dialog still closes.
                try {
                    operations.insertContact(vcard);
                    duplicatesNames.remove(0);
                    loopThroughDuplicateNamesArray();
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (OperationApplicationException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });

        ignoreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                duplicatesNames.remove(0);
                loopThroughDuplicateNamesArray();
            }
        });

        replcaeAllBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Constants.restore_result = "all";
                Constants.restore_result_options = "replace";
                loopThroughDuplicateNamesArray();
            }
        });
        mergeAllBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Constants.restore_result = "all";
                Constants.restore_result_options = "merge";
                loopThroughDuplicateNamesArray();
            }
        });
        ignoreAllBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Sets the mode and closes the dialog without calling the loop.
                Constants.restore_result = "all";
                Constants.restore_result_options = "ignore";
            }
        });
        if (!((Activity) context).isFinishing()) {
            dialog.show();
        }
    }


    /**
     * Handles the queue head by mode. "oneByOne" shows a dialog and returns to wait for a button.
     * Replace and merge resolve the entry and recurse, so three queued entries under replace give
     * three updates in nested calls, then an empty-queue return.
     */
    private void loopThroughDuplicateNamesArray() {
        // nothing left to handle once all duplicates are processed
        if (duplicatesNames.isEmpty()) {
            return;
        }
        if (duplicatesNames.size() != 0 || Constants.CHECK_FOR_GOOGLE_DRIVE == 0) {
            final int id = duplicatesNames.get(0).getId();
            final VCard vcard = duplicatesNames.get(0).getVcard();
            final String existingName = duplicatesNames.get(0).getExistingName();

            final String contactNumber = duplicatesNames.get(0).getContactNumber();
            // restore_result is tested first, so "oneByOne" takes precedence over any option
            // value.
            if (Constants.restore_result.equals("oneByOne")) {
                showRestoreOptionsOfPartiallyDuplicatesContacts(id, vcard, existingName, contactNumber);
            } else if (Constants.restore_result_options.equals("replace")) {
                ContactOp.updateContact(context, existingName, contactNumber, id + "");
                duplicatesNames.remove(0);
                loopThroughDuplicateNamesArray();
            } else if (Constants.restore_result_options.equals("merge")) {
                // If the insert throws, the entry is not removed and recursion stops at it.
                try {
                    operations.insertContact(vcard);
                    duplicatesNames.remove(0);
                    loopThroughDuplicateNamesArray();
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (OperationApplicationException e) {
                    e.printStackTrace();
                }
            } else if (Constants.restore_result_options.equals("ignore")) {

            }
        }
    }


    /**
     * Must run after setContentView and before the task publishes progress, because the updates
     * write to these views.
     */
    private void initiateUIcomponents() {
        process_name_in_center = (TextView) findViewById(R.id.progressBarCenter_textView);

        processing_name = (TextView) findViewById(R.id.processing_name);
        processing_status = (TextView) findViewById(R.id.processing_status);
        process_counter = (TextView) findViewById(R.id.process_counter);
    }

    /**
     * Draws a white foreground on a blue background.
     */
    private void initiateProressBar() {
        this.mProgressIndicator1 = (ProgressBarIndicator) this.findViewById(R.id.determinate_progress_indicator1);
        this.mProgressIndicator1.setForegroundColor(Color.parseColor("#ffffff"));
        this.mProgressIndicator1.setBackgroundColor(Color.parseColor("#41a4f5"));
    }


}
