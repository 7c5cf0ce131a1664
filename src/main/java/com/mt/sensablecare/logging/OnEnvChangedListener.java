/*
 * Logs changes in the device environment. On each subscribed broadcast it rebuilds the
 * EnvInfo.getEnvInfo snapshot and writes one XLog entry only when that text differs from the
 * snapshot seen last. Wi‑Fi, airplane mode, ringer mode and the custom "ACTION_VOL_CHANGED" are
 * mapped to a description. lastEnvInfo is the only state, so repeated broadcasts with no visible
 * change are dropped.
 */
package com.mt.sensablecare.logging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.elvishew.xlog.XLog;

public class OnEnvChangedListener extends BroadcastReceiver {

    /**
     * Null until the first broadcast, so the first one is always treated as a change.
     */
    private String lastEnvInfo;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            XLog.i(EventJsonBuilder.create()
                    .addString("description", "receive null action in OnEnvChangedListener")
                    .toJsonString());
            return;
        }

        Log.d("OnEnvChangeListener", "====00000000000==== action = " + action + "|");
        // false makes the background value come from the static flag of BackendService.
        String currEnvInfo = EnvInfo.getEnvInfo(context, false);
        // These three values go only to logcat and play no part in the change check.
        boolean bisWifiConnected = EnvInfo.isWifiConnected(context);
        boolean bisWifiTurnedOn = EnvInfo.isWifiTurnedOn(context);
        boolean bisOnline = EnvInfo.isNetworkConnected(context);
        Log.d("OnEnvChangeListener", " ==**==  bisWifiConnected=" + bisWifiConnected + "  bisWifiTurnedOn=" + bisWifiTurnedOn + "  bisOnline=" + bisOnline);


        // When the snapshot is unchanged, nothing is logged and lastEnvInfo keeps its value.
        if (currEnvInfo.equals(lastEnvInfo)) {
            return;
        }

        // An action not listed below keeps -1 and logs nothing, but lastEnvInfo is still updated
        // at the end.
        int position = -1;
        switch (action) {
            case WifiManager.NETWORK_STATE_CHANGED_ACTION:
                position = 0;
                break;
            case WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION:
                position = 1;
                break;
            case Intent.ACTION_AIRPLANE_MODE_CHANGED:
                position = 2;
                break;
            case AudioManager.RINGER_MODE_CHANGED_ACTION:
                position = 3;
                break;
            case "ACTION_VOL_CHANGED":
                position = 4;
                break;
        }

        switch (position) {
            // Both Wi‑Fi actions share one description; the snapshot shows what changed.
            case 0:
            case 1:
                String currState;

                currState = "******* Mobile device wifi state changed";
                Log.d("OnEnvChangeListener", currState);
                currState = "Mobile device wifi state changed";
                String msg = currState;
                Log.d("OnEnvChangeListener", msg);

                XLog.i(EventJsonBuilder.create()
                        .addString("description", msg)
                        .addString("envInfo",currEnvInfo)
                        .toJsonString());
                break;
            case 2:
                XLog.i(EventJsonBuilder.create()
                        .addString("description", "Mobile device airplane mode state changed")
                        .addString("envInfo",currEnvInfo)
                        .toJsonString());
                break;
            case 3:
                XLog.i(EventJsonBuilder.create()
                        .addString("description", "Mobile device ring mode changed")
                        .addString("envInfo",currEnvInfo)
                        .toJsonString());
                break;
            case 4:
                XLog.i(EventJsonBuilder.create()
                        .addString("description","Mobile device vol changed")
                        .addString("envInfo",currEnvInfo)
                        .toJsonString());
                break;
        }
        lastEnvInfo = currEnvInfo;
    }

    /**
     * "ACTION_VOL_CHANGED" comes from VolumeObserver rather than from the system.
     */
    public static IntentFilter buildIntentFilter(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        intentFilter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
        intentFilter.addAction("ACTION_VOL_CHANGED");
        return intentFilter;
    }
}
