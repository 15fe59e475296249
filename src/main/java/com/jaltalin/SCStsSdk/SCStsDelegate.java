/*
 * Callbacks that pass back the int result code of a send and of initialisation.
 */
package com.jaltalin.SCStsSdk;

public interface SCStsDelegate {
    void SCStsSendResult(int ret);

    void SCStsInitResult(int ret);
}
