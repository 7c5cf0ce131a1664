/*
 * Requires that a Gson-parsed BaseResp missing either the success flag or the errorCode is not
 * accepted, even with errorCode 0 present.
 */
package com.mt.sensablecare.pad.response;

import static org.junit.Assert.assertFalse;

import com.google.gson.Gson;

import org.junit.Test;

public class BaseRespTest {

    @Test
    public void responseMissingSuccessOrErrorCodeIsNotAccepted() {
        assertFalse(new Gson().fromJson("{\"errorCode\":0}", BaseResp.class).isAccepted());
        assertFalse(new Gson().fromJson("{\"success\":false}", BaseResp.class).isAccepted());
    }
}
