/*
 * Callback that receives whether a runtime permission request was granted.
 */
package com.meltevia.sdk.interfaces;

/**
 * Result of a runtime permission request.
 */
public interface AskPermissionCallBack {
    void result(boolean granted);
}
