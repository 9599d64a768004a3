/*
 * Hosts two tabs, VCF files and PDF files, each a fragment shown in the realtabcontent container,
 * plus a back button that finishes the activity. The starting tab comes from the "key_index" extra
 * and is 0 when the extra is absent. TabChangeListener keeps the title of the current tab white
 * and the other grey, working from the current tab index rather than from the tag.
 */
package com.zentarel.backup.restore.all.data.contactbackup.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTabHost;

import com.zentarel.backup.restore.all.data.contactbackup.R;

public class LocalfileTabsActivity extends AppCompatActivity{
    RelativeLayout tabspec_vcf,tabspec_pdf;
    private FragmentTabHost mTabHost;
    /**
     * Tab to open at start: 0 for the VCF tab and 1 for the PDF tab, following the order of the
     * addTab calls.
     */
    private int index = 0;

    ImageView iv_back;
    TextView txtTitle;
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_localfile_tabs);

        iv_back=findViewById(R.id.iv_back);
        mTabHost = (FragmentTabHost) findViewById(R.id.iv_backm);
        // setup must come before any addTab, since it binds the host to the fragment manager and
        // the container id.
        mTabHost.setup(this, getSupportFragmentManager(),
                R.id.realtabcontent);
        index = getIntent().getIntExtra("key_index", 0);

        LayoutInflater inflater=(LayoutInflater)getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // Custom indicator views, kept in fields so the listener can recolour their tvTitle text
        // later.
        tabspec_vcf = (RelativeLayout)inflater.inflate(R.layout.tabspec_vcf,null);
        tabspec_pdf = (RelativeLayout)inflater.inflate(R.layout.tabspec_pdf,null);
        mTabHost.addTab(mTabHost.newTabSpec("VCF Files").setIndicator(tabspec_vcf),
                LocalFilesVcfFragment.class, null);
        mTabHost.addTab(mTabHost.newTabSpec("PDF Files").setIndicator(tabspec_pdf),
                LocalFilesPdfFragment.class, null);

        TextView tv = tabspec_pdf.findViewById(R.id.tvTitle);
        // The selected tab title is white and the other is #cfcfcf. These lines set the VCF tab as
        // the highlighted one; opening on the PDF tab then recolours both through the listener.
        tv.setTextColor(Color.parseColor("#cfcfcf"));

        TextView tv1 = tabspec_vcf.findViewById(R.id.tvTitle);
        tv1.setTextColor(Color.parseColor("#FFFFFF"));

        // The listener is registered before setCurrentTab so that a start index of 1 fires it;
        // with 0 the tab does not change and the colours set above stay as they are.
        mTabHost.setOnTabChangedListener(new TabChangeListener());
        mTabHost.setCurrentTab(index);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    class TabChangeListener implements TabHost.OnTabChangeListener {

        @Override
        public void onTabChanged(String arg0) {
            // arg0 is the tab tag, but the index is checked instead, so any index other than 0
            // counts as the PDF tab.
            if (mTabHost.getCurrentTab() == 0) {

                TextView tv = tabspec_vcf.findViewById(R.id.tvTitle);
                tv.setTextColor(Color.parseColor("#ffffff"));

                TextView tv1 = tabspec_pdf.findViewById(R.id.tvTitle);
                tv1.setTextColor(Color.parseColor("#cfcfcf"));

            } else {
                TextView tv1 = tabspec_pdf.findViewById(R.id.tvTitle);
                tv1.setTextColor(Color.parseColor("#ffffff"));

                TextView tv = tabspec_vcf.findViewById(R.id.tvTitle);
                tv.setTextColor(Color.parseColor("#cfcfcf"));
            }
        }

    }
}
