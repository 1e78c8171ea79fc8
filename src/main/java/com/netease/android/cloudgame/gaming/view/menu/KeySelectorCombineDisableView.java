/*
 * An overlay view that is shown while combo key entry is on and gone otherwise, following
 * CombineStatus events on the global bus from attach to detach.
 */
package com.netease.android.cloudgame.gaming.view.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.netease.android.cloudgame.event.EventBuses;
import com.netease.android.cloudgame.event.Subscribe;

public final class KeySelectorCombineDisableView extends View {

    public KeySelectorCombineDisableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Subscribe("watch Key selector combine status change")
    void on(KeySelectorButton.CombineStatus event) {
        setVisibility(event.enabled ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBuses.globalBus.register(this);

        // Setting any listener makes the view clickable, and that is what lets the empty handler
        // consume the touches.
        setOnClickListener(KeySelectorCombineDisableView::onViewClick);
    }

    @Override
    public void onDetachedFromWindow() {
        EventBuses.globalBus.unregister(this);
        super.onDetachedFromWindow();
    }

    // Swallows clicks so they do not reach the views underneath
    private static void onViewClick(View v) {

    }
}
