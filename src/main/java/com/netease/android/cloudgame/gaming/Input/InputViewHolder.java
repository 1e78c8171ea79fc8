package com.netease.android.cloudgame.gaming.Input;

import android.view.View;

/**
 * The input view last shown on the play screen; a new loading phase clears it.
 */
public final class InputViewHolder {
    public static View lastView;

    private InputViewHolder() {
    }
}
