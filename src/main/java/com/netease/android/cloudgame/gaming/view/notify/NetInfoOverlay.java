/*
 * Shows a small translucent network-stats label centered at the top of the game view. The running
 * context's reporter pushes snapshots through onSnapshot, which binds them into the label.
 * setVisible shows or hides the label and attaches or detaches this listener to match.
 */
package com.netease.android.cloudgame.gaming.view.notify;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.netease.android.cloudgame.gaming.core.RtcQualityReporter;
import com.netease.android.cloudgame.gaming.core.RunningContexts;
import com.netease.android.cloudgame.gaming.core.RuntimeRequest;
import com.netease.android.cloudgame.utils.ScreenUtils;

import app.device.CustomizeSettingsConfig;
import app.resources.DrawableIds;

public final class NetInfoOverlay implements RtcQualityReporter.NetInfoListener {
    private final TextView label;

    /**
     * Adds the label to the host at once, with white text at 80% opacity; it takes neither focus
     * nor clicks.
     */
    NetInfoOverlay(Context context, FrameLayout host) {
        label = new TextView(context);
        label.setTextColor(0xFFFFFFFF);
        applyTextStyle();
        label.setBackgroundResource(DrawableIds.netinfo_background);
        label.setAlpha(0.8f);
        label.setFocusable(false);
        label.setClickable(false);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        host.addView(label, params);
    }

    /**
     * Scales text and padding by 1.3 for game codes in the netinfo_display list, so 12 sp becomes
     * 15.6 sp, with vertical padding of 2 dp × 1.3 and horizontal padding six times that. With no
     * request the code is null and the scale stays 1.
     */
    private void applyTextStyle() {
        RuntimeRequest request = RunningContexts.getRunningContext(label.getContext()).getRequest();
        float scale = CustomizeSettingsConfig.INSTANCE.isInCommaList(
                "special_gamecode", "netinfo_display", request == null ? null : request.gameCode) ? 1.3f : 1f;
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.f * scale);
        int padding = (int) (ScreenUtils.dpToPx(2) * scale);
        label.setPadding(padding * 6, padding, padding * 6, padding);
    }

    @Override
    public final void onSnapshot(RtcQualityReporter.NetInfoDisplay info) {
        info.bindStats(label);
    }

    /**
     * Hands this listener to the running context's reporter through reportSummary.
     */
    final void registerNetInfoListener(Context context) {
        RunningContexts.getRunningContext(context).getReporter().reportSummary(this);
    }

    /**
     * Hands this listener to the running context's reporter through reportStats.
     */
    final void unregisterNetInfoListener(Context context) {
        RunningContexts.getRunningContext(context).getReporter().reportStats(this);
    }

    /**
     * Restyles on every show, because the running request may have changed since construction.
     */
    final void setVisible(boolean visible) {
        label.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            applyTextStyle();
            registerNetInfoListener(label.getContext());
        } else {
            unregisterNetInfoListener(label.getContext());
        }
    }
}
