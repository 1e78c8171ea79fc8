// Stand-in for the Haima cloud gaming SDK: keys of the JSON sent to HmcpPlayerStatusCallback.
package com.haima.hmcp.utils;

public final class StatusCallbackUtil {
    public static final String STATUS = "status";
    public static final String DATA = "data";

    private StatusCallbackUtil() {
    }
}
