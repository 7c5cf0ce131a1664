package com.mt.sensablecare.listener;

import com.mt.sensablecare.model.BoxStatusReport;
import com.mt.sensablecare.model.PadColorMap;

/**
 * Receives decoded WebSocket payloads: the periodic monitor bundle from the event socket and the
 * pads' heat-map colours from the raw socket.
 */
public interface WsBundleListener {

    void onMonitorBundle(BoxStatusReport bundle);

    void onPadColorsUpdate(PadColorMap colorMap);
}
