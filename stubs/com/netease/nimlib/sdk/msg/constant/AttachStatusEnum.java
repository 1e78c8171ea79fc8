// Stand-in for the IM SDK (com.netease.nimlib), written from the app's calls.
package com.netease.nimlib.sdk.msg.constant;

/** State of a message's attachment file on this device. */
public enum AttachStatusEnum {
    def,
    transferring,
    transferred,
    fail
}
