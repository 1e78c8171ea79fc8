/*
 * Holds two fixed int constants, FIRST and SECOND, as compile-time values.
 */
package com.netease.android.cloudgame.plugin.share;

public final class ShareResIdsA {
    public static final int FIRST = 2131232014;
    public static final int SECOND = 2131232015;
}
