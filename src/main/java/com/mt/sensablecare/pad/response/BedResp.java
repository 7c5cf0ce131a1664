/*
 * Response whose "datas" object is parsed as a single BedInfo; getBed returns null when datas is
 * missing.
 */
package com.mt.sensablecare.pad.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BedResp extends BaseResp {

    @SerializedName("datas")
    @Expose
    private BedInfo bed = null;

    /**
     * @return The bed
     */
    public BedInfo getBed() {
        return bed;
    }
}
