/*
 * Shows an about screen with the toolbar, an HTML-formatted description, the installed version
 * name and the device's Android ID. It has two click handlers: one opens the website URL from
 * resources in whatever app handles ACTION_VIEW, and one shows the privacy policy in an alert
 * through the inherited tracker.
 */
package com.mt.sensablecare.home;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.mt.sensablecare.BaseActivity;
import com.mt.sensablecare.R;
import com.mt.sensablecare.logging.EnvInfo;
import com.mt.sensablecare.model.ResultMessage;

public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView versionTextView = (TextView) findViewById(R.id.app_version);
        TextView androidIDTextView = (TextView) findViewById(R.id.android_id);
        TextView aboutContextTextView = (TextView) findViewById(R.id.about_context);

        setSupportActionBar(toolbar);

        // Html.fromHtml turns the markup in the string resource into styled text, so tags in
        // about_context render as formatting instead of showing literally.
        aboutContextTextView.setText(Html.fromHtml(getString(R.string.about_context)));

        Context mContext = this.getApplicationContext();
        // Both setText calls share one try, so if the package lookup throws, the Android ID is not
        // set either and both views keep their layout text.
        try {
            versionTextView.setText(mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName);
            androidIDTextView.setText(EnvInfo.getAndroidId(mContext));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void onClickWebSite(View view) {
        try {
            // If no installed app can open the URL, startActivity throws
            // ActivityNotFoundException, which is caught and printed so this screen stays open.
            Intent urlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.about_Official_website_url)));
            startActivity(urlIntent);
        } catch (android.content.ActivityNotFoundException ex) {
            ex.printStackTrace();
        }
    }

    public void onClickPrivacyPolicy(View view) {
        // Title, body and button label are passed as resource IDs, and the single button uses the
        // platform's android.R.string.ok label.
        ResultMessage privacy_msg = new ResultMessage(R.string.privacy_policy_title, R.string.privacy_policy_content, android.R.string.ok);
        tracker.showAlert(privacy_msg, null);
    }

}
