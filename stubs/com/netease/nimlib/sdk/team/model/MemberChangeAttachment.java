// Stand-in for the IM SDK (com.netease.nimlib), written from the app's calls.
package com.netease.nimlib.sdk.team.model;

import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.sdk.msg.constant.NotificationType;

import java.util.ArrayList;
import java.util.List;

/** A team notification about members: the accounts that joined, were kicked, became managers or owner. */
public class MemberChangeAttachment extends NotificationAttachment {
    private final ArrayList<String> targets;

    public MemberChangeAttachment(NotificationType type, List<String> targets) {
        super(type);
        this.targets = new ArrayList<>(targets);
    }

    public ArrayList<String> getTargets() {
        return targets;
    }
}
