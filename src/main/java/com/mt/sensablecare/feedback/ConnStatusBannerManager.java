/*
 * Shows or hides a connection-warning banner in an activity's layout, based on the backend's
 * current disconnect message. start registers a receiver for the connection-status broadcast and
 * refreshes at once. Each broadcast triggers another refresh, and stop unregisters and then
 * refreshes once more. The refresh-enabled flag starts true and lets a screen suppress every
 * update, which leaves the banner as it last was.
 */
package com.mt.sensablecare.feedback;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mt.sensablecare.R;
import com.mt.sensablecare.backend.BackendServiceManager;

public class ConnStatusBannerManager {

    private Activity activity;
    /**
     * When false, a refresh returns before touching the views, so the banner keeps whatever
     * visibility it last had.
     */
    private boolean connBannerRefreshEnabled;
    private BroadcastReceiver receiver;

    public ConnStatusBannerManager(Activity activity) {
        this.activity = activity;
        connBannerRefreshEnabled = true;
    }

    public void setConnBannerRefreshEnabled(boolean enabled) {
        connBannerRefreshEnabled = enabled;
    }

    public void start() {
        registerConnStatusReceiver();
        refreshConnStatusBanner();
    }

    public void stop() {
        unregisterConnStatusReceiver();
        refreshConnStatusBanner();
    }

    private void refreshConnStatusBanner() {
        if (!connBannerRefreshEnabled) {
            Log.d("sensableCare", activity.getClass().getSimpleName() + "  ConnStatusBannerManager refreshConnStatusBanner() isConnBannerRefreshEnabled == false, not showing connBanner");
            return;
        }
        LinearLayout bannerLayout = activity.findViewById(R.id.banner_layout);
        TextView textView = activity.findViewById(R.id.banner_text);
        // A layout without the banner is skipped rather than treated as an error, so this manager
        // can be attached to any activity.
        if (bannerLayout == null) {
            Log.d("sensableCare", activity.getClass().getSimpleName() + "  ConnStatusBannerManager refreshConnStatusBanner() bannerLayout == null, not showing connBanner");
            return;
        }
        String headerText = BackendServiceManager.getInstance().getDisconnectMessage();
        // A null message means there is nothing to report, so the banner is hidden. Any other
        // text, even an empty one, makes it visible.
        if (headerText == null) {
            bannerLayout.setVisibility(View.GONE);
        } else {
            textView.setText(headerText);
            bannerLayout.setVisibility(View.VISIBLE);
        }
    }

    private void registerConnStatusReceiver() {
        IntentFilter intentFilter = new IntentFilter("mt25_wsConnStatusChanged");
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshConnStatusBanner();
            }
        };
        // The receiver is registered on the activity itself, so it has to be unregistered through
        // that same activity, which is what stop does.
        activity.registerReceiver(receiver, intentFilter);
    }

    private void unregisterConnStatusReceiver() {
        // Unregistering a receiver that is not registered throws, and the exception is only
        // printed. Clearing the field makes a repeated stop do nothing.
        try {
            if (receiver != null) {
                activity.unregisterReceiver(receiver);
                receiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
