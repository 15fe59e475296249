package com.meltevia.sdk.netbeans;

/**
 * The platform coin notice kept in GlobalState.
 */
public class PlatformCoinMsgBean {
}
