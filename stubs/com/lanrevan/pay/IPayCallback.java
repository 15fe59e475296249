/*
 * Stand-in for the payment provider SDK's payment callback (the provider is not served as a jar):
 * told once how a payment or a query ended.
 */
package com.lanrevan.pay;

public abstract class IPayCallback {
    public abstract void onFinished(BlueMessage msg);
}
