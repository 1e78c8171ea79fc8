/*
 * Shows a per-second countdown in a tip TextView and, when the count runs out, calls startTimer on
 * the presenter config fetched from ServiceLocator. setRecycleTimeout stores a key and a count,
 * writes the text, and starts ticking. scheduleTick lowers the count and posts tickTask on the app
 * handler one second later. onTick redraws and reschedules only while the presenter is attached
 * and the root view is visible. onDetach, also run on lifecycle ON_DESTROY, cancels the pending
 * tick and clears the stored key.
 */
package com.netease.android.cloudgame.plugin.livegame.presenter;

import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.plugin.livegame.LiveGameResIds;
import com.netease.android.cloudgame.plugin.livegame.LiveGameStrings;
import com.netease.android.cloudgame.presenter.AbstractViewPresenter;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;

import app.contract.PresenterProvider;

import app.res2.ServiceLocator;

import logging.Logger;

public final class LiveGameControlProtectRecycleTipPresenter extends AbstractViewPresenter implements LifecycleObserver {
    private final View tipView;
    private final String tag;
    private final TextView tipText;
    private final Runnable tickTask;
    private int remainSeconds;
    private String recycleKey;

    public LiveGameControlProtectRecycleTipPresenter(LifecycleOwner owner, View root) {
        super(owner, root);
        this.tipView = root;
        tag = "LiveGameControlProtectRecycleTipPresenter";
        // Observing the owner's lifecycle is what makes onDestroy run on ON_DESTROY.
        owner.getLifecycle().addObserver(this);
        tipText = root.findViewById(LiveGameResIds.recycleTipText);
        // A single Runnable instance is kept so that removeCallbacks can find and cancel the
        // pending tick.
        tickTask = () -> { onTick(this); };
    }

    private static final void onTick(LiveGameControlProtectRecycleTipPresenter presenter) {
        boolean keepTicking;
        // If the view is detached or hidden, no further tick is posted. The countdown then freezes
        // and startTimer is not reached from this path.
        if (presenter.isAttached()) {
            keepTicking = presenter.tipView.getVisibility() == View.VISIBLE;
        } else {
            keepTicking = false;
        }
        if (keepTicking) {
            presenter.refreshText();
            presenter.scheduleTick();
        }
    }

    private final void scheduleTick() {
        // Cancelling first keeps at most one tick pending, even when setRecycleTimeout restarts
        // the count in mid-countdown.
        CGApp.INSTANCE.getHandler().removeCallbacks(tickTask);
        // The text shows the value and then the count drops. For example, starting at 3 shows 3,
        // 2, 1 and 0 one second apart, and startTimer is called when 0 is shown. A count of zero
        // or less calls startTimer at once.
        if (remainSeconds > 0) {
            remainSeconds--;
            CGApp.INSTANCE.getHandler().postDelayed(tickTask, 1000L);
        } else {
            ServiceLocator.get(PresenterProvider.class).getPresenterConfig().startTimer();
        }
    }

    private final void refreshText() {
        tipText.setText(ExtFunctionsKt.formatResString(LiveGameStrings.recycleTimeoutTip, remainSeconds));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        CGApp.INSTANCE.getHandler().removeCallbacks(tickTask);
        this.recycleKey = null;
    }

    public final void setRecycleTimeout(String key, int remainSeconds) {
        Logger.debug(tag, "setRecycleTimeout " + key + ", " + remainSeconds);
        // When equalsNonEmpty matches the stored key and the new count is not below the current
        // one, the call is ignored. For example, with the count at 10, a call with the same key
        // and 12 keeps counting from 10, while a call with 5 restarts from 5.
        if (ExtFunctionsKt.equalsNonEmpty(this.recycleKey, key) && remainSeconds >= this.remainSeconds) {
            return;
        }
        this.recycleKey = key;
        this.remainSeconds = remainSeconds;
        refreshText();
        scheduleTick();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public final void onDestroy() {
        Logger.debug(tag, "onDestroy");
        // Reuses onDetach so destroying the owner also stops the countdown.
        onDetach();
    }
}
