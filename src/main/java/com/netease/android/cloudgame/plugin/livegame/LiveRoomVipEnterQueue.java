/*
 * Shows VIP room-entry notices one at a time. enqueueVip appends an entry and schedules
 * nextRunnable on the app handler, which takes the head entry, binds it into the enter view and
 * starts the enter animation. When the animation ends, the view is hidden and the next run is
 * scheduled after 100 ms, so entries play back to back. The owner's lifecycle drives the rest:
 * stopping cancels the animation and makes later runs discard entries, resuming lets them show
 * again, and destroying clears the queue, pending messages and the observer registration.
 */
package com.netease.android.cloudgame.plugin.livegame;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.plugin.livegame.widget.LiveRoomVipEnterView;

import java.util.LinkedList;

import logging.Logger;

public final class LiveRoomVipEnterQueue implements LifecycleObserver, Animation.AnimationListener {
    private final LifecycleOwner lifecycleOwner;
    private LiveRoomVipEnterView enterView;
    private boolean paused;
    private final String tag;
    private LinkedList<VipEnterItem> pendingQueue;
    private Animation enterAnimation;
    /**
     * True from startAnimation until onAnimationStart fires, covering the gap before the animation
     * reports that it has started.
     */
    private boolean animPending;
    /**
     * Message id given to every scheduled run, so pending runs can be detected and removed
     * together.
     */
    private final int whatNext;
    private final Runnable nextRunnable;

    public LiveRoomVipEnterQueue(LifecycleOwner owner) {
        this.lifecycleOwner = owner;
        this.tag = "LiveRoomVipEnterQueue";
        this.pendingQueue = new LinkedList<>();
        this.enterAnimation = AnimationUtils.loadAnimation(CGApp.INSTANCE.getApplication(), AnimResIds.enterAnim);
        this.whatNext = 4660;
        // Animation callbacks come back to this class, and onAnimationEnd drives the next entry.
        this.enterAnimation.setAnimationListener(this);
        owner.getLifecycle().addObserver(this);
        this.nextRunnable = () -> {
            // Returns without rescheduling, so an empty queue ends the chain until enqueueVip
            // schedules again.
            if (lifecycleOwner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED || pendingQueue.isEmpty()) {
                return;
            }
            // While stopped, queued entries are dropped instead of shown
            if (paused) {
                pendingQueue.remove();
                scheduleNext(100L);
                return;
            }

            // An animation is still in flight. There is no reschedule here, because onAnimationEnd
            // schedules the next run once it finishes.
            if ((animPending || enterAnimation.hasStarted()) && !enterAnimation.hasEnded()) {
                return;
            }

            final VipEnterItem vipEnterItem = pendingQueue.remove();
            FrameLayout frameLayout = enterView;
            if (frameLayout != null) {
                frameLayout.setVisibility(View.VISIBLE);
            }
            LiveRoomVipEnterView liveRoomVipEnterView = enterView;
            if (liveRoomVipEnterView != null) {
                liveRoomVipEnterView.bind(vipEnterItem.getUserName(), vipEnterItem.getSecondaryName(), vipEnterItem.getLevel(), vipEnterItem.getBadge(),
                        vipEnterItem.isSilent(), vipEnterItem.isHighlighted());
            }
            FrameLayout frameLayout2 = enterView;
            if (frameLayout2 != null) {
                frameLayout2.startAnimation(this.enterAnimation);
                animPending = true;
            }
        };
    }

    private void scheduleNext(long delayMillis) {
        CGApp app = CGApp.INSTANCE;
        // At most one run is pending at a time, and a call made while one waits is dropped, so the
        // earlier delay wins. Example: scheduleNext(0) while a 100 ms run is queued still runs at
        // 100 ms.
        if (app.getHandler().hasMessages(this.whatNext)) {
            return;
        }
        Logger.d("LiveRoomVipEnterQueue", "handleNext " + delayMillis + ", remain " + this.pendingQueue.size());
        Handler handler = app.getHandler();
        // Message.obtain with a callback makes the handler run nextRunnable itself. The what field
        // lets hasMessages and removeMessages find the message.
        Message message = Message.obtain(app.getHandler(), this.nextRunnable);
        message.what = this.whatNext;
        handler.sendMessageDelayed(message, delayMillis);
    }

    public final void enqueueVip(String userName, String secondaryName, int level, int badge, boolean silent, boolean highlighted) {
        Logger.d(this.tag, "enterVip, user:" + userName + ", level:" + level);
        // Entries arriving after destroy are ignored, since the cleanup in onDestroy has already
        // run.
        if (this.lifecycleOwner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            return;
        }
        pendingQueue.add(new VipEnterItem(userName, secondaryName, level, badge, silent, highlighted));
        scheduleNext(0L);
    }

    public final void setEnterView(LiveRoomVipEnterView liveRoomVipEnterView) {
        this.enterView = liveRoomVipEnterView;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        Logger.i(this.tag, "anim end");
        FrameLayout frameLayout = this.enterView;
        if (frameLayout != null) {
            // The view is hidden after each entry, and the next waits a 100 ms
            // gap.
            frameLayout.setVisibility(View.GONE);
        }
        if (pendingQueue.isEmpty()) {
            return;
        }
        // Example: with two entries queued, the first plays and its end schedules a run 100 ms
        // later, which shows the second. The second's end finds the queue empty and stops.
        scheduleNext(100L);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
        Logger.i(this.tag, "anim start");
        // Clearing the flag leaves hasStarted and hasEnded to guard the runnable from here on.
        animPending = false;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public final void onDestroy() {
        Logger.d(this.tag, "onDestroy");
        enterAnimation.cancel();
        pendingQueue.clear();
        CGApp.INSTANCE.getHandler().removeMessages(this.whatNext);
        // Removing the observer stops further lifecycle callbacks. The message removal above keeps
        // a queued run from firing after destroy.
        this.lifecycleOwner.getLifecycle().removeObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public final void onResume() {
        Logger.d(this.tag, "onResume");
        this.paused = false;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public final void onStop() {
        Logger.d(this.tag, "onStop");
        this.enterAnimation.cancel();
        // Reset together with the cancel so no in-flight state is left over for when showing
        // resumes.
        this.animPending = false;
        this.paused = true;
        if (pendingQueue.isEmpty()) {
            return;
        }
        // While paused, each run drops one entry and schedules another 100 ms later. A stopped
        // owner therefore drains the queue instead of showing a backlog on return.
        scheduleNext(100L);
    }

    private final class VipEnterItem {
        private final int badge;
        private final boolean highlighted;
        private final int level;
        private final String secondaryName;
        private final boolean silent;
        private final String userName;

        public VipEnterItem(String userName, String secondaryName, int level, int badge, boolean silent, boolean highlighted) {
            this.userName = userName;
            this.secondaryName = secondaryName;
            this.level = level;
            this.badge = badge;
            this.silent = silent;
            this.highlighted = highlighted;
        }

        public final int getBadge() {
            return this.badge;
        }

        public final String getSecondaryName() {
            return this.secondaryName;
        }

        public final boolean isSilent() {
            return this.silent;
        }

        public final String getUserName() {
            return this.userName;
        }

        public final int getLevel() {
            return this.level;
        }

        public final boolean isHighlighted() {
            return this.highlighted;
        }
    }
}
