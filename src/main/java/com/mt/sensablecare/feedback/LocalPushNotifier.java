/*
 * Posts system notifications while the app runs in the background. These are a persistent
 * server-connection warning, a persistent re-login notice when the login token is reported
 * invalid, and auto-cancelling movement alerts that also vibrate and wake the screen. One shared
 * instance is configured by init, which creates three high-importance channels on Android O and
 * later, registers a receiver for the token-invalid broadcast and enables the notifier. clear
 * reverses this. Most entry points return early while disabled, and posting is skipped whenever
 * BackendService reports the app is not in the background.
 */
package com.mt.sensablecare.feedback;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.elvishew.xlog.XLog;
import com.mt.sensablecare.LogoActivity;
import com.mt.sensablecare.R;
import com.mt.sensablecare.logging.EnvInfo;
import com.mt.sensablecare.logging.EventJsonBuilder;
import com.mt.sensablecare.model.AlertState;
import com.mt.sensablecare.service.BackendService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Process-wide singleton; nothing works until init supplies a context and registers the
 * token-invalid receiver.
 */
public class LocalPushNotifier {
    private Context context;
    private NotificationManager notificationManager;
    private boolean enabled = false;
    /**
     * Set by the broadcast and reset by init and clear. notifyTokenInvalid uses it to choose
     * between posting and cancelling the notice.
     */
    private boolean tokenInvalid;
    private BroadcastReceiver tokenInvalidReceiver;
    private VibrationHelper vibrationHelper;
    /**
     * Cycles through 0 to 47, so at most 48 alert notifications can be shown at once.
     */
    private int alertNotificationId = 0;

    @SuppressLint("StaticFieldLeak")
    private static LocalPushNotifier instance = new LocalPushNotifier();

    public static LocalPushNotifier getInstance() { return instance; }

    private LocalPushNotifier() {
    }

    public void init(Context context) {
        this.context = context;
        vibrationHelper = new VibrationHelper(context);

        notificationManager =(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O. On earlier versions the channel id passed to each
        // builder is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)   {
            // Each id must match, character for character, the id given to the corresponding
            // NotificationCompat.Builder below. Otherwise the notification is posted to a channel
            // that was never created.
            NotificationChannel connChannel = createChannel("server_connection_notification_channel_id", R.string.server_conn_error_noti_channel_name);
            NotificationChannel tokenInvalidChannel = createChannel("login_token_invalid__channel_id", R.string.login_token_invalid_noti_channel_name);
            NotificationChannel alertChannel = createChannel("alert_noti_channel_id", R.string.alert_noti_channel_name);
            notificationManager.createNotificationChannel(connChannel);
            notificationManager.createNotificationChannel(tokenInvalidChannel);
            notificationManager.createNotificationChannel(alertChannel);
        }
        tokenInvalidReceiver = createTokenInvalidReceiver();
        IntentFilter tokenInvalidFilter = new IntentFilter();
        tokenInvalidFilter.addAction("mt25_login_token_invalid_action");
        // Registered on the context passed to init. clear unregisters it through that same stored
        // context.
        context.registerReceiver(tokenInvalidReceiver, tokenInvalidFilter);
        enabled = true;
        tokenInvalid = false;
        Log.d("sensableCare","LocalPushNotificationManager init()");
    }

    /**
     * Every channel gets lights and vibration, and only the alert channel gets an explicit
     * pattern: createVibrationPattern(1) is {0, 250}, a single 250 ms pulse.
     */
    private NotificationChannel createChannel(String id, int nameRes) {
        String name = context.getString(nameRes);
        int importance = NotificationManager.IMPORTANCE_HIGH;
        NotificationChannel channel = new NotificationChannel(id, name, importance);
        channel.enableLights(true);
        channel.enableVibration(true);
        if (id.equals("alert_noti_channel_id")) {
            channel.setVibrationPattern(VibrationHelper.createVibrationPattern(1));
        }
        return channel;
    }

    private BroadcastReceiver createTokenInvalidReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                XLog.i(EventJsonBuilder.create()
                        .addString("description", "Receive token invalid broadcast in localPushNotificationManager")
                        .toJsonString()
                );
                // The flag is recorded even when disabled, but clear resets it to false.
                tokenInvalid = true;
                if (!enabled) return;
                notifyTokenInvalid();
            }
        };
    }

    /**
     * If the app is in the foreground, nothing happens. If the token is invalid and the notice is
     * already showing, it returns. If the token is invalid and no notice is showing, it posts and
     * wakes the screen. If the token is valid, it cancels the notice. This method does not check
     * enabled itself.
     */
    public void notifyTokenInvalid() {
        Log.d("sensableCare", "LocalPushNotificationManager notify token invalid notification ");
        if (!BackendService.appInBackground) return;
        if (tokenInvalid && hasTokenInvalidNotification()) return;
        if (tokenInvalid) {
            XLog.i(EventJsonBuilder.create()
                    .addString("description", "Send token invalid local push notification")
                    .addBoolean("isTokenInvalid", true)
                    .toJsonString()
            );
            // The tag and id together identify the notice. The cancel below and clearAll must use
            // the same pair to remove it.
            notificationManager.notify("login_token_invalid_tah", -2, buildTokenInvalidNotification());
            acquireWakeLock();
        } else {
            XLog.i(EventJsonBuilder.create()
                    .addString("description", "Clear token invalid local push notification")
                    .addBoolean("isTokenInvalid", false)
                    .toJsonString()
            );
            notificationManager.cancel("login_token_invalid_tah", -2);
        }
    }

    /**
     * Matches by id alone and ignores the tag. Among the posts in this class, only the token
     * notice uses -2.
     */
    private boolean hasTokenInvalidNotification() {
        StatusBarNotification[] notifications = notificationManager.getActiveNotifications();
        for (StatusBarNotification notification : notifications) {
            int id = notification.getId();
            if (-2 == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only movement alerts are posted, and only while the app is in the background. Each call logs
     * the event with environment details before posting.
     */
    public void notifyAlert(String patientName, AlertState alertType, Date timestamp) {
        if (!enabled) return;
        if (!alertType.isMovementAlert()) return;
        if (!BackendService.appInBackground) return;

        Locale locale = context.getResources().getConfiguration().locale;
        // The timestamp is formatted with the device's configured locale and shown as the
        // notification's subtext.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", locale);
        String time = sdf.format(timestamp);

        XLog.i(EventJsonBuilder.create()
                .addString("description", "Send local alert notification")
                .addBoolean("isTokenInvalid", false)
                .addString("bedNo",patientName)
                .addString("alertType", alertType.toString())
                .addString("timestamp", time)
                .addString("envInfo", EnvInfo.getEnvInfo(context, false))
                .toJsonString()
        );
        // Each alert gets the next id, so alerts stack up. After id 47, (47 + 1) % 48 gives 0, and
        // the 49th alert replaces the first.
        notificationManager.notify("alert_noti_tag", alertNotificationId, buildAlertNotification(patientName, alertType, time));

        // The delayed eight-pulse vibration starts 750 ms after posting, following the channel's
        // single pulse.
        vibrationHelper.vibrateDelayed();

        alertNotificationId = (alertNotificationId + 1) % 48; // ids cycle so old alert notifications get replaced

        acquireWakeLock();
    }

    public void onServerConnStatusChanged(String connWarningText) {
        Log.d("sensableCare", "LocalPushNotificationManager onServerConnStatusChanged()");
        if (!enabled) return;

        updateConnStatusNotification(connWarningText);
    }

    private void updateConnStatusNotification(String connWarningText) {
        // A null or empty text means there is no warning. The notification is then cancelled even
        // in the foreground, while a new warning is posted only in the background.
        if (TextUtils.isEmpty(connWarningText)) {
            XLog.i(EventJsonBuilder.create()
                    .addString("description", "Clear websocket conn status warning local push notification")
                    .addString("connBannerText", null)
                    .toJsonString()
            );
            notificationManager.cancel("server_conn_noti_tag", -1);
        } else {
            if (!BackendService.appInBackground) return;
            XLog.i(EventJsonBuilder.create()
                    .addString("description", "Send websocket conn status local push notification")
                    .addString("connBannerText", connWarningText)
                    .toJsonString()
            );
            notificationManager.notify("server_conn_noti_tag", -1, buildConnNotification(connWarningText));
            acquireWakeLock();
            Log.d("sensableCare", "LocalPushNotificationManager notify conn warning notification " + connWarningText);
        }
    }

    /**
     * A new lock is made on every call. ACQUIRE_CAUSES_WAKEUP turns the screen on, and the 10000
     * ms timeout releases the lock automatically, so no release call is needed.
     */
    private void acquireWakeLock() {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        @SuppressWarnings("deprecation")
        PowerManager.WakeLock wakeLock = pm.newWakeLock(
                PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                "hippo:wakeTag");
        wakeLock.acquire(10000);
    }


    /**
     * Cancels only the connection warning and the token notice, while alert notifications stay.
     * This method does not check enabled.
     */
    public void clearAll() {
        XLog.i(EventJsonBuilder.create()
                .addString("description", "Clear all local push notification")
                .addString("connBannerText", null)
                .addBoolean("isTokenInvalid", false)
                .toJsonString()
        );
        notificationManager.cancel("server_conn_noti_tag", -1);
        notificationManager.cancel("login_token_invalid_tah", -2);
    }

    /**
     * Only acts if init has run since the last clear; afterwards init must run again to
     * re-register.
     */
    public void clear() {
        Log.d("sensableCare", "LocalPushNotificationManager clear()");
        if (!enabled) return;
        // The receiver goes first, so no broadcast can post a notice between clearing and
        // disabling.
        unregisterTokenInvalidReceiver();
        clearAll();
        enabled = false;
        tokenInvalid = false;
    }

    private void unregisterTokenInvalidReceiver() {
        try {
            if (tokenInvalidReceiver != null) {
                // Clearing the field makes a second unregister do nothing, and a failure is only
                // printed.
                context.unregisterReceiver(tokenInvalidReceiver);
                tokenInvalidReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private Notification buildTokenInvalidNotification() {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "login_token_invalid__channel_id");
        mBuilder.setContentTitle(context.getString(R.string.login_token_invalid_title))
                .setContentText(context.getString(R.string.login_token_invalid_msg))
                .setColor(context.getResources().getColor(R.color.Focus))
                .setSmallIcon(R.drawable.ic_notiicon)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_notiicon_large))
                .setContentIntent(createContentIntent())
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        Notification notification = mBuilder.build();
        // Assigning rather than OR-ing replaces whatever flags the builder set with FLAG_NO_CLEAR
        // alone, so the user cannot swipe the notification away. It stays until it is cancelled by
        // tag and id.
        notification.flags = Notification.FLAG_NO_CLEAR;
        notification.defaults = Notification.DEFAULT_ALL;
        return notification;
    }

    private Notification buildConnNotification(String connWarningText) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "server_connection_notification_channel_id");
        mBuilder.setContentTitle(connWarningText)
                .setContentText(context.getString(R.string.server_conn_error_noti_title))
                .setColor(context.getResources().getColor(R.color.Focus))
                .setSmallIcon(R.drawable.ic_notiicon)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_notiicon_large))
                .setContentIntent(createContentIntent())
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        Notification notification = mBuilder.build();
        // Same treatment as the token notice: the warning persists until
        // updateConnStatusNotification or clearAll cancels it.
        notification.flags = Notification.FLAG_NO_CLEAR;
        notification.defaults = Notification.DEFAULT_ALL;
        return notification;
    }

    private Notification buildAlertNotification(String patientName, AlertState alertType, String time) {

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "alert_noti_channel_id");
        mBuilder.setContentTitle(patientName)
                .setContentText(context.getString(alertType.getLabelRes()))
                .setSubText(time)
                .setColor(context.getResources().getColor(R.color.Focus))
                .setSmallIcon(R.drawable.ic_notiicon)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_notiicon_large))
                .setContentIntent(createContentIntent())
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setVibrate(VibrationHelper.createVibrationPattern(1))
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        Notification notification = mBuilder.build();
        // An alert disappears when tapped. Only default lights are used, because vibration comes
        // from the explicit pattern and the delayed helper.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.defaults = Notification.DEFAULT_LIGHTS;
        return notification;
    }


    /**
     * Every notification type opens LogoActivity with the is_launch_by_noti extra in a fresh task.
     * Request code 0 with FLAG_UPDATE_CURRENT means all types share one PendingIntent, whose
     * extras are refreshed each time.
     */
    private PendingIntent createContentIntent() {
        Intent intent = new Intent(context, LogoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_launch_by_noti", true);
        intent.putExtras(bundle);
        intent.setAction(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Rechecking the token notice here lets an invalid-token state that arrived while the app was
     * in the foreground be posted on a later connection change once the app is in the background.
     */
    public void onConnStatusChanged(String connWarningText) {
        if (!enabled) return;
        updateConnStatusNotification(connWarningText);
        notifyTokenInvalid();
    }

    /**
     * Static and independent of init. It looks only at the alert tag and reports true when no
     * notification service is available.
     */
    public static boolean noAlertNotificationShowing(Context context) {
        NotificationManager notificationManager =(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            StatusBarNotification[] notifications = notificationManager.getActiveNotifications();
            for (StatusBarNotification notification : notifications) {
                String tag = notification.getTag();
                if (tag != null && tag.equals("alert_noti_tag")) return false;
            }
        }
        return true;
    }
}
