/*
 * Adds nothing to BaseResp; only success and errorCode are parsed.
 */
package com.mt.sensablecare.pad.response;

public class AckResp extends BaseResp {

}
