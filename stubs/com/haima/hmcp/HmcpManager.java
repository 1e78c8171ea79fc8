// Stand-in for the Haima cloud gaming SDK: its global entry point. Init is local and succeeds;
// with no Haima cloud here, no cloud device is ever assigned and no resolutions are offered.
package com.haima.hmcp;

import android.content.Context;
import android.os.Bundle;

import com.haima.hmcp.beans.ResolutionInfo;
import com.haima.hmcp.listeners.OnInitCallBackListener;

import java.util.Collections;
import java.util.List;

public final class HmcpManager {
    public static final String ACCESS_KEY_ID = "accessKeyId";
    public static final String CHANNEL_ID = "channelId";

    private static final HmcpManager instance = new HmcpManager();

    private HmcpManager() {
    }

    public static HmcpManager getInstance() {
        return instance;
    }

    public void init(Bundle bundle, Context context, OnInitCallBackListener listener) {
        if (bundle == null || bundle.getString(ACCESS_KEY_ID, "").isEmpty()) {
            listener.fail("access key missing");
            return;
        }
        listener.success();
    }

    public String getCloudId() {
        return "";
    }

    public List<ResolutionInfo> getResolutionDatas() {
        return Collections.emptyList();
    }
}
