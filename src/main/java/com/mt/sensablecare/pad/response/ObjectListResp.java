/*
 * Response whose "datas" array is parsed into a list of untyped objects.
 */
package com.mt.sensablecare.pad.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ObjectListResp extends BaseResp {

    @SerializedName("datas")
    @Expose
    private List<Object> items = null;

}
