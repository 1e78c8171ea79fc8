/*
 * A final push request carrying only the op "destroy_ticket_tips", with no payload of its own.
 */
package com.netease.android.cloudgame.api.push.data;

import com.netease.android.cloudgame.plugin.export.data.PushRequest;

public final class DestroyTicketTipsRequest extends PushRequest {

    public DestroyTicketTipsRequest() {
        super("destroy_ticket_tips");
    }
}
