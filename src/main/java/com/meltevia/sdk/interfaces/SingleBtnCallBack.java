/*
 * Callback for a one-button dialog, called when its button is pressed.
 */
package com.meltevia.sdk.interfaces;

/**
 * Result of a one-button dialog.
 */
public interface SingleBtnCallBack {
    void confirm();
}
