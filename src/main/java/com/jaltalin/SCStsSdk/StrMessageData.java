package com.jaltalin.SCStsSdk;

/**
 * One queued statistics message: its head, the full URL it is posted to and the base64 data.
 * The fields start as "" because the send loop reads their lengths.
 */
public class StrMessageData {
    public String strType = "";
    public String strUrl = "";
    public String strMsg = "";
}
