/*
 * Turns each content change notification into an "ACTION_VOL_CHANGED" broadcast, which
 * OnEnvChangedListener logs as a volume change; the observer never reads volumes itself.
 */
package com.mt.sensablecare.logging;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;

public class VolumeObserver extends ContentObserver {

    private Context context;


    public VolumeObserver(Context context) {
        // With no Handler, onChange is not posted to a Looper.
        super(null);
        this.context = context;
    }

    @Override
    public boolean deliverSelfNotifications() {
        return false;
    }

    @Override
    public void onChange(boolean selfChange) {
        Intent myIntent = new Intent().setAction("ACTION_VOL_CHANGED");
        context.sendBroadcast(myIntent);
    }
}
