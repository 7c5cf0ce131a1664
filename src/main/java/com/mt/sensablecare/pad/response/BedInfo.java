/*
 * Holds a bed number read from the "bedNo" JSON key, or null when the key is absent.
 */
package com.mt.sensablecare.pad.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BedInfo {

    @SerializedName("bedNo")
    @Expose
    private String bedNo;


    /**
     * @return The bedNo
     */
    public String getBedNo() {
        return bedNo;
    }


}
