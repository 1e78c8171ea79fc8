/*
 * Shows a single transient hint bar over a FrameLayout and hides it automatically. show inflates
 * the tip layout once and reuses it, sets the text from a TipConfig string resource, and schedules
 * hideRunnable on a main-thread Handler. A config with shouldShow false cancels that timer and
 * hides the bar instead. The auto-hide acts only when the running GameSession has a ready request,
 * and then asks the session to switch.
 */
package com.netease.android.cloudgame.gaming.view.notify;

import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.netease.android.cloudgame.event.EventBuses;
import com.netease.android.cloudgame.gaming.core.GameSession;
import com.netease.android.cloudgame.gaming.core.RunningContexts;

import app.resources.LayoutRes;
import app.resources.ResourceIdsPrimary;
import app.resources.ViewIds;

public class TipView {

    /**
     * Immutable pair of a show/hide flag and a string resource id for the tip text; the
     * one-argument constructor means show.
     */
    public static final class TipConfig {
        private final boolean shouldShow;
        private final int textRes;

        /* package */ TipConfig(int res) {
            this(true, res);
        }

        /* package */ TipConfig(boolean shouldShow, int res) {
            this.shouldShow = shouldShow;
            textRes = res;
        }

        /* package */ static int getTextRes(TipConfig thiz) {
            return thiz.textRes;
        }

        /* package */ static boolean isShouldShow(TipConfig thiz) {
            return thiz.shouldShow;
        }
    }

    private View tipView = null;
    private TextView tipText = null;
    private Handler handler = null;

    /* package */ final void show(FrameLayout root, TipConfig config) {
        if (TipConfig.isShouldShow(config)) {
            if (tipView == null) {
                View v = LayoutInflater.from(root.getContext()).inflate(LayoutRes.tip_layout,
                        root,
                        false);
                // Index 0 places the tip beneath the existing children of root in drawing order.
                root.addView(v, 0);
                tipView = v.findViewById(ViewIds.tip_view);
                tipText = v.findViewById(ViewIds.tip_text);
            }
            if (tipText != null) {
                tipText.setText(TipConfig.getTextRes(config));
            }
            if (tipView != null) {
                tipView.setVisibility(View.VISIBLE);
            }

            if (null == handler) {
                handler = new Handler(Looper.getMainLooper());
            }
            // Each show restarts the 3 s hide. onAutoHide checks visibility before acting.
            handler.removeCallbacks(hideRunnable);
            // Example: two shows one second apart leave a single pending hide, due three seconds
            // after the second show.
            handler.postDelayed(hideRunnable, 3 * 1000L);
        } else {
            cancelHide();
            hide();
        }
    }

    /* package */ final void cancelHide() {
        if (null != handler) {
            handler.removeCallbacks(hideRunnable);
        }
    }

    /* package */ final void hide() {
        if (null != tipView) {
            tipView.setVisibility(View.GONE);
        }
    }

    /* package */ final boolean isShowing() {
        return null != tipView
                && ViewCompat.isAttachedToWindow(tipView)
                && View.VISIBLE == tipView.getVisibility();
    }

    // Posts a global event carrying a hide config.
    public static void postDismissEvent() {
        // The resource id is carried along but not used when shouldShow is false, since show reads
        // it only on the showing path.
        EventBuses.globalBus.post(new TipConfig(false, ResourceIdsPrimary.dismiss_hint));
    }

    private void onAutoHide() {
        if (null != tipView
                && ViewCompat.isAttachedToWindow(tipView)
                && View.VISIBLE == tipView.getVisibility()) {
            GameSession context = RunningContexts.getRunningContext(tipView.getContext());
            // If no request is ready, the tip stays visible and nothing reschedules the hide, so
            // it remains until another show or hide.
            if (context.getRequest() != null && context.getRequest().isReady()) {
                hide();
                context.canSwitch(context.getRequest());
            }
        }
    }

    /**
     * One Runnable instance is kept so that removeCallbacks can find the one that show posted.
     */
    private final Runnable hideRunnable = this::onAutoHide;
}
