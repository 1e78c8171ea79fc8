/*
 * Holds three fixed int constants and two aliases for the card and corner layout ids taken from R.
 */
package com.netease.android.cloudgame.plugin.share;

import com.netease.android.cloudpc.R;

public final class ShareResIdsB {
    public static final int FIRST = 2131559211;
    public static final int SECOND = 2131559212;
    public static final int THIRD = 2131559215;
    public static final int cardLayout = R.layout.card_layout;
    public static final int cornerLayout = R.layout.corner_layout;
}
