/*
 * Shows the help images as swipeable pages with a tab strip as the page indicator. The
 * "is_start_from_activity" extra switches between two modes. With it, the start button is shown,
 * up navigation is off, and both the button and Back open DeploymentNamePromptActivity and finish
 * this screen. Without it, Back behaves normally.
 */
package com.mt.sensablecare.home.help;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import com.mt.sensablecare.BaseActivity;
import com.mt.sensablecare.DeploymentNamePromptActivity;
import com.mt.sensablecare.R;

import java.util.ArrayList;

public class HelpActivity extends BaseActivity {
    private ViewPager viewPager;
    private TabLayout indicator;
    private static final Integer[] imageResIds = new Integer[]{
            R.drawable.help_1,
            R.drawable.help_2,
            R.drawable.help_3,
            R.drawable.help_4,
            R.drawable.help_5,
            R.drawable.help_6,
            R.drawable.help_7,
            R.drawable.help_8
    };
    /**
     * Both static positions are only declared and initialised here and are not read in this class.
     */
    private static int lastPagePosition = 0;
    private static int lastTabPosition = 0;
    private ArrayList<Integer> imageIds = new ArrayList<>();
    boolean startFromActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        Button startToUseBtn = (Button) findViewById(R.id.start_to_use_btn);
        // A missing extra defaults to false, which gives the plain help screen with up navigation.
        startFromActivity = getIntent().getBooleanExtra("is_start_from_activity", false);
        startToUseBtn.setVisibility(startFromActivity ? View.VISIBLE : View.GONE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(!startFromActivity);
        setupPager();

    }

    private void setupPager() {
        // onCreate runs once per instance, so the list is filled once with the eight images in
        // order.
        for (int i = 0; i < imageResIds.length; i++) {
            imageIds.add(imageResIds[i]);
        }
        viewPager = (ViewPager) findViewById(R.id.help_view_pager);
        indicator = (TabLayout) findViewById(R.id.indicator);
        viewPager.setAdapter(new HelpPagerAdapter(this, imageIds));
        // With autoRefresh set to true, the tabs are rebuilt if the pager's adapter changes,
        // giving one indicator tab per page.
        indicator.setupWithViewPager(viewPager, true);
    }


    public void onClickStartToUseBtn(View view) {
        openDeploymentPrompt();
    }

    @Override
    public void onBackPressed() {
        if (startFromActivity) {
            openDeploymentPrompt();
        } else {
            super.onBackPressed();
        }
    }

    private void openDeploymentPrompt() {
        Intent intent = new Intent();
        intent.setClass(this, DeploymentNamePromptActivity.class);
        // finish() removes the help screen, so Back from the prompt does not return here.
        startActivity(intent);
        finish();
    }
}
