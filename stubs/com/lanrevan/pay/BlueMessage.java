/*
 * Stand-in for the payment provider SDK's result message (the provider is not served as a jar):
 * the code the provider answers with (200 paid, 201 cancelled or not final yet, any other code
 * not paid) and its description.
 */
package com.lanrevan.pay;

public class BlueMessage {
    private final int code;
    private final String desc;

    public BlueMessage(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }
}
