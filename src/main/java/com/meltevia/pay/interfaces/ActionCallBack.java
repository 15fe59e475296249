/*
 * Declares a no-argument callback that signals an action took place.
 */
package com.meltevia.pay.interfaces;

public interface ActionCallBack {
    public void onEvent();
}
