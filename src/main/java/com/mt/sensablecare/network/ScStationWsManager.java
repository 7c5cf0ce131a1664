/*
 * Keeps two WebSockets open to a station host, one carrying event reports and one carrying raw pad
 * colour data, and turns their traffic and state changes into listener calls, broadcasts and local
 * push notifications. connectAllWs rebuilds both URLs from the current access token, device ID and
 * station ID, then opens the sockets with one shared listener that tells them apart by comparing
 * against the eventWebSocket and rawWebSocket fields. The connection flags change only through
 * dispatchStatus, which broadcasts only on a transition and records when the event socket dropped.
 * When a socket closes or fails while reconnectOnDisconnect is set, one reconnect runnable is
 * posted on the handler. It keeps re-posting itself with a rising delay until both sockets are
 * open, the event socket has been down over 30 seconds, or the EnvInfo background flag is set.
 */
package com.mt.sensablecare.network;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.elvishew.xlog.XLog;
import com.mt.sensablecare.R;
import com.mt.sensablecare.alerts.CognitoManager;
import com.mt.sensablecare.feedback.LocalPushNotifier;
import com.mt.sensablecare.listener.RefreshListener;
import com.mt.sensablecare.listener.WsBundleListener;
import com.mt.sensablecare.logging.EnvInfo;
import com.mt.sensablecare.logging.EventJsonBuilder;
import com.mt.sensablecare.model.BoxStatusReport;
import com.mt.sensablecare.model.PadColorMap;
import com.mt.sensablecare.model.SystemConnStatus;

import java.util.Date;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public class ScStationWsManager {
    /**
     * Close code that disconnectAllWs passes to both sockets.
     */
    private final int normalCloseCode = 1001;
    /**
     * Base reconnect delay; scheduleReconnect multiplies it by an attempt step from 1 to 4.
     */
    private int reconnectDelayMs = 2000;

    private Context context;
    /**
     * Created in the constructor, so it posts to the looper of the constructing thread, which must
     * have one; the reconnect runnable runs there, while WebSocket callbacks arrive on OkHttp
     * threads.
     */
    private Handler handler;
    /**
     * Non-null while a reconnect chain is scheduled; startReconnect creates it only when null and
     * stopReconnecting clears it, so at most one chain runs at a time.
     */
    private Runnable reconnectRunnable;
    private String defaultToken;

    private String stationHost;
    private String scheme;
    private int port;
    private boolean secure;

    /**
     * Serves both sockets and tells them apart by reference, so callbacks from sockets that
     * connectAllWs has already replaced match neither branch and dispatch no status.
     */
    private WebSocketListener webSocketListener;
    private WebSocket eventWebSocket;
    private WebSocket rawWebSocket;
    private String eventMonitorUrl;
    private String rawMonitorUrl;

    private RefreshListener statusListener;
    private WsBundleListener messageListener;

    private String stationId;
    /**
     * Set in dispatchStatus when the event socket goes from connected to disconnected. It stays 0
     * until then, so isEventDisconnectedTooLong is true before the first such transition.
     */
    private long lastEventDisconnectTime;
    /**
     * Cycles from 0 to 3 in scheduleReconnect and is reset to 0 by stopReconnecting.
     */
    private int reconnectAttempt;

    /**
     * Enables reconnecting on close or failure and the token refresh on disconnect.
     * disconnectAllWs clears it, connectAllWs sets it from its argument, and onOpen sets it once
     * both sockets are up.
     */
    private boolean reconnectOnDisconnect;

    /**
     * Changed only in dispatchStatus and only on a real transition, which is what triggers the
     * broadcasts.
     */
    private boolean eventWsConnected;
    private boolean rawWsConnected;
    private SystemConnStatus systemConnState;


    /**
     * Chooses wss on port 443 or ws on port 8080 from secure and builds the first URLs right away;
     * the token in those URLs comes from CognitoManager inside updateUrls.
     */
    public ScStationWsManager(Context context, String stationHost, String stationId, String accessToken, boolean secure) {
        this.context = context;
        this.defaultToken = "token_none";

        this.stationHost = stationHost;
        this.stationId = stationId;
        this.secure = secure;
        this.scheme = secure ? "wss" : "ws";
        this.port = secure ? 443 : 8080;

        updateUrls(stationId);

        this.handler = new Handler();
        this.reconnectAttempt = 0;
        this.webSocketListener = createWebSocketListener();
    }

    private void updateUrls(String stationId) {
        this.stationId = stationId;
        String createdToken = CognitoManager.getInstance().getAccessToken();

        // If no Android ID is available, the current time in milliseconds takes its place, so that
        // path segment differs on each connect.
        String androidId = EnvInfo.getAndroidId(context) == null ? Long.toString(System.currentTimeMillis()) : EnvInfo.getAndroidId(context);
        if (stationId == null || TextUtils.isEmpty(stationId)) {
            this.eventMonitorUrl = scheme + "://" + stationHost + "/sc/eventMonitorService/1/" + androidId + "/" + createdToken;
            this.rawMonitorUrl = scheme + "://" + stationHost + "/sc/rawMonitorService/" + createdToken;
        } else {
            this.eventMonitorUrl = scheme + "://" + stationHost + "/sc/eventMonitorService/1/" + androidId + "/" + createdToken + "?scid=" + stationId;
            this.rawMonitorUrl = scheme + "://" + stationHost + "/sc/rawMonitorService/" + createdToken + "?scid=" + stationId;
        }
    }

    /**
     * The station ID is captured when the chain starts, so every retry in the chain reconnects to
     * that same station.
     */
    private Runnable createReconnectRunnable(final String scStationId) {
        return new Runnable() {
            @Override
            public void run() {
                Log.d("sensableCare", "reconnectRunnable run()   scStationId=" + scStationId);
                // The first branch ends the chain when the event socket has been down over 30
                // seconds or the EnvInfo background flag is set, a flag that onOpen sets once both
                // sockets connect. The listener is told to refresh, the flag is cleared, and both
                // sockets are closed with auto-reconnect off.
                if (isEventDisconnectedTooLong() || EnvInfo.isInBackground()) {
                    EnvInfo.setInBackground(false);
                    if (statusListener != null) statusListener.onRefresh();
                    disconnectAllWs();
                    stopReconnecting(1);
                } else if (!areAllWsConnected() && reconnectOnDisconnect) {
                    connectAllWs(true, scStationId);
                    scheduleReconnect();
                } else {
                    stopReconnecting(2);
                    Log.d("sensableCare", "reconnectRunnable run() stopReconnecting() areAllWsConnected = "+areAllWsConnected()+"isReconnectUponDisconEnabled = "+reconnectOnDisconnect);
                }
            }
        };
    }

    /**
     * Compares wall-clock time with lastEventDisconnectTime: a drop recorded at time t and a check
     * at t + 31000 ms gives 31000 > 30000, so it returns true.
     */
    public boolean isEventDisconnectedTooLong() {
        long now = new Date().getTime();
        long elapsed =  now - lastEventDisconnectTime;
        return  elapsed > 30000; //30 seconds
    }

    // the delay grows with each attempt and starts over after four attempts
    private void scheduleReconnect() {
        // The delay is (attempt + 1) × 2000 ms, computed before the counter advances, which gives
        // 2000, 4000, 6000 and 8000 ms, then 2000 ms again once the counter wraps from 3 to 0.
        int incr = 1;
        long delayTimeInMillis = (reconnectAttempt + incr) * reconnectDelayMs;

        reconnectAttempt = (reconnectAttempt + incr) % 4;
        Log.d("sensableCare", "postDelayReconnectRunnable() =========== Next delayTimeInMillis: " + delayTimeInMillis);
        // Posts the same runnable object held in reconnectRunnable, which stopReconnecting can
        // then remove.
        handler.postDelayed(reconnectRunnable, delayTimeInMillis);
    }


    private  WebSocketListener createWebSocketListener() {
        WebSocketListener listener = new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                // Reports the opened socket as connected, which broadcasts only if its flag was
                // false.
                super.onOpen(webSocket, response);
                if (webSocket == eventWebSocket) {
                    XLog.i(EventJsonBuilder.create()
                            .addString("description", "EventMonitor websocket connected")
                            .addString("channelName", "EventMonitorService")
                            .addString("connEvent", "connected")
                            .toJsonString());
                    dispatchStatus(WsStatusType.EventMonitorWsStatus, true, null);
                } else if (webSocket == rawWebSocket) {
                    XLog.i(EventJsonBuilder.create()
                            .addString("description", "RawMonitor websocket connected")
                            .addString("channelName", "RawMonitorService")
                            .addString("connEvent", "connected")
                            .toJsonString());
                    dispatchStatus(WsStatusType.RawMonitorWsStatus, true, null);
                }
                // Once both sockets are up it enables auto-reconnect, cancels any pending retry
                // chain and sets the EnvInfo background flag that the reconnect runnable checks.
                if (areAllWsConnected()) {
                    reconnectOnDisconnect = true;
                    XLog.i(EventJsonBuilder.create()
                            .addString("description", "both eventMonitor, rawMonitor ws are connected")
                            .addString("channelName", "RawMonitorService")
                            .addString("connEvent", "connected")
                            .toJsonString());
                    stopReconnecting(3);
                    EnvInfo.setInBackground(true);
                }
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                super.onMessage(webSocket, text);
                // Event frames are parsed as a BoxStatusReport. Its system status goes through
                // dispatchStatus, which broadcasts only on a change, before the full report
                // reaches the message listener.
                if (webSocket == eventWebSocket) {
                    BoxStatusReport report = new BoxStatusReport(text);
                    dispatchStatus(WsStatusType.SystemConnStatus, false, report.systemStatus);
                    if (messageListener != null) messageListener.onMonitorBundle(report);
                } else if (webSocket == rawWebSocket) {
                    // Raw frames are parsed as pad colour maps and go only to the message
                    // listener.
                    PadColorMap colorMap = new PadColorMap(text);
                    if (messageListener != null) messageListener.onPadColorsUpdate(colorMap);
                }
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                super.onClosing(webSocket, code, reason);
                if (webSocket == eventWebSocket) {
                    XLog.i(EventJsonBuilder.create()
                            .addString("description", "EventMonitor websocket closing")
                            .addString("channelName", "EventMonitorService")
                            .addString("connEvent", "closing")
                            .toJsonString());
                    dispatchStatus(WsStatusType.EventMonitorWsStatus, false, null);
                } else if (webSocket == rawWebSocket) {
                    XLog.i(EventJsonBuilder.create()
                            .addString("description", "RawMonitor websocket closing")
                            .addString("channelName", "RawMonitorService")
                            .addString("connEvent", "closing")
                            .toJsonString());
                    dispatchStatus(WsStatusType.RawMonitorWsStatus, false, null);
                }
                // Closing, closed and failure callbacks each call startReconnect when it is
                // enabled; repeated calls from both sockets start only one chain, because
                // startReconnect checks for an existing runnable.
                if (reconnectOnDisconnect) startReconnect();
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                super.onClosed(webSocket, code, reason);
                if (webSocket == eventWebSocket) {
                    XLog.i(EventJsonBuilder.create()
                            .addString("description", "EventMonitor websocket disconnected")
                            .addString("channelName", "EventMonitorService")
                            .addString("connEvent", "disconnected")
                            .addString("reason", reason)
                            .toJsonString());
                    dispatchStatus(WsStatusType.EventMonitorWsStatus, false, null);
                } else if (webSocket == rawWebSocket) {
                    XLog.i(EventJsonBuilder.create()
                            .addString("description", "RawMonitor websocket disconnected")
                            .addString("channelName", "RawMonitorService")
                            .addString("connEvent", "disconnected")
                            .addString("reason", reason)
                            .toJsonString());
                    dispatchStatus(WsStatusType.RawMonitorWsStatus, false, null);
                }
                if (reconnectOnDisconnect) startReconnect();
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                super.onFailure(webSocket, t, response);
                // Failures are handled like closes, and the log also records the throwable and the
                // HTTP response, which may be null.
                if (webSocket == eventWebSocket) {
                    dispatchStatus(WsStatusType.EventMonitorWsStatus, false, null);
                    XLog.i(EventJsonBuilder.create()
                            .addString("description", "EventMonitor websocket error occur")
                            .addString("channelName", "EventMonitorService")
                            .addString("connEvent", "error")
                            .addString("throwable", t.toString())
                            .addString("response", response == null ? "null" : response.toString())
                            .toJsonString());
                } else if (webSocket == rawWebSocket) {
                    dispatchStatus(WsStatusType.RawMonitorWsStatus, false, null);
                    XLog.i(EventJsonBuilder.create()
                            .addString("description", "RawMonitor websocket error occur")
                            .addString("channelName", "RawMonitorService")
                            .addString("connEvent", "error")
                            .addString("throwable", t.toString())
                            .addString("response", response == null ? "null" : response.toString())
                            .toJsonString());
                }
                if (reconnectOnDisconnect) startReconnect();
            }
        };

        return listener;
    }

    public void setStatusListener(RefreshListener statusListener) {
        this.statusListener = statusListener;
    }

    public void setMessageListener(WsBundleListener listener) {
        this.messageListener = listener;
    }

    /**
     * For the two socket types it flips the flag only when the value changes; for system status it
     * stores a new value when it differs from the last one. The broadcast goes out only when
     * something changed, and so does the local push notification, except for raw-socket changes.
     */
    private void dispatchStatus(WsStatusType status, boolean connected, SystemConnStatus sysStatus) {
        boolean shouldDispatch = false;
        Intent intent = new Intent("mt25_wsConnStatusChanged");
        switch (status) {
            case EventMonitorWsStatus:
                if (this.eventWsConnected != connected) {
                    this.eventWsConnected = connected;
                    shouldDispatch = true;
                    intent.putExtra("mt25_isConnected", connected);
                }
                // The token refresh runs on every disconnected report while reconnecting is
                // enabled, even when the flag was already false, since updateUrls reads the token
                // from CognitoManager on each reconnect.
                if (!connected && reconnectOnDisconnect) {
                    //force refresh access token; when gets disconnected
                    CognitoManager.getInstance().refreshAccessToken();
                    XLog.i(EventJsonBuilder.create()
                            .addString("description", "Trigger access token refresh due to EventMonitor websocket disconnected")
                            .toJsonString());
                }
                break;
            case RawMonitorWsStatus:
                if (this.rawWsConnected != connected) {
                    this.rawWsConnected = connected;
                    shouldDispatch = true;
                    intent.putExtra("mt25_isConnected", connected);
                }
                if (!connected && reconnectOnDisconnect) {
                    //force refresh access token; when gets disconnected
                    CognitoManager.getInstance().refreshAccessToken();
                    XLog.i(EventJsonBuilder.create()
                            .addString("description", "Trigger access token refresh due to RawMonitor websocket disconnected")
                            .toJsonString());
                }
                break;
            case SystemConnStatus:
                // Enum values compare by identity; while the stored state is null, every report
                // dispatches, repeated nulls included, and a null after a non-null state is stored
                // and broadcast as null.
                if (this.systemConnState == null || this.systemConnState != sysStatus) {
                    shouldDispatch = true;
                    this.systemConnState = sysStatus;
                    intent.putExtra("mt25_systemConnStatus", sysStatus);
                }
            default:
                break;
        }
        if (shouldDispatch) {
            // Only an event-socket drop stamps lastEventDisconnectTime; connected is always false
            // for SystemConnStatus, but the type check leaves that case out.
            if (!connected && status == WsStatusType.EventMonitorWsStatus) {
                lastEventDisconnectTime = new Date().getTime();
                Log.d("sensableCare", "lastEventMonitorWsSDisconTime updated");
            }
            // The status type goes in under the same key as the action name, next to the
            // connection or system-status extra.
            intent.putExtra("mt25_wsConnStatusChanged", status);
            context.sendBroadcast(intent);
            // Raw-socket changes stop here. Event and system changes also push the current status
            // message, which is null when the event socket is up and the system state is null or
            // Normal.
            if (status == WsStatusType.RawMonitorWsStatus) return;

            String notifMsg = getStatusMessage();
            LocalPushNotifier.getInstance().onServerConnStatusChanged(notifMsg);
        }
    }


    /**
     * Synchronized because close and failure callbacks from the two sockets can arrive on
     * different threads at the same time.
     */
    private void startReconnect() {
        synchronized (this) {
            Log.d("sensableCare", "SCStationWsManager reconnect()");
            if (reconnectRunnable == null) {
                reconnectRunnable = createReconnectRunnable(this.stationId);
                scheduleReconnect();
            }
        }
    }

    /**
     * removeCallbacksAndMessages(null) removes every pending post on this handler, and resetting
     * the counter makes the next chain start again at 2000 ms; src_index is only logged.
     */
    public void stopReconnecting(int src_index) {
        synchronized (this) {
            Log.d("sensableCare", "SCStationWsManager stopReconnecting() --- src_index=" + src_index);
            this.reconnectAttempt = 0;
            this.handler.removeCallbacksAndMessages(null);
            reconnectRunnable = null;
        }
    }

    /**
     * Closes any previous sockets before their fields are overwritten, then rebuilds the URLs so
     * both requests carry the current token and station.
     */
    public void connectAllWs(boolean autoReconnect, String scStationId) {
        disconnectAllWs();

        updateUrls(scStationId);

        Log.d("JJJJJ", "connectAllWs()  scStationId="+scStationId);

        Request eventRequest = new Request.Builder()
                .url(eventMonitorUrl)
                .build();
        Request rawRequest = new Request.Builder()
                .url(rawMonitorUrl)
                .build();

        OkHttpClient okHttpClient;
        // Each socket gets its own client: ChannelManager.buildHttpClient builds it in secure
        // mode, and a default OkHttpClient is used otherwise.
        okHttpClient = secure ? ChannelManager.buildHttpClient(10) : new OkHttpClient();
        this.eventWebSocket = okHttpClient.newWebSocket(eventRequest, webSocketListener);

        okHttpClient = secure ? ChannelManager.buildHttpClient(10) : new OkHttpClient();
        this.rawWebSocket = okHttpClient.newWebSocket(rawRequest, webSocketListener);

        this.reconnectOnDisconnect = autoReconnect;
        Log.d("sensableCare", "connectAllWs() isReconnectUponDisconEnabled = "+autoReconnect);
    }


    public void disconnectAllWs() {
        // Cleared before closing, so close callbacks that arrive afterwards neither start
        // reconnecting nor refresh the token, unless a later connectAllWs or onOpen sets it again.
        this.reconnectOnDisconnect = false;
        Log.d("sensableCare", "disconnectAllWs() isReconnectUponDisconEnabled = false");
        if (eventWebSocket != null) {
            eventWebSocket.close(normalCloseCode, "discon manually");
        }
        if (rawWebSocket != null) {
            rawWebSocket.close(normalCloseCode, "discon manually");
        }
    }

    /**
     * Reflects the last dispatched flags rather than the socket objects, so it stays false until
     * both onOpen callbacks have run.
     */
    public boolean areAllWsConnected() {
        return eventWsConnected && rawWsConnected;
    }

    /**
     * Returns null only when the event socket is up and the system state is null or Normal.
     * Otherwise a down event socket gives the station message, while a connected one maps the
     * system state; for example, BackendDisconn gives the backend message, and any other state
     * falls back to the station message.
     */
    public String getStatusMessage() {
        if (eventWsConnected) {
            if (systemConnState == null || systemConnState == SystemConnStatus.Normal) return null;
        }

        if (!eventWsConnected || systemConnState == null) {
            return context.getString(R.string.SCStationDisconnection);
        } else if (systemConnState == SystemConnStatus.DataHubDisconn) {
            return context.getString(R.string.DataHubDisconnection);
        } else if (systemConnState == SystemConnStatus.BackendDisconn) {
            return context.getString(R.string.BackendDisconnection);
        } else if (systemConnState == SystemConnStatus.DataHubAndBackendDisconn) {
            return context.getString(R.string.DataHubAndBackendDisconnection);
        }
        return context.getString(R.string.SCStationDisconnection);
    }
}
