/*
 * Start and stop hooks for monitoring, with no arguments or results.
 */
package com.mt.sensablecare.listener;

public interface MonitorLifecycle {

    void startMonitoring();
    void stopMonitoring();
}
