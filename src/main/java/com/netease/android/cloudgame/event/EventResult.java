/*
 * An immutable record of one handler call: the posted event, the subscriber that received it, and
 * the value its handler returned.
 */
package com.netease.android.cloudgame.event;

public final class EventResult<T> {
    public final T      event;
    public final Object subscriber;
    public final Object result;

    EventResult(T event, Object subscriber, String key, Object result) {
        this.event = event;
        this.subscriber = subscriber;
        this.result = result;
    }
}
