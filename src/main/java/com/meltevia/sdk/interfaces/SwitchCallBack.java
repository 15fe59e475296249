/*
 * Callback with no arguments, run when the player switches account.
 */
package com.meltevia.sdk.interfaces;

/**
 * Called when the player switches account.
 */
public interface SwitchCallBack {
    void doSwitch();
}
