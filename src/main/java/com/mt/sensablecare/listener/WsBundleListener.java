package com.mt.sensablecare.listener;

import com.mt.sensablecare.model.BoxStatusReport;
import com.mt.sensablecare.model.PadColorMap;

/**
 * Receives decoded WebSocket payloads: the periodic monitor bundle and updates to the alert
 * settings or colors.
 */
public interface WsBundleListener {

    void onMonitorBundle(BoxStatusReport bundle);

    void onAlertSettingsUpdate(PadColorMap colorMap);
}
