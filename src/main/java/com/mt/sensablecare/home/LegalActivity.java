/*
 * Shows the legal notice: the toolbar becomes the action bar, and the legal_message string is
 * rendered as HTML so its markup displays as formatting.
 */
package com.mt.sensablecare.home;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.widget.TextView;

import com.mt.sensablecare.BaseActivity;
import com.mt.sensablecare.R;

public class LegalActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_legal);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView legalContextTextView = (TextView) findViewById(R.id.legal_content);

        setSupportActionBar(toolbar);

        legalContextTextView.setText(Html.fromHtml(getString(R.string.legal_message)));
    }

}
