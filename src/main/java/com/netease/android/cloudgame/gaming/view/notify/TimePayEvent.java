package com.netease.android.cloudgame.gaming.view.notify;

/**
 * Posted on the global bus when the player asks to buy play time; from names the place it was
 * asked from.
 */
public final class TimePayEvent {
    public final String from;

    public TimePayEvent(String from) {
        this.from = from;
    }
}
