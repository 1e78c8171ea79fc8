/*
 * Declares the streamer push service: it takes push info, starts, pauses and stops pushing to a
 * URL, mutes audio, reports push and running state, and keeps DataListener registrations.
 */
package com.netease.android.cloudgame.plugin.export.interfaces;

import app.contract.DataListener;
import app.res2.PluginBase.BaseApi;

import com.netease.android.cloudgame.plugin.export.data.PushRequest;

/**
 * 主播推流相关接口
 */
public interface IUIPushService extends BaseApi {

    public enum Extra {
        PUSH_URL
    }

    /**
     * 处理推流信息
     */
    void onPushInfo(PushRequest info);

    /**
     * 开始推流
     */
    void startPush(String pushUrl);

    /**
     * 暂停推流
     */
    void pausePush();

    /**
     * 停止推流
     */
    void stop();

    /**
     * 是否在推流
     */
    boolean isPushing();

    /**
     * 设置无声推流
     */
    void setMuted(boolean mute);

    /**
     * 是否运行中
     */
    boolean isRunning();

    void addListener(DataListener listener);

    void removeListener(DataListener listener);
}
