package com.mt.sensablecare.listener;

/**
 * Result of an access token refresh.
 */
public interface TokenRefreshCallback {
    void onRefreshed();
    /**
     * Called instead of onRefreshed when the token could not be renewed.
     */
    void onRefreshFailed();
}
