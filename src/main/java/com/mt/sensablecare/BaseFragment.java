package com.mt.sensablecare;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.mt.sensablecare.feedback.DialogManager;

/**
 * Base of the app's fragments: gives each one a DialogManager keyed on the fragment's own class
 * and built on the host activity, which shows dialogs only while the fragment is resumed.
 */
public class BaseFragment extends Fragment {

    protected DialogManager tracker;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Rebuilt on each attach, on the host context. The tracker is null until the fragment is
        // first attached.
        tracker = new DialogManager(getClass(), context);
    }

    /**
     * Resumes the tracker first, so a subclass may show a dialog right after super.onResume().
     */
    @Override
    public void onResume() {
        super.onResume();
        tracker.resume();
    }

    @Override
    public void onPause() {
        // hideAll rather than pause, for the same reason as in BaseActivity.
        tracker.hideAll();
        super.onPause();
    }
}
