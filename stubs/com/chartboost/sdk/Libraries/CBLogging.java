/*
 * Stand-in for the Chartboost SDK's Libraries.CBLogging: its logging levels.
 */
package com.chartboost.sdk.Libraries;

public final class CBLogging {
    public enum Level {
        NONE, INTEGRATION, ALL
    }

    private CBLogging() {
    }
}
