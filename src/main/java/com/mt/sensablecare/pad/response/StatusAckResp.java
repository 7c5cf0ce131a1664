/*
 * Only the BaseResp success flag and error code are parsed.
 */
package com.mt.sensablecare.pad.response;

public class StatusAckResp extends BaseResp {
}
