/*
 * Initializes the HmcpManager SDK at most once per access key through a single static instance and
 * reports the outcome to the caller's listener. A call whose key equals the last key that
 * succeeded skips the SDK and reports success at once. A new key is put with the channel id into a
 * Bundle for HmcpManager.init. The stored key changes only in the SDK's success callback, so after
 * a failure the next call with that key tries again.
 */
package com.netease.haima.core;

import android.app.Activity;
import android.os.Bundle;

import com.haima.hmcp.HmcpManager;
import com.haima.hmcp.listeners.OnInitCallBackListener;

final class HmcpInitializer {
    /**
     * Created eagerly in the static block, so getInstance never returns null.
     */
    private static HmcpInitializer instance;

    /**
     * Compared with each incoming key; an empty key matches this initial value and reports success
     * without calling the SDK.
     */
    private String accessKey = "";

    static HmcpInitializer getInstance() {
        return instance;
    }

    static {
        instance = new HmcpInitializer();
    }

    void init(
            final String key,
            String channelId,
            Activity activity,
            final OnInitCallBackListener listener) {
        if (!this.accessKey.equals(key)) {
            HmcpManager instance = HmcpManager.getInstance();
            Bundle bundle = new Bundle();
            bundle.putString(HmcpManager.ACCESS_KEY_ID, key);
            bundle.putString(HmcpManager.CHANNEL_ID, channelId);
            try {
                instance.init(
                        bundle,
                        activity,
                        new OnInitCallBackListener() {
                            @Override // com.haima.hmcp.listeners.OnInitCallBackListener
                            public void success() {
                                // A null key is stored as "" so accessKey stays non-null for the
                                // equals check at the top of init.
                                accessKey = key != null ? key : "";
                                listener.success();
                            }

                            @Override // com.haima.hmcp.listeners.OnInitCallBackListener
                            public void fail(String str) {
                                listener.fail(str);
                            }
                        });
                return;
            } catch (Exception e) {
                // A synchronous exception from HmcpManager.init reaches the caller as fail with an
                // empty message.
                listener.fail("");
                return;
            }
        }
        listener.success();
    }

    /**
     * Fixed build string; RtcDelayReporter puts it into every record's rtc_session field.
     */
    public static String getSdkVersion() {
        return "master-5.1.113-ae286bb8";
    }
}
