/*
 * Runs the app's backend session as a foreground Android service and exposes it to clients through
 * an AIDL binder. onStartCommand puts the service in the foreground, schedules a daily midnight
 * broadcast and registers receivers and a settings observer. onBind creates the HTTP request
 * shooter and the station websocket manager once, and restores a stored care-unit session if one
 * exists. Account and bed managers are rebuilt from three blocking server lookups, either on a
 * thread started by register() or on a HandlerThread that retries every retryDelayMillis.
 * clearSession() and onDestroy tear the session down. Binder threads, the init thread and the
 * re-init thread share the manager fields; only creation of the shooter, the station manager and
 * the re-init task is guarded by a lock on this.
 */
package com.mt.sensablecare.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;

import com.elvishew.xlog.XLog;
import com.google.gson.Gson;
import com.mt.sensablecare.IBackendService;
import com.mt.sensablecare.PatientEventData;
import com.mt.sensablecare.PatientWindowItemData;
import com.mt.sensablecare.PreferenceStore;
import com.mt.sensablecare.R;
import com.mt.sensablecare.ReqServiceResultCallBack;
import com.mt.sensablecare.listener.RefreshListener;
import com.mt.sensablecare.alerts.AlertPlayer;
import com.mt.sensablecare.alerts.BedManager;
import com.mt.sensablecare.alerts.CognitoManager;
import com.mt.sensablecare.alerts.ErrorMsgManager;
import com.mt.sensablecare.alerts.SelectedCareUnit;
import com.mt.sensablecare.feedback.LocalPushNotifier;
import com.mt.sensablecare.network.HttpRequestShooter;
import com.mt.sensablecare.network.ScApiService;
import com.mt.sensablecare.network.ScStationWsManager;
import com.mt.sensablecare.logging.EnvInfo;
import com.mt.sensablecare.logging.EventJsonBuilder;
import com.mt.sensablecare.logging.LogFileUploader;
import com.mt.sensablecare.logging.OnEnvChangedListener;
import com.mt.sensablecare.logging.VolumeObserver;
import com.mt.sensablecare.model.AlertSettings;
import com.mt.sensablecare.model.AlertState;
import com.mt.sensablecare.model.PadInfo;
import com.mt.sensablecare.pad.response.BaseResp;
import com.mt.sensablecare.pad.response.EventSoundResp;
import com.mt.sensablecare.pad.response.PadListResp;
import com.mt.sensablecare.pad.response.StationInfo;
import com.mt.sensablecare.pad.response.StationMapResp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;

public class BackendService extends Service implements RefreshListener {
  /**
   * Set in both onStartCommand and onBind, because either one may run first.
   */
  private Context appContext;
  private ScStationWsManager stationManager;
  private SelectedCareUnit accountManager;
  private BedManager bedManager;
  /**
   * Created once, in the first onBind. Later binds with another station IP keep the first
   * instance.
   */
  public HttpRequestShooter httpReqShooter;
  /**
   * Replaced by a new stub on every onBind call.
   */
  private IBackendService.Stub serviceBinder;
  private BroadcastReceiver loginInvalidReceiver;
  private OnEnvChangedListener envChangedReceiver;
  private VolumeObserver settingsObserver;
  private LogFileUploader logFileUploader;
  private PreferenceStore prefs;
  /**
   * Static, so it can be read without a binding. It is set from the bind intent (default true) and
   * from setAppInBackground().
   */
  public static boolean appInBackground;

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    super.onStartCommand(intent, flags, startId);

    Log.d("sensableCare","BackendService onStartCommand()");
    appContext = getApplicationContext();
    prefs = new PreferenceStore(appContext);
    // From API 26 a notification needs a channel, so the channel is created before the builder
    // names its id. Older versions use the builder without a channel.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O){
      createNotificationChannel("foreground_service_channel_id", R.string.foreground_service_channel_name);

      Notification notification = new Notification.Builder(appContext, "foreground_service_channel_id")
        .setContentTitle("Cognito 2.5")
        .setLargeIcon(BitmapFactory.decodeResource(getResources(),
          R.drawable.ic_notiicon_large))
        .setSmallIcon(R.drawable.ic_notiicon)
        .setColor(appContext.getResources().getColor(R.color.Focus))
        .build();
      // Both branches use the same notification id, so a later start command updates the one
      // foreground notification instead of adding another.
      startForeground(5566, notification);
    }else {
      Notification notification = new Notification.Builder(appContext)
        .setContentTitle("Cognito 2.5")
        .setLargeIcon(BitmapFactory.decodeResource(getResources(),
          R.drawable.ic_notiicon_large))
        .setSmallIcon(R.drawable.ic_notiicon)
        .setColor(appContext.getResources().getColor(R.color.Focus))
        .build();
      startForeground(5566, notification);
    }


    // Runs on every start command. FLAG_CANCEL_CURRENT and the matching intent make each call
    // replace the earlier alarm instead of adding another.
    scheduleMidnightTrigger();

    // A later start command finds them registered already.
    if (loginInvalidReceiver == null) {
      registerLoginReceiver();
      registerEnvChangedReceiver();
      registerSettingsObserver();
      registerLogFileUploader();
    }

    // START_STICKY asks the system to recreate the service after it is killed. The intent is not
    // read here, so a null intent on restart does no harm.
    return Service.START_STICKY;
  }

  /**
   * Uses a high importance with lights and vibration. Creating a channel whose id already exists
   * does not add a second channel.
   */
  private NotificationChannel createNotificationChannel(String channelId, int channelNameStringId) {
    String channelName = appContext.getString(channelNameStringId);
    NotificationChannel channel = new NotificationChannel(
      channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
    channel.enableLights(true);
    channel.enableVibration(true);
    NotificationManager notificationManager = getSystemService(
      NotificationManager.class);
    notificationManager.createNotificationChannel(channel);

    return channel;
  }

  /**
   * Delay in milliseconds between re-init attempts: 5000 ms is 5 seconds.
   */
  private int retryDelayMillis = 5000;


  @Override
  public IBinder onBind(Intent intent) {
    Log.d("sensableCare","BackendService onBind()");
    appContext = getApplicationContext();
    prefs = new PreferenceStore(appContext);

    // These extras come from the binding client and are used only when the shooter and the station
    // manager are first created.
    String scStationIp = intent.getStringExtra("scStationIp");
    String scStationId = intent.getStringExtra("scStationId");
    String deploymentName = intent.getStringExtra("deployment_name");
    String infoJson = prefs.getString("selected_care_unit_json");
    // A stored care-unit JSON means a selection was saved earlier, so the session is restored
    // without a new register() call.
    boolean shouldInit = (infoJson != null);
    String accountId = prefs.getAccountId();
    String accessToken = prefs.getString("access_token");

    CognitoManager.getInstance().initialize(appContext);


    // A bind intent without this extra counts as the app being in the background.
    boolean isInBackground = intent.getBooleanExtra("is_app_in_background", true);
    appInBackground = isInBackground;
    Log.d("sensableCare", "onBind BackendService with scStationIp = " + scStationIp);

    synchronized (this) {
      // The lock keeps two concurrent binds from each creating a shooter or a station manager.
      if (httpReqShooter == null) {

        httpReqShooter = new HttpRequestShooter(scStationIp, deploymentName, true);
        // onStartCommand may have built the uploader before any bind, when the shooter was still
        // null. Here it gets the real shooter.
        if (logFileUploader != null) {
          logFileUploader.setRequestShooter(httpReqShooter);
        }
      }

      // Uses the access token read from preferences at the first bind.
      if (stationManager == null) {
        stationManager = new ScStationWsManager(appContext, scStationIp, scStationId, accessToken, true);
      }
    }

    // Deserializes the stored JSON into the StationInfo that the managers are built from.
    if (shouldInit) {
      Gson gson = new Gson();
      StationInfo loginInfo = gson.fromJson(infoJson, StationInfo.class);
      initSession(scStationId, accountId, accessToken, loginInfo);
    }

    serviceBinder = (IBackendService.Stub) createBinder();
    return serviceBinder;
  }



  /**
   * Restores the session without a client callback. After a long event-socket outage the managers
   * are rebuilt on the re-init thread, which connects the sockets once it succeeds. Otherwise the
   * existing sockets are just reconnected. In both cases the notifier is reset and shown the
   * current connection status.
   */
  private void initSession(String scStationId,String accountId, String accessToken, StationInfo loginInfo) {
    if (stationManager.isEventDisconnectedTooLong()) {
      startReInitTask(scStationId, accountId, accessToken,loginInfo);
    } else {
      stationManager.connectAllWs(true,scStationId);
    }
    LocalPushNotifier.getInstance().clear();
    LocalPushNotifier.getInstance().init(appContext);
    LocalPushNotifier.getInstance().onServerConnStatusChanged(stationManager.getStatusMessage());
  }


  /**
   * Listens for the token-invalid broadcast, and the field marks in onStartCommand that
   * registration is done.
   */
  private void registerLoginReceiver() {
    loginInvalidReceiver = createLoginReceiver();
    IntentFilter filter = new IntentFilter();
    filter.addAction("mt25_login_token_invalid_action");
    appContext.registerReceiver(loginInvalidReceiver, filter);

  }

  /**
   * Schedules a repeating RTC_WAKEUP broadcast at the next local midnight, repeating every day.
   * Example: at 14:30 on the 10th, one day is added to get the 11th, then hour, minute and second
   * are zeroed, so the first trigger is 00:00:00 on the 11th.
   */
  private void scheduleMidnightTrigger() {
    AlarmManager midNightAlarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);


    Intent midnightIntent = new Intent("mt25_action_midnight");
    // Request code 0 plus this action identify the alarm. cancelMidnightTrigger builds the same
    // pair so that it can match it.
    PendingIntent midNightPendingIntent = PendingIntent.getBroadcast(appContext, 0, midnightIntent,
            PendingIntent.FLAG_CANCEL_CURRENT);
    Calendar dailyTime = Calendar.getInstance();
    dailyTime.add(Calendar.DAY_OF_MONTH, 1);
    dailyTime.set(Calendar.HOUR_OF_DAY, 0);
    dailyTime.set(Calendar.MINUTE, 0);
    dailyTime.set(Calendar.SECOND, 0);


    
    if (midNightAlarmManager != null) {
      // Setting a repeating alarm with a PendingIntent equal to an existing one replaces that
      // alarm.
      midNightAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, dailyTime.getTimeInMillis(), AlarmManager.INTERVAL_DAY, midNightPendingIntent);
      XLog.i(EventJsonBuilder.create()
              .addString("description", "schedule midnight trigger success")
              .toJsonString());
      // Logs the seconds until the first trigger. From 14:30:00 that is 9.5 hours, or 34200.
      Log.d("sensableCare","scheduleMidNightLogTrigger next time (sec)" + (dailyTime.getTimeInMillis() - new Date().getTime()) / 1000);

    } else {
      XLog.i(EventJsonBuilder.create()
              .addString("description", "schedule midnight trigger failed. midnight alarmanager == null")
              .toJsonString());
    }
  }


  private void cancelMidnightTrigger() {
    XLog.i(EventJsonBuilder.create()
            .addString("description", "stop midnight trigger")
            .toJsonString());
    Intent midnightIntent = new Intent("mt25_action_midnight");
    // This rebuilt PendingIntent matches the scheduled one by action and request code, which is
    // what AlarmManager.cancel needs to remove the alarm.
    PendingIntent midNightPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, midnightIntent,
            PendingIntent.FLAG_CANCEL_CURRENT);
    AlarmManager midNightAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
    if (midNightAlarmManager != null) {
      midNightAlarmManager.cancel(midNightPendingIntent);
    }
  }

  private void registerEnvChangedReceiver() {
    envChangedReceiver = new OnEnvChangedListener();
    appContext.registerReceiver(envChangedReceiver, OnEnvChangedListener.buildIntentFilter());
  }

  /**
   * The log records whether the shooter was still null, which happens when the service is started
   * before the first bind.
   */
  private void registerLogFileUploader() {
    XLog.i(EventJsonBuilder.create()
            .addString("description", "register LogFileUploader")
            .addBoolean("isHttpReqShooterNull",httpReqShooter == null)
            .toJsonString());
    logFileUploader = new LogFileUploader(appContext, httpReqShooter);
    appContext.registerReceiver(logFileUploader, LogFileUploader.buildIntentFilter());
  }

  /**
   * notifyForDescendants is true, so a change to any URI under the system settings notifies the
   * observer.
   */
  private void registerSettingsObserver() {
    settingsObserver = new VolumeObserver(appContext);
    appContext.getContentResolver()
        .registerContentObserver(Settings.System.CONTENT_URI, true, settingsObserver);
  }

  /**
   * Each unregister helper catches exceptions such as unregistering a receiver that is not
   * registered, and nulls the field once it succeeds.
   */
  private void unregisterLoginReceiver() {
    try {
      if (loginInvalidReceiver != null) {
        appContext.unregisterReceiver(loginInvalidReceiver);
        loginInvalidReceiver = null;
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  private void unregisterEnvChangedReceiver() {
    try {
      if (envChangedReceiver != null) {
        appContext.unregisterReceiver(envChangedReceiver);
        envChangedReceiver = null;
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  private void unregisterLogFileUploader() {
    try {
      if (logFileUploader != null) {
        appContext.unregisterReceiver(logFileUploader);
        logFileUploader = null;
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  private void unregisterSettingsObserver() {
    try {
      if (settingsObserver != null) {
        appContext.getContentResolver().unregisterContentObserver(settingsObserver);
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }


  /**
   * onReceive only writes a log entry with the stored account id. It changes no session state.
   */
  private BroadcastReceiver createLoginReceiver() {
    return new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        XLog.i(EventJsonBuilder.create()
                .addString("description", "Receive Login token invalid broadcast. Call removeLoginRecordFromSharedPref()")
                .addString("accountId", (new PreferenceStore(context)).getAccountId())
                .toJsonString());
      }
    };
  }

  /**
   * Stub methods run on binder threads. Those that read stationManager rely on onBind having
   * created it before the binder was handed out.
   */
  private IBinder createBinder() {
    return new IBackendService.Stub() {

      @Override
      public void register(final String accountId,final String scStationId,final String stationInfoJson,final ReqServiceResultCallBack cb) throws RemoteException {

        // initAllManagers makes blocking HTTP calls, so it runs on its own thread. The caller
        // learns the outcome through cb.
        new Thread(new Runnable() {
          @Override
          public void run() {
            Log.d("BackendService", "init with acccountId " + accountId);
            Gson gson = new Gson();
            StationInfo loginInfo = gson.fromJson(stationInfoJson, StationInfo.class);
            CognitoManager.getInstance().initialize(getApplicationContext());
            initAllManagers(accountId, scStationId, loginInfo, cb);
          }
        }).start();
      }

      @Override
      public void clearSession() throws RemoteException {
        // clearSession() tears the session down: sockets, re-init task and managers.
        clearManagers();
      }

      // Same reset as in initSession: clear, re-init, then push the current connection status.
      @Override
      public void resetNotifier() throws RemoteException {
        LocalPushNotifier.getInstance().clear();
        LocalPushNotifier.getInstance().init(appContext);
        LocalPushNotifier.getInstance().onServerConnStatusChanged(stationManager.getStatusMessage());
      }

      // The status is pushed only when the app goes to the background. It passes null if the
      // station manager does not exist.
      @Override
      public void setAppInBackground(boolean in) throws RemoteException {
        appInBackground = in;
        if (in) {
          LocalPushNotifier.getInstance().onConnStatusChanged(stationManager == null ? null : stationManager.getStatusMessage());
        }
      }

      @Override
      public void setStationConnect(boolean active, String scStationId) throws RemoteException {

        stationManager.connectAllWs(active, scStationId);
      }

      @Override
      public boolean isReady() throws RemoteException {
        return stationManager.areAllWsConnected();
      }

      @Override
      public String getStatusMessage() throws RemoteException {
        return stationManager.getStatusMessage();
      }

      @Override
      public List<String> getSelectedBedNos() throws RemoteException {
        if (bedManager == null) {
          Log.d("sensableCare", "BackendService getSelectedbedNos() bedManager == null");

          // without a bed manager, read the stored selection for this account and station
          PreferenceStore ps = new PreferenceStore(appContext);
          String accountId = ps.getAccountId();
          String stationId = ps.getStationId();

          Log.d("sensableCare","DEBUG getSelectedbedNos -- from account " + accountId +
           " and "+ stationId +
           "  -- to get" +
           ps.getSelectedBedNos(accountId + "_" + stationId));
          // The key joins account and station ids with an underscore; account "a1" and station
          // "s2" give "a1_s2".
          return ps.getSelectedBedNos(accountId + "_" + stationId);
        } else {
          Log.d("sensableCare","DEBUG getSelectedbedNos -- from  bedManager ... get="
              + bedManager.getSelectedBedNos());
          return bedManager.getSelectedBedNos(); //refer to bedNos from bedManager
        }
      }

      @Override
      public boolean updateSelectedBedNos(List<String> selected) throws RemoteException {
        if (bedManager == null) {
          Log.d("sensableCare", "BackendService updateSelectedBedNos() bedManager == null");
          return false;
        } else {
          // The cast throws ClassCastException if the list passed in is not an ArrayList.
          bedManager.setSelectedBedNos((ArrayList<String>) selected);
        }

        return true;
      }

      //return patientWindows -fill in information
      @Override
      public List<PatientWindowItemData> getPatientWindowItems() throws RemoteException {
        if (bedManager == null) {
          Log.d("sensableCare", "BackendService getPatientWindowItemDataArray() bedManager == null");
          return new ArrayList<>();
        } else {
          // Cards are built on each call from the bed manager's current state.
          return bedManager.patientCardProvider.buildPatientCards();
        }
      }

      //return notification item
      @Override
      public List<PatientEventData> getNotificationItems() throws RemoteException {
        if (bedManager == null) {
          Log.d("sensableCare", "BackendService getNotificationItemDataArray() bedManager == null");
          return new ArrayList<>();
        } else {
          return bedManager.notificationProvider.buildNotifications();
        }
      }


      @Override
      public String getScStationId() throws RemoteException {
        // Unlike getAccountId, there is no fallback to preferences here, so callers must handle
        // null.
        if (accountManager == null) {
          Log.d("sensableCare", "BackendService getScStationId() accountManager == null");
          return null;
        }
        return accountManager.stationId;
      }

      @Override
      public String getAccountId() throws RemoteException {
        if (accountManager == null) {
          Log.d("sensableCare", "BackendService getAccountId() accountManager == null");
          // Falls back to the stored account id so callers can identify the account before
          // register() has finished.
          return (new PreferenceStore(appContext)).getAccountId(); //get AccountId
        }
        return accountManager.accountId;
      }

      @Override
      public String getAccountName() throws RemoteException {
        if (accountManager == null) {
          Log.d("sensableCare", "BackendService getAccountName() accountManager == null");
          // Returns an empty string, not null, when no account is loaded, as getNurseStationName
          // does.
          return "";
        }
        return accountManager.username;
      }

      @Override
      public String getNurseStationName() throws RemoteException {
        if (accountManager == null) {
          Log.d("sensableCare", "BackendService getNurseStationName() accountManager == null");
          return "";
        }
        return accountManager.nurseStationName;
      }

      @Override
      public boolean saveLoginRecord() throws RemoteException {
        if (accountManager == null) {
          Log.d("sensableCare", "saveLoginRecordToSharedPref accountManager == null");
          return false;
        } else {
          // Saves the current account, token and care unit so that a later onBind can restore the
          // session through shouldInit.
          SelectedCareUnit.saveSelection(appContext, accountManager.accountId, accountManager.accessToken,
            accountManager.careUnit);
        }
        return true;
      }

      @Override
      public boolean isBedCheckedOut(String item) throws RemoteException {
        if (bedManager == null) {
          Log.d("sensableCare", "isBedCheckedOut bedManager == null");
          return false;
        } else {
          // A bed counts as checked out when the bed manager reports it inactive.
          return bedManager.isBedInactive(item);
        }

      }
    };
  }


  /**
   * The service is set as the station manager's status listener in initAllManagers. This callback
   * reruns the full re-init with the current account's station, account, token and care unit.
   */
  @Override
  public void onRefresh() {
    startReInitTask(accountManager.stationId,accountManager.accountId, accountManager.accessToken,accountManager.careUnit);
  }

  /**
   * A non-null reInitRunnable marks a re-init task as active. The thread and handler exist only
   * while it does.
   */
  HandlerThread reInitThread;
  private Handler reInitHandler;
  ReInitManagersRunnable reInitRunnable;

  /**
   * Starts at most one re-init task. A call made while one is active does nothing. The current bed
   * manager is stopped first, then the runnable is posted with no delay on a new HandlerThread.
   */
  private void startReInitTask(String scStationId, String accountId, String accessToken, StationInfo loginInfo) {
    synchronized (this) {
      if (reInitRunnable == null) {
        if (bedManager != null) {
          bedManager.stop();
        }

        reInitRunnable = new ReInitManagersRunnable(scStationId, accountId, loginInfo, null);
        reInitThread = new HandlerThread("reInitManagersHandlerThread");
        reInitThread.start();

        reInitHandler = new Handler(reInitThread.getLooper());
        reInitHandler.postDelayed(reInitRunnable, 0);
      }
    }




  }

  /**
   * Removes pending retries and quits the looper. Clearing the runnable lets a later
   * startReInitTask create a new task.
   */
  private void stopReInitTask() {
    synchronized (this) {
      if (reInitRunnable != null) {
        reInitHandler.removeCallbacksAndMessages(null);
        reInitThread.quit();
        reInitRunnable = null;
      }
    }

  }

  /**
   * Runs on the re-init HandlerThread and reposts itself until initAllManagers succeeds. It passes
   * no client callback, so errors only reach the log.
   */
  class ReInitManagersRunnable implements Runnable {
    String accountId;
    String scStationId;
    StationInfo loginInfo;
    ReqServiceResultCallBack callback;

    public ReInitManagersRunnable(String scStationId, String accountId, StationInfo loginInfo, ReqServiceResultCallBack callback) {
      this.scStationId = scStationId;
      this.accountId = accountId;
      this.loginInfo = loginInfo;
      this.callback = callback;
    }

    @Override
    public void run() {
      // The init is tried only when Wi-Fi is connected or some network is connected.
      boolean bisWifiConnected = EnvInfo.isWifiConnected(appContext);
      boolean bisWifiTurnedOn = EnvInfo.isWifiTurnedOn(appContext);
      boolean bisOnline = EnvInfo.isNetworkConnected(appContext);
      Log.d("sensableCare", "ReInitManagersRunnable --  bisWifiConnected: " + bisWifiConnected
              + " bisWifiTurnedOn: "
              + bisWifiTurnedOn
              + " bisOnline: "
              + bisOnline);



      boolean isInitSuccess = false;

      // When offline, isInitSuccess stays false, so this counts as a failed attempt and is retried
      // after the delay.
      if (!bisWifiConnected && !bisOnline) {
        Log.d("sensableCare", " Not Online ... BYPASS ---- ReInitManagersRunnable ");

      } else {
        isInitSuccess = initAllManagers(accountId, scStationId, loginInfo, null);
        Log.d("sensableCare", "ReInitManagersRunnable isInitSuccess: " + isInitSuccess);
      }

      if (isInitSuccess) {
        // The task is stopped before the sockets reconnect, so no further attempt is queued.
        stopReInitTask();
        stationManager.connectAllWs(true,scStationId);

      } else {
        // retry until the managers could be initialized
        reInitHandler.postDelayed(reInitRunnable, retryDelayMillis);
      }
    }
  }

  /**
   * Makes three sequential blocking calls on the short-timeout API: pads by station (box-to-bed
   * map and pad states), box settings (alert settings by box id), then the event-type sound
   * mapping. A response that is not accepted returns false before any field changes. Only after
   * all three are accepted are accountManager and bedManager replaced and wired to the station
   * manager. Returns true on success.
   */
  private boolean initAllManagers(String accountId,String scStationId, StationInfo loginInfo, ReqServiceResultCallBack cb) {
    // The auth header is read before the calls and handed to the new bed manager.
    String authHeader = CognitoManager.getInstance().getAuthHeader();

    Log.d("sensableCare", "XXXXXXXXXXXXXXXXXX  scStationId="+ scStationId+"|");

    ScApiService apiService = httpReqShooter.shortTimeoutApi;
    try {
      Call<PadListResp> padMapCall = apiService.findBoxesBySCStationId(scStationId);
      PadListResp padMapResp = padMapCall.execute().body();
      if (!padMapResp.isAccepted()) {
        handleInitManagersHttpError(padMapResp, cb);
        return false;
      }
      HashMap<String, String> boxBedMap = padMapResp.getBoxBedMap();
      HashMap<String, PadInfo> padStateMap = padMapResp.getPadStateMap();

      Call<StationMapResp> stationMapCall = apiService.findBoxSettingsBySCStationId(scStationId);
      StationMapResp stationMapResp = stationMapCall.execute().body();
      if (!stationMapResp.isAccepted()) {
        handleInitManagersHttpError(stationMapResp, cb);
        return false;
      }
      HashMap<String, AlertSettings> alertSettingsMap = stationMapResp.getAlertSettingsByBoxId();

      Call<EventSoundResp> eventSoundCall = apiService.findEventTypeMapping();
      EventSoundResp eventSoundResp = eventSoundCall.execute().body();
      if (!eventSoundResp.isAccepted()) {
        handleInitManagersHttpError(eventSoundResp, cb);
        return false;
      }
      HashMap<AlertState, Integer> soundMap = eventSoundResp.getSoundMap();
      // The player is built from the sound map and owned by the new bed manager.
      AlertPlayer player = new AlertPlayer(appContext, soundMap);

      accountManager = new SelectedCareUnit(CognitoManager.getInstance().getAccessToken(),
        loginInfo.getStationId(), loginInfo.getNurseStationName(),
        CognitoManager.getInstance().getTokenUsername(), accountId,
              loginInfo);
      bedManager = new BedManager(appContext, httpReqShooter, authHeader, accountId, scStationId, boxBedMap,
          alertSettingsMap, padStateMap, player);

      // Station messages go to the bed manager and connection status goes back to this service,
      // which is what drives onRefresh.
      stationManager.setMessageListener(bedManager);
      stationManager.setStatusListener(this);

      // Success is reported only after all managers are in place.
      if (cb != null) {
        cb.onServiceResponse();
      }
      return true;
    } catch (IOException ex) {
      XLog.tag("sensableCare").build().i("initAllManagers throw IOException :" + ex.toString());
      if (cb != null) {
        try {
          cb.onServiceResponseCode(R.string.connection_failed);
        } catch (RemoteException re) {
          re.printStackTrace();
        }
      }
      ex.printStackTrace();
      return false;
    } catch (RemoteException ex) {
      XLog.tag("sensableCare").build().i("initAllManagers throw RemoteException :" + ex.toString());
      ex.printStackTrace();
      return false;
    }
  }

  private void handleInitManagersHttpError(BaseResp resp, ReqServiceResultCallBack cb) throws RemoteException {
    // A response refused for an invalid token (error code 1) starts a token refresh. The caller
    // still receives the mapped error.
    if (resp.isTokenInvalid()) {
      XLog.i(EventJsonBuilder.create()
              .addString("description", "Init managers http trigger token invalid. Try to refresh access token.")
              .addString("accountId", (new PreferenceStore(appContext)).getAccountId())
              .toJsonString());
      // invalid token, refresh it
      Log.d("eeeeee","refresh token on handleInitManagersHttpError");
      CognitoManager.getInstance().refreshAccessToken();
    }
    // The token refresh above runs whether or not there is a callback. The re-init path passes
    // null, so for it only the refresh happens.
    if (cb != null) {
      int errResStrId = ErrorMsgManager.getErrorStringResId(resp.getErrorCode());
      cb.onServiceResponseCode(errResStrId);
    }
  }

  /**
   * Stops socket traffic first, then cancels any pending re-init so a retry cannot rebuild
   * managers after the clear. The listeners are detached before the bed manager is stopped, so no
   * late message reaches it. The station manager itself is kept for a later register().
   */
  private void clearManagers() {
    Log.d("sensableCare", "BackendService clear()");
    stationManager.disconnectAllWs();
    stationManager.stopReconnecting(4);
    stopReInitTask();
    LocalPushNotifier.getInstance().clear();
    stationManager.setStatusListener(null);
    stationManager.setMessageListener(null);
    accountManager = null;
    if (bedManager != null) {
      bedManager.stop();
      bedManager = null;
    }
  }

  /**
   * Unlike clearSession(), this also cancels the midnight alarm and removes all receivers and the
   * observer.
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
    Log.d("sensableCare","BackendService onDestroy()");
    // Only a bound service has a station manager, and with it managers to clear.
    if (stationManager != null) {
      clearManagers();
    }
    cancelMidnightTrigger();
    unregisterLoginReceiver();
    unregisterEnvChangedReceiver();
    unregisterSettingsObserver();
    // Released before unregistering, because unregisterLogFileUploader nulls the field.
    if (logFileUploader != null) {
      logFileUploader.release();
    }
    unregisterLogFileUploader();
  }


}
