/*
 * Tells dispatchStatus which connection state a report changes.
 */
package com.mt.sensablecare.network;

public enum WsStatusType {
    EventMonitorWsStatus,
    RawMonitorWsStatus,
    SystemConnStatus
}
