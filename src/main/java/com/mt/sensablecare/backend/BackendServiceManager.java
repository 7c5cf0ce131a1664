/*
 * Holds the app-wide connection to the backend service addressed by backendServiceAction in
 * backendPackage. init stores the station and deployment settings, bindAndStart starts that
 * service in the foreground and binds to it, and unbindAndStop reverses this. While bound, the
 * AIDL stub stored on connection is the target of the proxy methods; each one that uses it returns
 * a fixed fallback (an empty list, false, an empty string or a disconnection message), or does
 * nothing, when unbound or when the remote call throws. A receiver registered for the
 * token-invalid broadcast tears the binding down. The background flag is cached locally, so it
 * reaches the service in the start intent and again on each connection.
 */
package com.mt.sensablecare.backend;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.elvishew.xlog.XLog;
import com.mt.sensablecare.IBackendService;
import com.mt.sensablecare.PatientEventData;
import com.mt.sensablecare.PatientWindowItemData;
import com.mt.sensablecare.PreferenceStore;
import com.mt.sensablecare.R;
import com.mt.sensablecare.ReqServiceResultCallBack;
import com.mt.sensablecare.alerts.CognitoManager;
import com.mt.sensablecare.callback.NotificationProvider;
import com.mt.sensablecare.callback.PatientCardProvider;
import com.mt.sensablecare.listener.MonitorLifecycle;
import com.mt.sensablecare.logging.EventJsonBuilder;

import java.util.ArrayList;

public class BackendServiceManager {

    /**
     * Created eagerly when the class loads, and getInstance always returns this one object, so the
     * context, station settings, binding and receiver below are shared across the app.
     */
    @SuppressLint("StaticFieldLeak")
    private static BackendServiceManager instance = new BackendServiceManager();

    /**
     * Set by init and used by every call that starts, binds, stops or registers with the system,
     * so init must run before bindAndStart.
     */
    private Context context;
    public static String backendServiceAction = "com.mt.sensablecare.action.BackendService";
    /**
     * AIDL proxy set in onServiceConnected and cleared on disconnect or in unbindAndStop; null
     * means unbound, and the proxy methods check it first.
     */
    private IBackendService backendService;
    public static String backendPackage = "com.mt.sensablecare";
    /**
     * Lets callback-driven code pull patient cards from the service; buildPatientCards delegates
     * to getPatientCards, so it yields an empty list while unbound.
     */
    public PatientCardProvider patientCardProvider = new PatientCardProvider() {
        @Override
        public ArrayList<PatientWindowItemData> buildPatientCards() {
            return getPatientCards();
        }

        @Override
        public void refreshPatientWindow() {
            // not used
        }
    };
    /**
     * Same pattern for notifications: buildNotifications delegates to getNotifications and gets an
     * empty list while unbound or after a RemoteException.
     */
    public NotificationProvider notificationProvider = new NotificationProvider() {
        @Override
        public void refreshNotifications() {
            // not used
        }

        @Override
        public ArrayList<PatientEventData> buildNotifications() {
            return getNotifications();
        }
    };

    /**
     * Listener handed to bindAndStart, kept only until a connection callback starts or stops it
     * and then cleared, so it is notified at most once per bind.
     */
    private MonitorLifecycle pendingListener;
    private ServiceConnection serviceConnection;

    public static BackendServiceManager getInstance() {
        return instance;
    }

    private BackendServiceManager() {
        super();
    }

    private String stationId;
    private String stationIp;
    private String deploymentName;
    private BroadcastReceiver tokenReceiver;
    /**
     * Starts true, so a start intent built before any setAppInBackground call reports the app as
     * in the background.
     */
    private boolean appInBackground=true;


    /**
     * Only stores the values; createServiceIntent reads them later, so changes take effect on the
     * next start, bind or stop.
     */
    public void init(Context context, String scStationId, String targetIpString, String deploymentName) {
        this.context = context;
        this.stationId = scStationId;
        this.stationIp = targetIpString;
        this.deploymentName = deploymentName;
    }

    public void bindAndStart(MonitorLifecycle listener) {
        XLog.i(EventJsonBuilder.create()
                .addString("description", "start and bind BackendService")
                .toJsonString());

        // Registering first means a token-invalid broadcast that arrives during or after binding
        // already tears the service down.
        registerTokenReceiver();

        pendingListener = listener;
        serviceConnection = createServiceConnection();
        // Starting the service as well as binding keeps it running independently of this binding
        // until stopService in unbindAndStop; the bind then delivers the stub to the connection
        // created just above.
        ContextCompat.startForegroundService(context, createServiceIntent());
        context.bindService(createServiceIntent(), serviceConnection, Context.BIND_AUTO_CREATE | Context.BIND_ABOVE_CLIENT);
    }

    /**
     * Reverses bindAndStart: drops the token receiver, unbinds, stops the service and clears the
     * stub. Any exception from these system calls is logged and swallowed, and the steps after the
     * one that threw are skipped.
     */
    public void unbindAndStop() {
        try {
            unregisterTokenReceiver();
            XLog.i(EventJsonBuilder.create()
                    .addString("description", "unbind and stop BackendService")
                    .toJsonString());
            if (serviceConnection != null) {
                context.unbindService(serviceConnection);
            }
            context.stopService(createServiceIntent());
            // Cleared here as well as in onServiceDisconnected, because Android does not deliver
            // onServiceDisconnected when the client unbinds itself; the proxy methods fall back
            // right away.
            backendService = null;
        } catch (Exception e) {
            Log.d("sensableCare", "unbindAndStopBackendService exception: " + e.toString());
        }
    }

    /**
     * Builds a fresh intent each time, carrying the current station IP, station ID, deployment
     * name and background flag as extras; setPackage makes it explicit, so it resolves only within
     * backendPackage.
     */
    private Intent createServiceIntent() {
        Intent intent = new Intent(backendServiceAction);
        intent.setPackage(backendPackage);
        intent.putExtra("scStationIp", stationIp);
        intent.putExtra("scStationId", stationId);
        intent.putExtra("deployment_name", deploymentName);
        intent.putExtra("is_app_in_background", appInBackground);
        return intent;
    }

    /**
     * Unregisters any previous receiver first, so repeated bindAndStart calls leave a single
     * receiver registered.
     */
    private void registerTokenReceiver() {
        unregisterTokenReceiver();
        tokenReceiver = createTokenInvalidReceiver();
        IntentFilter iLogin = new IntentFilter();
        iLogin.addAction("mt25_login_token_invalid_action");
        context.registerReceiver(tokenReceiver, iLogin);
    }

    /**
     * On the token-invalid broadcast it logs the stored account ID and calls unbindAndStop, which
     * also unregisters this same receiver.
     */
    private BroadcastReceiver createTokenInvalidReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                XLog.i(EventJsonBuilder.create()
                        .addString("description", "Receive Login token invalid broadcast. unbind and stop backendService ")
                        .addString("accountId", new PreferenceStore(context).getAccountId())
                        .toJsonString());
                unbindAndStop();
            }
        };

    }

    /**
     * An exception from unregisterReceiver, for example when the receiver is no longer registered,
     * is printed and ignored; the field is cleared only after a successful unregister.
     */
    private void unregisterTokenReceiver() {
        try {
            if (tokenReceiver != null) {
                context.unregisterReceiver(tokenReceiver);
                tokenReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each proxy method from here on that uses backendService follows one pattern: it does nothing
     * or returns a fallback while unbound, and prints and swallows RemoteException from the
     * cross-process call. This one passes the session details and the callback to the service's
     * register call.
     */
    public void initManagers(String accountId, String scStationId, String stationInfoJson, ReqServiceResultCallBack callBack) {
        if (backendService == null) return;
        try {
            backendService.register(accountId, scStationId, stationInfoJson, callBack);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void clearManagers() {
        if (backendService == null) return;
        try {
            backendService.clearSession();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void restartNotifier() {
        if (backendService == null) return;
        try {
            backendService.resetNotifier();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void setStationConnect(boolean isConnected, String scStationId) {
        if (backendService == null) return;
        try {
            backendService.setStationConnect(isConnected, scStationId);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * The fallbacks are new empty lists, never null; the cast expects the service to hand back an
     * ArrayList.
     */
    public ArrayList<String> getSelectedBedNos() {
        if (backendService == null) return new ArrayList<>();
        try {
            return (ArrayList<String>) backendService.getSelectedBedNos();
        } catch (RemoteException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * false covers three cases that callers cannot tell apart: the service rejected the update, it
     * is unbound, or the remote call failed.
     */
    public boolean updateSelectedBedNos(ArrayList<String> bedNos) {
        if (backendService == null) return false;
        try {
            return backendService.updateSelectedBedNos(bedNos);
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    private ArrayList<PatientWindowItemData> getPatientCards() {
        if (backendService == null) return new ArrayList<>();

        try {
            return (ArrayList<PatientWindowItemData>) backendService.getPatientWindowItems();
        } catch (RemoteException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    private ArrayList<PatientEventData> getNotifications() {
        if (backendService == null) return new ArrayList<>();
        try {
            return (ArrayList<PatientEventData>) backendService.getNotificationItems();
        } catch (RemoteException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * Unlike the other getters, the fallback here is the station-disconnection string, so an
     * unbound or failing service reads as a lost station connection.
     */
    public String getDisconnectMessage() {
        if (backendService == null) {
            return context.getString(R.string.SCStationDisconnection);
        }
        try {
            return backendService.getStatusMessage();
        } catch (RemoteException e) {
            e.printStackTrace();
            return context.getString(R.string.SCStationDisconnection);
        }
    }

    /**
     * Android delivers these callbacks on the main thread. On connect the wrapped stub is stored
     * first, so the pending listener's startMonitoring can already use the proxy methods.
     */
    private ServiceConnection createServiceConnection() {
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                backendService = IBackendService.Stub.asInterface(service);
                // Re-sends the cached flag, since it may have changed while the service was
                // unbound.
                setAppInBackground(appInBackground);
                if (pendingListener != null) pendingListener.startMonitoring();
                pendingListener = null;
                Log.d("sensableCare", "BackendService onServiceConnected");
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                backendService = null;
                // After a completed connection pendingListener is already null, so stopMonitoring
                // reaches only a listener that onServiceConnected never consumed.
                if (pendingListener != null) pendingListener.stopMonitoring();
                pendingListener = null;
                Log.d("sensableCare", "bedManagerService onServiceDisconnected");
            }
        };

        return connection;
    }

    /**
     * Reads the station ID from the service, not the stationId field set in init, and returns an
     * empty string while unbound.
     */
    public String getStationId() {
        if (backendService == null) return "";
        try {
            return backendService.getScStationId();
        } catch (RemoteException e) {
            e.printStackTrace();
            return "";
        }
    }

    public void saveSession() {
        if (backendService == null) return;
        try {
            backendService.saveLoginRecord();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public String getAccountId() {
        if (backendService == null) return "";
        try {
            return backendService.getAccountId();
        } catch (RemoteException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Comes from the CognitoManager token rather than the service, so it answers even while
     * unbound.
     */
    public String getUsername() {
        return CognitoManager.getInstance().getTokenUsername();
    }

    public boolean isBedCheckedOut(String bedNo) {
        if (backendService == null) return false;
        try {
            return backendService.isBedCheckedOut(bedNo);
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The local field is updated before the unbound check, so the value survives into the next
     * createServiceIntent and the next onServiceConnected.
     */
    public void setAppInBackground(boolean appInBackground) {
        this.appInBackground = appInBackground;
        if (backendService == null) return;
        try {
            backendService.setAppInBackground(appInBackground);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public boolean isAppInBackground() {
        return appInBackground;
    }

}
