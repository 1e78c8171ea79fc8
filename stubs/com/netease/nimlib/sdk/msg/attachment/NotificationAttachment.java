// Stand-in for the IM SDK (com.netease.nimlib), written from the app's calls.
package com.netease.nimlib.sdk.msg.attachment;

import com.netease.nimlib.sdk.msg.constant.NotificationType;

import org.json.JSONObject;

/** Attachment of a team notification message: what happened to the team. */
public class NotificationAttachment implements MsgAttachment {
    private final NotificationType type;

    public NotificationAttachment(NotificationType type) {
        this.type = type;
    }

    public NotificationType getType() {
        return type;
    }

    /** Only the type travels as text; the app reads the attachment object itself. */
    @Override
    public String toJson(boolean send) {
        return JSONObject.quote(type.name());
    }
}
