/*
 * A preference that draws its own two-radio-button layout and mirrors the choice in the int
 * preference stored under KEY_AUTOBACKUP_METHOD. onCreateView inflates the layout, checks the
 * button matching the stored index, and then attaches a listener that writes back the checked
 * button's position whenever the selection changes. getSelectedRadioBtnId needs that view to exist
 * first.
 */
package com.zentarel.backup.restore.all.data.contactbackup.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zentarel.backup.restore.all.data.contactbackup.R;

public class CustomRadioPreference extends Preference {

    private SharedPreferences prefs;
    private Context context;
    private RadioGroup radioGroup;
    private RadioButton firstRadio;
    private RadioButton secondRadio;

    private int id;

    public CustomRadioPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);

    }

    @Override
    public View onCreateView(ViewGroup parent) {
        super.onCreateView(parent);
        LayoutInflater li = LayoutInflater.from(context);
        View view = li.inflate(R.layout.custom_radio_pref, parent, false);


        radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup1);
        firstRadio = (RadioButton) view.findViewById(R.id.radio0);
        secondRadio = (RadioButton) view.findViewById(R.id.radio1);
        //check the radio button selected, get the value from sharedpref
        id = prefs.getInt(Constants.KEY_AUTOBACKUP_METHOD, 0);
        // Any stored value other than 0 selects the second button. The listener is attached only
        // after this, so this initial check does not write back to preferences.
        if (id == 0)
            firstRadio.setChecked(true);
        else {
            secondRadio.setChecked(true);
        }

        //if  a radio button was checked
        radioGroup.setOnCheckedChangeListener(new RadioCheckedListener());

        return view;
    }


    class RadioCheckedListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            prefs.edit().putInt(Constants.KEY_AUTOBACKUP_METHOD, getSelectedRadioBtnId()).commit();
        }
    }

    /**
     * Returns the checked button's position among all of the group's children, for example 0 for
     * the first child and 1 for the second. radioGroup is only assigned in onCreateView.
     */
    public int getSelectedRadioBtnId() {
        int selectedId = radioGroup.indexOfChild(radioGroup.findViewById(radioGroup
                .getCheckedRadioButtonId()));
        return selectedId;
    }

    public void setCheckedRadioBtn(int selectedIndex) {

    }


}
