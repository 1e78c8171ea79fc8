/*
 * A LinearLayoutManager whose smooth scroll to a position is driven by a fresh CenterOffsetHelper
 * aimed at that position. All other layout and scrolling behaviour is inherited unchanged.
 */
package com.netease.android.cloudgame.commonui.layoutmanager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.layout.CenterOffsetHelper;

public final class CenterLayoutManager extends LinearLayoutManager {
    public CenterLayoutManager(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // A new scroller is built for each request because a RecyclerView smooth scroller is
        // started once with its own target.
        CenterOffsetHelper centerOffsetHelper = new CenterOffsetHelper(recyclerView.getContext());
        centerOffsetHelper.setTargetPosition(position);
        startSmoothScroll(centerOffsetHelper);
    }
}
