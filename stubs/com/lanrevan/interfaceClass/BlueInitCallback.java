/*
 * Stand-in for the payment provider SDK's initialisation callback (the provider is not served as
 * a jar): called once the provider is set up.
 */
package com.lanrevan.interfaceClass;

public interface BlueInitCallback {
    void initComplete(String uid, String msg);
}
