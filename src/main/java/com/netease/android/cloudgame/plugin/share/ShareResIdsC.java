/*
 * Holds two fixed int constants, FIRST and SECOND, for static use.
 */
package com.netease.android.cloudgame.plugin.share;

public final class ShareResIdsC {
    public static final int FIRST = 2131887955;
    public static final int SECOND = 2131887956;
}
