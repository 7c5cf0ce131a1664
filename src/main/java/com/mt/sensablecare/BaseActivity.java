package com.mt.sensablecare;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.inputmethod.InputMethodManager;

import com.mt.sensablecare.backend.BackendServiceManager;
import com.mt.sensablecare.feedback.ConnStatusBannerManager;
import com.mt.sensablecare.feedback.DialogManager;

/**
 * Base of the app's screens: gives each one a DialogManager keyed on the screen's own class, which
 * shows dialogs only while the screen is resumed, and the station connection banner; tells the
 * backend whether the app is in the foreground.
 */
public class BaseActivity extends AppCompatActivity {

    protected DialogManager tracker;
    private ConnStatusBannerManager connStatusBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Built before the subclass's onCreate body runs, which may already use it.
        tracker = new DialogManager(getClass(), this);
        // The banner is built before the subclass's onCreate for the same reason as the tracker.
        connStatusBanner = new ConnStatusBannerManager(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        // The framework's onResume runs before the dialogs and banner start.
        super.onResume();
        tracker.resume();
        connStatusBanner.start();
        // Every screen sets this on resume and clears it on pause. Moving between two screens
        // marks the app as background for a moment and then as foreground again.
        BackendServiceManager.getInstance().setAppInBackground(false);
    }

    @Override
    protected void onPause() {
        // hideAll, not pause: pause() disables the token-invalid receiver for good.
        tracker.hideAll();
        // The banner updates only between onResume and onPause.
        connStatusBanner.stop();
        BackendServiceManager.getInstance().setAppInBackground(true);
        // Dialogs and the banner are stopped before the framework's onPause runs.
        super.onPause();
    }

    /**
     * Failures are swallowed because getCurrentFocus() returns null when no view has focus.
     */
    protected void hideKeyboard() {
        try {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {

        }
    }
}
