/*
 * A push request with op "destroy_ticket" and no data fields of its own.
 */
package com.netease.android.cloudgame.api.push.data;

import com.netease.android.cloudgame.plugin.export.data.PushRequest;

//请求销毁ticket

public class DestroyTicketRequest extends PushRequest {

    public DestroyTicketRequest() {
        super("destroy_ticket");
    }
}
