/*
 * Response whose "datas" object is parsed into a BoxData; getBoxData returns null if that key is
 * absent.
 */
package com.mt.sensablecare.pad.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BoxResp extends BaseResp {

    @SerializedName("datas")
    @Expose
    private BoxData boxData;

    /**
     * @return The datas
     */
    public BoxData getBoxData() {
        return boxData;
    }

}
