/*
 * Reads device state that decides whether alerts can reach the user and renders it as short
 * strings for logging. The state covers notification permission and channels, stream volumes,
 * ringer mode, airplane mode, Wi‑Fi and connectivity. getEnvInfo calls most of the readers in a
 * fixed order and joins their results into one "EnvInfo:{...}" text, which OnEnvChangedListener
 * compares between broadcasts to detect a change. The static inBackground flag is shared by
 * everyone calling setInBackground or isInBackground, while checkAppBackground reads one of two
 * other background sources. Every method is static and uses the Context only to reach system
 * services or settings.
 */
package com.mt.sensablecare.logging;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;

import com.mt.sensablecare.backend.BackendServiceManager;
import com.mt.sensablecare.service.BackendService;

import java.util.List;

public class EnvInfo {

    /**
     * Process-wide flag reached only through isInBackground and setInBackground; getEnvInfo
     * reports checkAppBackground instead of this value.
     */
    static boolean inBackground;


    public static boolean isPushNotiEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * From API 26 on, each channel becomes "{channelId:..., enabled:...}," with a trailing comma,
     * so two channels give "[{channelId:a, enabled:true},{channelId:b, enabled:false},]" and none
     * give "[]". A channel counts as enabled unless its importance is IMPORTANCE_NONE. Older
     * versions have no channels, so the app-wide notification setting is reported without
     * brackets.
     */
    public static String getNotificationChannelsInfo(Context context) {
        String res = "[";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            List<NotificationChannel> nc = mNotificationManager.getNotificationChannels();

            for (NotificationChannel c : nc) {
                res += "{channelId:" + c.getId()
                        + ", enabled:" + (c.getImportance() != NotificationManager.IMPORTANCE_NONE) + "},";
            }
            res += "]";
        } else {
            res = "channelId:before_android_8_no_channel_id , enabled:" + NotificationManagerCompat.from(context).areNotificationsEnabled();
        }
        return res;
    }

    /**
     * Values are raw stream volume indexes, not percentages, and each stream has its own maximum.
     */
    public static String getVolumeInfo(Context ctx) {
        AudioManager audioManager = (AudioManager) ctx
                .getSystemService(Context.AUDIO_SERVICE);
        int alarmVol = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
        int musicVol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int noti = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
        int ring = audioManager.getStreamVolume(AudioManager.STREAM_RING);
        int system = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);

        return "alarmVol:" + alarmVol + ", musicVol:" + musicVol + ", notiVol:" + noti + ", ringVol:" + ring + ", systemVol:" + system;
    }

    public static String getRingerModeName(Context ctx) {
        AudioManager audioManager = (AudioManager) ctx
                .getSystemService(Context.AUDIO_SERVICE);

        String strRingerMode = "";
        // Any mode other than the three known ones maps to "canNotGetRingerMode" instead of
        // failing.
        switch (audioManager.getRingerMode()) {
            case AudioManager.RINGER_MODE_NORMAL:
                strRingerMode = "normal";
                break;
            case AudioManager.RINGER_MODE_SILENT:
                strRingerMode = "silent";
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                strRingerMode = "vibrate";
                break;
            default:
                strRingerMode = "canNotGetRingerMode";
        }
        return strRingerMode;
    }


    /**
     * The stored setting is an integer: any non-zero value counts as on, and 0 is used when the
     * setting is absent.
     */
    public static boolean isAirplaneModeOn(Context ctx) {
        return Settings.System.getInt(ctx.getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    public static boolean isWifiTurnedOn(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager.isWifiEnabled();
    }

    /**
     * Counts as connected only when the radio is enabled and the current connection has a network
     * id other than -1, which WifiManager reports when not associated with a network.
     */
    public static boolean isWifiConnected(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);

        if (!wifiManager.isWifiEnabled()) {
            return false;
        }

        int networkId = wifiManager.getConnectionInfo().getNetworkId();
        return networkId != -1;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network, getActiveNetworkInfo returns null, and that is reported as
        // disconnected.
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean isInBackground(){
        return inBackground;
    }

    /**
     * Returns the value just stored, so a caller can set and read in one call.
     */
    public static boolean setInBackground(boolean b){
        inBackground = b;
        return inBackground;
    }

    /**
     * true asks the BackendServiceManager singleton; false reads the static field of
     * BackendService.
     */
    public static boolean checkAppBackground(boolean byAppManager) {
        if (byAppManager) {
            return BackendServiceManager.getInstance().isAppInBackground();
        } else {
            return BackendService.appInBackground;
        }
    }

    /**
     * Appends the readers in this fixed order, giving e.g. "EnvInfo:{isPushNotiEnabled:true,
     * isPushNotiChannelEnabled:[...], CurrentVolString:alarmVol:5, ..., isAppInBackground:false}".
     * Network connectivity and the Android id are left out. Listeners compare the whole text, so
     * changing a key or the order makes the next comparison see a change once.
     */
    public static String getEnvInfo(Context context, boolean byAppManager) {
        StringBuilder build = new StringBuilder();
        build.append("EnvInfo:{");
        build.append("isPushNotiEnabled:").append(isPushNotiEnabled(context));
        build.append(", isPushNotiChannelEnabled:").append(getNotificationChannelsInfo(context));
        build.append(", CurrentVolString:").append(getVolumeInfo(context));
        build.append(", getRingerMode:").append(getRingerModeName(context));
        build.append(", isAirplaneModeOn:").append(isAirplaneModeOn(context));
        build.append(", isWifiTurnedOn:").append(isWifiTurnedOn(context));
        build.append(", isWifiConnected:").append(isWifiConnected(context));
        build.append(", isAppInBackground:").append(checkAppBackground(byAppManager));
        build.append("}");
        return build.toString();
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
