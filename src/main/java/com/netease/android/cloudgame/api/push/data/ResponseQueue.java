package com.netease.android.cloudgame.api.push.data;

import com.netease.android.cloudgame.plugin.export.data.ResponseResult;

import org.json.JSONObject;

/** The result of enqueue: the queue the user is now in, null when the data holds none. */
public class ResponseQueue extends ResponseResult {

    private DataQueueStatus dataQueueStatus;

    @Override
    public ResponseQueue fromJson(JSONObject json) {
        super.fromJson(json);
        JSONObject data = json.optJSONObject("data");
        JSONObject queuing = data == null ? null : data.optJSONObject("queuing");
        if (queuing != null) dataQueueStatus = new DataQueueStatus().parse(queuing);
        return this;
    }

    public DataQueueStatus getDataQueueStatus() {
        return dataQueueStatus;
    }
}
