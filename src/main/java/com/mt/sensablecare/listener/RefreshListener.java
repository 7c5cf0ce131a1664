/*
 * A single no-argument callback used to signal that a refresh is wanted.
 */
package com.mt.sensablecare.listener;

public interface RefreshListener {

    void onRefresh();
}
