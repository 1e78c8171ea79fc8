/*
 * Shows a plain overlay only while the requested keyboard type is only-mouse, and hides it for any
 * other type. On the first input request it sets the session decoder's runtime to the idle status
 * and starts one mapping fetch whose result ignoreKeyList drops. Later requests only toggle
 * visibility. Bus events reach it only while it is attached.
 */
package com.netease.android.cloudgame.gaming.Input;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.FrameLayout;

import com.netease.android.cloudgame.event.EventBuses;
import com.netease.android.cloudgame.event.Subscribe;
import com.netease.android.cloudgame.gaming.core.GameSession;
import com.netease.android.cloudgame.gaming.core.RunningContexts;
import com.netease.android.cloudgame.gaming.net.KeyMappingItem;
import com.netease.android.cloudgame.gaming.view.menu.KeySelectorView;

import app.resources.DrawableIds;

import java.util.ArrayList;

@SuppressLint("ViewConstructor")
public final class VirtualOnlyMouseView extends FrameLayout {
    private boolean initialized = false;

    public VirtualOnlyMouseView(InputView parent) {
        super(parent.getContext());
        setBackgroundResource(DrawableIds.overlayBackground);
        parent.addView(this, new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT
        ));
    }

    // 只触发一次按键配置加载，结果无需处理
    private static void ignoreKeyList(ArrayList<KeyMappingItem> keyMappings) {

    }

    @Subscribe("on_apply_key_board_change")
    public void on(InputView.InputRequest request) {
        setVisibility(InputView.KeyBoardType.ONLY_MOUSE.equals(request.getKeyBoardType()) ?
                VISIBLE : GONE);
        // The flag is set before the fetch, so later requests never start a second one.
        if (!initialized) {
            initialized = true;
            final GameSession session = RunningContexts.getRunningContext(getContext());
            session.getDecoder().setRuntime(KeySelectorView.Status.IDLE, session);
            session.getDecoder().fetchMappings(VirtualOnlyMouseView::ignoreKeyList);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBuses.globalBus.register(this);
    }

    @Override
    public void onDetachedFromWindow() {
        EventBuses.globalBus.unregister(this);
        super.onDetachedFromWindow();
    }

    /**
     * The whole overlay serves as the mouse view, rather than a separate child layer.
     */
    final View getMouseView() {
        return this;
    }
}
