// Stand-in for the IM SDK (com.netease.nimlib), written from the app's calls.
package com.netease.nimlib.sdk.team.model;

import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.sdk.msg.constant.NotificationType;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;

import java.util.HashMap;
import java.util.Map;

/** A team notification about changed fields, with their new values. */
public class UpdateTeamAttachment extends NotificationAttachment {
    private final Map<TeamFieldEnum, Object> updatedFields;

    public UpdateTeamAttachment(Map<TeamFieldEnum, Object> updatedFields) {
        super(NotificationType.UpdateTeam);
        this.updatedFields = new HashMap<>(updatedFields);
    }

    public Map<TeamFieldEnum, Object> getUpdatedFields() {
        return updatedFields;
    }
}
