/*
 * Tells the game whether SDK init succeeded; a failure carries a message.
 */
package com.meltevia.sdk.interfaces;

/**
 * The game's init result; msg is the net_error text of the failure.
 */
public interface InitCallBack {
    void initSuccess();

    void initFail(String msg);
}
