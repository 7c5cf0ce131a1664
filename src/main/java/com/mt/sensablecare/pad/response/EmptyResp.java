/*
 * Declares no fields of its own; only the BaseResp success flag and error code are read.
 */
package com.mt.sensablecare.pad.response;

public class EmptyResp extends BaseResp {

}
