/*
 * Deprecated service that, on each start, has EventProvider build notification items in one of
 * three rotating modes and broadcasts them with action WEBSOCKET_GET_IAN under the extra
 * NotificationItemDataArray. It returns no binder, so it can only be started, not bound. The mode
 * is kept in a static counter, so the rotation carries over between starts while the process
 * lives.
 */
package com.mt.sensablecare.home;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.mt.sensablecare.PatientEventData;
import com.mt.sensablecare.notification.EventProvider;

import java.util.ArrayList;

@Deprecated
public class AlarmNotifyService extends Service {
    /**
     * Cycles 0 → 1 → 2 → 0: each start passes the current value to setMode and then advances it.
     * For example, four starts use modes 0, 1, 2 and then 0 again. A value outside 0–2 matches no
     * branch, so setMode is skipped and phase stays put.
     */
    static int phase = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("JJJJJ", "AlarmNotifyService got created");
        Toast.makeText(this, "AlarmNotifyService.onCreate()", Toast.LENGTH_LONG).show();
    }
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        EventProvider event = new EventProvider(this.getApplicationContext());
        if (0 == phase) {
            event.setMode(phase); phase = 1;
        }
        else if (1 == phase) {
            event.setMode(phase); phase = 2;
        }
        else if (2 == phase) {
            event.setMode(phase); phase = 0;
        }
        event.refreshNotifications();
        ArrayList<PatientEventData> tester_data = event.buildNotifications();
        Log.d("JJJJJ", "(SC Alarm)tester_data.length="+tester_data.size());
        Intent TesterIntent = new Intent();
        TesterIntent.setAction("WEBSOCKET_GET_IAN");
        // HomeActivity.alarmReceiver reads this same extra key, so the key and the action must
        // stay in step with any receiver.
        TesterIntent.putParcelableArrayListExtra("NotificationItemDataArray", tester_data);
        getApplicationContext().sendBroadcast(TesterIntent);
        Log.d("JJJJJ", "AlarmNotifyService got started ---Done");
    }
}
