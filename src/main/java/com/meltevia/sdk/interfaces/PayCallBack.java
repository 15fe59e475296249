/*
 * Tells the game that a payment finished, or failed with a message.
 */
package com.meltevia.sdk.interfaces;

/**
 * The game's pay result.
 */
public interface PayCallBack {
    void payFinish();

    void payFail(String msg);
}
