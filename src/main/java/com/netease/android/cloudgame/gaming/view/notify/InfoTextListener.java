/*
 * Shows live network-quality text in a corner of a game screen. The constructor adds a white,
 * wrap-content TextView to the given FrameLayout. register and unregister look up the GameSession
 * for the context and hand this listener to its IRtcReporter. Each snapshot that reaches
 * onSnapshot replaces the whole text with that snapshot's summary.
 */
package com.netease.android.cloudgame.gaming.view.notify;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.netease.android.cloudgame.gaming.core.GameSession;
import com.netease.android.cloudgame.gaming.core.IRtcReporter;
import com.netease.android.cloudgame.gaming.core.RtcQualityReporter;
import com.netease.android.cloudgame.gaming.core.RunningContexts;

public final class InfoTextListener implements RtcQualityReporter.NetInfoListener {

    private final TextView textView;

    /* package */ InfoTextListener(Context context, FrameLayout root) {
        textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Bottom|End pins the text to the bottom-right corner in left-to-right layouts and to the
        // bottom-left in right-to-left ones.
        layoutParams.gravity = Gravity.BOTTOM | Gravity.END;
        root.addView(textView, layoutParams);
    }

    /* package */ final void register(Context context) {
        GameSession runningContext = RunningContexts.getRunningContext(context);
        IRtcReporter reporter = runningContext.getReporter();
        reporter.reportSummary(this);
    }

    /* package */ final void unregister(Context context) {
        GameSession runningContext = RunningContexts.getRunningContext(context);
        IRtcReporter reporter = runningContext.getReporter();
        // Unregistering goes through the reporter's reportStats with the same listener instance
        // that register passed to reportSummary.
        reporter.reportStats(this);
    }

    @Override
    public final void onSnapshot(RtcQualityReporter.NetInfoDisplay snapshot) {
        textView.setText(snapshot.buildSummary());
    }
}
