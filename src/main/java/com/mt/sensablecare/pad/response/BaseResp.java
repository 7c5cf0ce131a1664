package com.mt.sensablecare.pad.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Common envelope for every response: a success flag and a numeric error code.
 */
public class BaseResp {

    @SerializedName("success")
    @Expose
    private Boolean success;
    @SerializedName("errorCode")
    @Expose
    private Integer errorCode;

    /**
     * @return The success, false when the response has none
     */
    public Boolean getSuccess() {
        return Boolean.TRUE.equals(success);
    }

    /**
     * @return The errorCode
     */
    public Integer getErrorCode() {
        return errorCode;
    }

    /**
     * Error code 1 means the access token was refused; a missing code gives false.
     */
    public boolean isTokenInvalid() {
        return (errorCode != null && errorCode == 1);
    }

    /**
     * A failed call with error code 903 counts as a special error.
     */
    public boolean isSpecialError() {
        return !getSuccess() && errorCode != null && errorCode == 903;
    }

    /**
     * Accepted when the call succeeded, or when it failed with code 903.
     */
    public boolean isAccepted() {
        return getSuccess() || isSpecialError();
    }
}
