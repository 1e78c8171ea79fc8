/*
 * The contract for a subscribe-and-post bus: register objects, post events to them, and collect
 * one result per invoked handler.
 */
package com.netease.android.cloudgame.event;

import java.util.List;

public interface EventBus {

    /**
     * 订阅事件
     */
    void register(Object subscriber) throws EventRegisterException, IllegalThreadStateException;

    /**
     * 发布事件
     */
    <T> List<EventResult<T>> post(T event);

    void unregister(Object subscriber);
}
