// Stand-in for the IM SDK (com.netease.nimlib), written from the app's calls.
package com.netease.nimlib.sdk.msg.attachment;

/** Turns the attachStr of a received custom message back into the app's attachment. */
public interface MsgAttachmentParser {
    MsgAttachment parse(String attach);
}
