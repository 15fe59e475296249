/*
 * Callback for a two-button dialog, with one method for each button.
 */
package com.meltevia.sdk.interfaces;

/**
 * Result of a two-button dialog.
 */
public interface DoubleBtnCallBack {
    void confirm();

    void cancel();
}
