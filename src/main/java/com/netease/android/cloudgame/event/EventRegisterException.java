package com.netease.android.cloudgame.event;

/**
 * Thrown by register when a subscriber's handlers are malformed.
 */
public class EventRegisterException extends RuntimeException {
    public EventRegisterException(String message) {
        super(message);
    }
}
