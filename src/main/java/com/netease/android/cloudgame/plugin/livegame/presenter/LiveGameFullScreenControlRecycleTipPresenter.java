/*
 * Drives a one-second countdown in a tip TextView and calls startTimer on the presenter config
 * when the count reaches zero. setRecycleTimeout stores the key and count, writes the text, and
 * posts tickTask on the app handler. Each tick redraws and reschedules only while the presenter is
 * attached and the root view is visible. onDetach cancels the pending tick and clears the key. It
 * is also called when the lifecycle owner reaches ON_DESTROY, because the constructor registers
 * this presenter as an observer.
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

public final class LiveGameFullScreenControlRecycleTipPresenter extends AbstractViewPresenter implements LifecycleObserver {
    private final View tipView;
    private final String tag;
    private final TextView tipText;
    private final Runnable tickTask;
    private int remainSeconds;
    private String recycleKey;

    public LiveGameFullScreenControlRecycleTipPresenter(LifecycleOwner owner, View root) {
        super(owner, root);
        this.tipView = root;
        tag = "LiveGameFullScreenControlRecycleTipPresenter";
        owner.getLifecycle().addObserver(this);
        tipText = root.findViewById(LiveGameResIds.recycleTipText);
        // A fixed Runnable lets removeCallbacks cancel exactly the tick this presenter posted.
        tickTask = () -> { onTick(this); };
    }

    private static final void onTick(LiveGameFullScreenControlRecycleTipPresenter presenter) {
        boolean keepTicking;
        // If the view is detached or not visible, ticking stops without reaching zero, so
        // startTimer is not called on this path.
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
        // Removing any queued tick first means that restarting the countdown never leaves two
        // ticks running.
        CGApp.INSTANCE.getHandler().removeCallbacks(tickTask);
        // Trace for 2: the text shows 2 and the count drops to 1; a second later the text shows 1
        // and the count drops to 0; a second after that the text shows 0 and startTimer runs. A
        // count of zero or below goes straight to startTimer.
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
        Logger.debug(tag, "setRecycleTimeout " + remainSeconds);
        // A same-key call whose count is at or above the current value is dropped, so it cannot
        // extend a running countdown. A smaller count or a key that does not match restarts it.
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
        // Destroy goes through onDetach, so the handler holds no tick after the owner dies.
        onDetach();
    }
}
