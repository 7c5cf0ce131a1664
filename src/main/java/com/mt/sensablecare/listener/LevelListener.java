package com.mt.sensablecare.listener;

import com.mt.sensablecare.pad.response.BaseResp;

/**
 * The type parameter is bound to BaseResp, but onLevelChanged only takes an int level.
 */
public interface LevelListener<T extends BaseResp> {

    void onLevelChanged(int level);
}
