// Stand-in for the IM SDK (com.netease.nimlib), written from the app's calls.
package com.netease.nimlib.sdk.msg.attachment;

/** What a message carries besides its text; toJson gives the form that travels (a message's attachStr). */
public interface MsgAttachment {
    String toJson(boolean send);
}
