// Stand-in for the IM SDK (com.netease.nimlib), written from the app's calls.
package com.netease.nimlib.sdk;

/** Options the app sets before NIMClient.config; the in-memory IM keeps them but none changes its behaviour. */
public class SDKOptions {
    public static final SDKOptions DEFAULT = new SDKOptions();

    public boolean disableAwake;
    public boolean sessionReadAck;
    public boolean asyncInitSDK;
    public boolean reducedIM;
    public boolean shouldConsiderRevokedMessageUnreadCount;
    public boolean improveSDKProcessPriority = true;
}
