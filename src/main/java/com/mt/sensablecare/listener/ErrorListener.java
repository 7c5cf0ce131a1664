package com.mt.sensablecare.listener;

import com.mt.sensablecare.pad.response.BaseResp;

/**
 * Told the error code of a failed request. The type parameter is bound to BaseResp, but onError
 * only takes the code.
 */
public interface ErrorListener<T extends BaseResp> {

    /**
     * T only ties the listener to a response type; no T value reaches this method.
     */
    void onError(int errorCode);
}
