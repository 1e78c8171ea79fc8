/*
 * Implements a floating menu ball and the handler that drags, snaps and hides it inside a
 * FrameLayout. BallView draws a full center ball or a half ball at the left or right edge
 * according to its gravity; every setter stores a flag and calls refreshLayout, which picks at
 * most one label by a fixed priority. FloatingHandler.attachTo creates the ball on first use,
 * moves it near the top-left and posts a snap to the nearer side. From there, touches drag it, a
 * tap posts a MenuBallEvent, and after a snap an auto-hide turns it into an edge half ball. The
 * handler's posX and posY mirror the left and top margins it sets, and destroy detaches the view,
 * queued callbacks and layout listener.
 */
package com.netease.android.cloudgame.gaming.view.menu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.event.EventBuses;
import com.netease.android.cloudgame.gaming.data.MenuResourceResp;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;
import com.netease.android.cloudgame.utils.ScreenUtils;

import app.gameevent.BallMenuData;
import app.resources.DrawableIds;
import app.resources.LayoutRes;
import app.resources.ResourceIdsPrimary;
import app.resources.ViewIds;
import app.text.CenteredImageSpan;

public final class BallView extends FrameLayout {

    private ImageView centerBall;
    private ImageView leftBall;
    private ImageView rightBall;
    private float ballSize;

    private TextView descView;
    private TextView tipView;
    private BallMenuData ballData;

    /**
     * refreshLayout handles only CENTER, START and END; any other value makes all three ball
     * images invisible.
     */
    private int gravity = Gravity.CENTER;
    private boolean showCloudVip = false;
    private boolean showNewBadge = false;
    private MenuResourceResp menuResource = null;
    private boolean promoBadge = false;
    private boolean showExpiring = false;
    private boolean showRemind = false;

    private ValueAnimator expandAnimator;

    /**
     * Global-bus event for the menu; the no-argument constructor means show, and force stays false
     * unless the three-argument constructor sets it.
     */
    public static final class MenuBallEvent {
        public final boolean show;
        public boolean force;

        public MenuBallEvent() {
            show = true;
        }

        public MenuBallEvent(boolean show) {
            this.show = show;
        }

        public MenuBallEvent(boolean show, boolean force) {
            this.show = show;
            this.force = force;
        }
    }

    /**
     * Carries a single show flag that cannot change after construction.
     */
    public static final class BallFlagEvent {

        public final boolean show;

        public BallFlagEvent(boolean show) {
            this.show = show;
        }
    }

    public BallView(Context context) {
        this(context, null);
    }

    public BallView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates the layout, then sizes the balls in code: the center ball is a ballSize square and
     * each side ball is half as wide but as tall, so with 40dp the sides are 20dp by 40dp.
     */
    public BallView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(LayoutRes.ballViewLayout, this);

        descView = findViewById(ViewIds.ballDesc);
        tipView = findViewById(ViewIds.ballTip);
        centerBall = findViewById(ViewIds.ballCenter);
        leftBall = findViewById(ViewIds.ballLeft);
        rightBall = findViewById(ViewIds.ballRight);
        centerBall.setBackgroundResource(DrawableIds.ballCenterBg);
        leftBall.setBackgroundResource(DrawableIds.ballLeftBg);
        rightBall.setBackgroundResource(DrawableIds.ballRightBg);

        ballSize = ScreenUtils.dpToPx(40);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) centerBall.getLayoutParams();
        lp.width = (int) ballSize;
        lp.height = (int) ballSize;
        centerBall.setLayoutParams(lp);
        lp = (FrameLayout.LayoutParams) rightBall.getLayoutParams();
        lp.width = (int) (ballSize / 2);
        lp.height = (int) ballSize;
        rightBall.setLayoutParams(lp);
        lp = (FrameLayout.LayoutParams) leftBall.getLayoutParams();
        lp.width = (int) (ballSize / 2);
        lp.height = (int) ballSize;
        leftBall.setLayoutParams(lp);

        // Clicks on the center image post the same event as a tap handled by FloatingHandler.
        centerBall.setOnClickListener(this::onBallClicked);
        refreshLayout();
    }

    public final void setShowCloudVip(boolean show) {
        showCloudVip = show;
        refreshLayout();
    }

    public final void setGravity(int ballGravity) {
        gravity = ballGravity;
        refreshLayout();
    }

    @Override
    public final boolean performClick() {
        return super.performClick();
    }

    public final void setShowNewBadge(boolean show) {
        showNewBadge = show;
        refreshLayout();
    }

    /**
     * Unlike most setters here, this one and setShowExpiring skip refreshLayout when the flag is
     * unchanged.
     */
    public void setShowRemind(boolean show) {
        if (showRemind == show) {
            return;
        }
        showRemind = show;
        refreshLayout();
    }

    /**
     * Stores and refreshes when resp is null, its id is null, nothing is stored yet, or the id
     * differs; a response with the same id as the stored one is ignored even if its description
     * changed.
     */
    public void setMenuResource(MenuResourceResp resp) {
        if (resp == null
                || resp.getResourceId() == null
                || menuResource == null
                || !resp.getResourceId().equals(menuResource.getResourceId())) {
            menuResource = resp;
            refreshLayout();
        }
    }

    public final void setPromoBadge(boolean show) {
        promoBadge = show;
        refreshLayout();
    }

    public final void setShowExpiring(boolean show) {
        if (showExpiring == show) {
            return;
        }
        showExpiring = show;
        refreshLayout();
    }

    public void setBallData(BallMenuData ballData) {
        this.ballData = ballData;
        refreshLayout();
    }

    /**
     * Only these five flags count; ballData and menuResource do not, although they can still
     * produce a label.
     */
    public boolean hasActiveState() {
        return promoBadge || showCloudVip || showNewBadge || showExpiring || showRemind;
    }

    /**
     * Uses the measured width once laid out; before that it estimates 56dp when any active flag is
     * set and ballSize otherwise. FloatingHandler derives the right edge position from this.
     */
    public final int getViewSize() {
        if (getWidth() > 0) {
            return getWidth();
        } else {
            return hasActiveState() ? ScreenUtils.dpToPx(56) : (int) ballSize;
        }
    }

    public final int getGravity() {
        return gravity;
    }

    /**
     * Posts show=true with force=true, both for the center click and for a tap seen by
     * FloatingHandler.onTouch.
     */
    public final void notifyClick() {
        EventBuses.globalBus.post(new MenuBallEvent(true, true));
    }

    private void onBallClicked(View v) {
        notifyClick();
    }

    /**
     * Drives the tip width from the integer animator; a non-Integer value leaves the width as it
     * is but still reapplies the params.
     */
    private void onWidthAnimUpdate(ValueAnimator animator) {
        ViewGroup.LayoutParams params = tipView.getLayoutParams();
        if (animator.getAnimatedValue() instanceof Integer) {
            params.width = (Integer) animator.getAnimatedValue();
        }
        tipView.setLayoutParams(params);
    }

    private void startTipAnimation() {
        expandAnimator.start();
    }

    private void refreshLayout() {
        // Exactly one image is visible for the three handled gravities; the others are INVISIBLE
        // rather than GONE, so they keep their layout space.
        centerBall.setVisibility(gravity == Gravity.CENTER ? View.VISIBLE : View.INVISIBLE);
        leftBall.setVisibility(gravity == Gravity.START ? View.VISIBLE : View.INVISIBLE);
        rightBall.setVisibility(gravity == Gravity.END ? View.VISIBLE : View.INVISIBLE);
        // Shifts the balls down 20dp while any active flag is set.
        setViewsTopMargin(hasActiveState() ? ScreenUtils.dpToPx(20) : 0,
                leftBall, centerBall, rightBall);
        refreshTipText();

        ViewGroup.LayoutParams descParams = descView.getLayoutParams();
        ViewGroup.LayoutParams tipParams = tipView.getLayoutParams();
        if (descParams instanceof LayoutParams) {
            LayoutParams params = (LayoutParams) descParams;
            // Only START and END change the label margins; at CENTER the previous margins stay,
            // and refreshTipText shows no label at that gravity. The selected flag is false for
            // START and true for END.
            if (gravity == Gravity.START) {
                descView.setSelected(false);
                params.leftMargin = ScreenUtils.dpToPx(20);
                params.rightMargin = 0;
                params.gravity = Gravity.START;
            } else if (gravity == Gravity.END) {
                descView.setSelected(true);
                params.leftMargin = 0;
                params.rightMargin = ScreenUtils.dpToPx(20);
                params.gravity = Gravity.END;
            }
            descView.setLayoutParams(params);
        }

        // Same side rules as the description label, applied to the tip label.
        if (tipParams instanceof LayoutParams) {
            LayoutParams params = (LayoutParams) tipParams;
            if (gravity == Gravity.START) {
                tipView.setSelected(false);
                params.leftMargin = ScreenUtils.dpToPx(20);
                params.rightMargin = 0;
                params.gravity = Gravity.START;
            } else if (gravity == Gravity.END) {
                tipView.setSelected(true);
                params.leftMargin = 0;
                params.rightMargin = ScreenUtils.dpToPx(20);
                params.gravity = Gravity.END;
            }
            tipView.setLayoutParams(params);
        }
    }

    /**
     * Picks one label by priority: promo, expiring, remind, cloud VIP, menu resource description,
     * new badge, then the ballData tip; every branch requires a non-CENTER gravity. For example,
     * with promoBadge and showExpiring both set at END, only the plain menu text shows, without
     * the expiring icon.
     */
    private void refreshTipText() {
        // Reset first; only the ballData branch makes the tip visible again.
        tipView.setVisibility(INVISIBLE);

        if (promoBadge && gravity != Gravity.CENTER) {
            // Clears any icon a previous call left on the reused description view.
            descView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
            descView.setText(ResourceIdsPrimary.ballMenuText);
            descView.setVisibility(View.VISIBLE);
        } else if (showExpiring && gravity != Gravity.CENTER) {
            descView.setCompoundDrawablesRelativeWithIntrinsicBounds(DrawableIds.ballExpiringIcon, 0,
                    0, 0);
            String txt =
                    getResources().getString(ResourceIdsPrimary.ballExpiringText) + " "
                            + getResources().getString(ResourceIdsPrimary.ballMenuText);
            descView.setText(txt);
            descView.setVisibility(View.VISIBLE);
        } else if (showRemind && gravity != Gravity.CENTER) {
            descView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    DrawableIds.ballRemindIcon, 0, 0, 0);
            String txt =
                    getResources().getString(ResourceIdsPrimary.ballRemindText) + " "
                            + getResources().getString(ResourceIdsPrimary.ballMenuText);
            descView.setText(txt);
            descView.setVisibility(View.VISIBLE);
        } else if (showCloudVip && gravity != Gravity.CENTER) {
            descView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
            descView.setText(CGApp.INSTANCE.getResources().getText(ResourceIdsPrimary.ballCloudVipText));
            descView.setVisibility(View.VISIBLE);
        } else if (menuResource != null
                && !TextUtils.isEmpty(menuResource.getMenuBallDesc())
                && gravity != Gravity.CENTER) {
            descView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
            descView.setText(menuResource.getMenuBallDesc());
            descView.setVisibility(View.VISIBLE);
        } else if (showNewBadge && gravity != Gravity.CENTER) {
            descView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
            descView.setText(ResourceIdsPrimary.ballMenuText);
            descView.setVisibility(View.VISIBLE);
        } else if (ballData != null
                && !TextUtils.isEmpty(ballData.getText())
                && gravity != Gravity.CENTER) {
            // In this branch the description is hidden and the tip label carries the text instead.
            descView.setVisibility(View.INVISIBLE);
            tipView.setVisibility(View.VISIBLE);

            // the first character is replaced by the tip icon
            final SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(ExtFunctionsKt.getString(
                    ResourceIdsPrimary.ballTipPlaceholder)).append(ballData.getText());
            // The span covers index 0 to 1 of the placeholder, ahead of the appended ballData
            // text.
            builder.setSpan(
                    new CenteredImageSpan(ExtFunctionsKt.getDrawable(DrawableIds.ballTipIcon)),
                    0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tipView.setText(builder);
            // Built only once per view: its start width is the tip width at that moment, which is
            // 0 before layout, and its listener keeps the builder from this call. After a 5000ms
            // delay it narrows the tip to 20dp over 500ms.
            if (expandAnimator == null) {
                expandAnimator = ValueAnimator.ofInt(tipView.getWidth(), ScreenUtils.dpToPx(20));
                expandAnimator.setDuration(500);
                expandAnimator.setStartDelay(5000);
                expandAnimator.addUpdateListener(
                        animation -> onWidthAnimUpdate(animation));
                expandAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        ViewGroup.LayoutParams params = tipView.getLayoutParams();
                        params.width = LayoutParams.WRAP_CONTENT;
                        tipView.setLayoutParams(params);
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        // As the shrink begins, the text is cut back to the placeholder with the
                        // icon span, so only the icon remains.
                        super.onAnimationStart(animation);
                        builder.clear();
                        builder.clearSpans();
                        builder.append(ExtFunctionsKt.getString(
                                ResourceIdsPrimary.ballTipPlaceholder));
                        builder.setSpan(new CenteredImageSpan(
                                        ExtFunctionsKt.getDrawable(DrawableIds.ballTipIcon)),
                                0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tipView.setText(builder);
                    }
                });
            }
            // Only marquee data starts the animation, and post defers the start until after the
            // current UI message.
            if (ballData.isMarquee()) {
                tipView.post(() -> startTipAnimation());
            }
        } else {
            descView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Null or empty input does nothing; views whose params are not FrameLayout.LayoutParams are
     * skipped by setViewTopMargin.
     */
    private void setViewsTopMargin(int topMargin, View... views) {
        if (views == null || views.length <= 0) {
            return;
        }

        for (View view : views) {
            setViewTopMargin(topMargin, view);
        }
    }

    private void setViewTopMargin(int topMargin, View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams lp = (LayoutParams) params;
            lp.topMargin = topMargin;
            view.setLayoutParams(lp);
        }
    }

    // 负责接收手势变更，移动小球以及小球的状态变化
    public static final class FloatingHandler extends Object implements OnTouchListener,
            OnLayoutChangeListener {
        /**
         * Transitions: IDLE to MOVING once a drag passes the touch slop, MOVING back to IDLE on
         * release, IDLE to ANIM while snapToEdge animates and back to IDLE at its end, IDLE to
         * HIDE in hideToEdge, and HIDE to IDLE on the next press.
         */
        public enum BallStatus {
            IDLE,       // 静止状态
            MOVING,     // 手动拖动中
            ANIM,       // 自动回弹的动画过渡期
            HIDE,       // 隐藏到屏幕边缘
        }

        /**
         * Kept as fields so destroy can remove these exact runnables from the view's queue.
         */
        private final Runnable moveToTopTask = () -> moveToTop();
        private final Runnable snapTask = () -> snapToEdge();

        /**
         * posX and posY mirror the left and top margins last written by setPosition.
         */
        private int posX = 0;
        private int posY = 0;
        private int touchSlop = 0;
        private boolean touching = false;
        private boolean attached = false;
        /**
         * hideDelay and animDuration start at 0 and become 300ms after first use. Traced through
         * attachTo: moveToTop puts x at 0, the snap targets x 0 with a 0ms animation, its end
         * posts a 0ms auto-hide, and hideToEdge turns the ball into a left half ball right away.
         */
        private long hideDelay = 0;
        private int animDuration = 0;
        private BallStatus status = BallStatus.IDLE;
        private float lastRawX;
        private float lastRawY;
        /**
         * Kept current by onLayoutChange from the parent's width.
         */
        private int parentWidth = 0;
        /**
         * Tracked so each new auto-hide replaces the previous one and so hideView or destroy can
         * cancel it.
         */
        private Runnable pendingHide = null;

        /**
         * 悬浮球父布局边距
         */
        private final int edgePadding = ScreenUtils.dpToPx(10);
        /**
         * 悬浮球View
         */
        private BallView ballView = null;

        /**
         * 悬浮球父布局
         */
        private FrameLayout parentLayout = null;
        /**
         * 悬浮球右侧边界坐标
         */
        private int rightEdgeOffset = 0;
        /**
         * Lets initRightEdgeOffset record the right edge from the first layout only.
         */
        private boolean firstLayout = true;

        /**
         * Chooses the side by comparing posX with half the parent width, then animates x linearly
         * there while y stays put. Example: parentWidth 1000, view size 80 and posX 600 give
         * targetX 920. Returns without a view, or when the ball is already hidden at the target.
         */
        private void snapToEdge() {
            final int targetX;
            if (isOnRightHalf()) {
                targetX = getRightX();
            } else if (isOnLeftHalf()) {
                targetX = getLeftX();
            } else {
                return;
            }

            if (posX == targetX && status == BallStatus.HIDE) {
                return;
            }

            // ANIM makes onTouch consume every event until the animation ends.
            status = BallStatus.ANIM;
            ValueAnimator animator = ValueAnimator.ofFloat(posX, targetX);
            animator.setDuration(animDuration);
            animator.setInterpolator(new LinearInterpolator());
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Returns to IDLE and schedules the auto-hide only if nothing changed the
                    // status during the animation.
                    if (BallStatus.ANIM.equals(status)) {
                        status = BallStatus.IDLE;
                        postAutoHide();
                    }
                }
            });
            animator.addUpdateListener(animation -> onSnapAnimUpdate(animation));
            animator.start();
            // The running animator already has its duration; this changes only later snaps.
            animDuration = 300;
        }

        /**
         * Shows the full ball again but keeps the edge position; the release that follows then
         * snaps it, and posts the click event if no drag started.
         */
        private void restoreFromHide() {
            if (ballView == null) {
                return;
            }
            ballView.setGravity(Gravity.CENTER);
            status = BallStatus.IDLE;
        }

        private int getLeftX() {
            return 0;
        }

        /**
         * Depends on getViewSize, so before layout this edge shifts with the active state between
         * 56dp and ballSize.
         */
        private int getRightX() {
            if (ballView == null) {
                return 0;
            }
            return parentWidth - ballView.getViewSize();
        }

        /**
         * Cancels any pending hide before posting a new one, so only the latest schedule runs.
         */
        private void postAutoHide() {
            if (ballView == null) {
                return;
            }
            if (pendingHide != null) {
                ballView.removeCallbacks(pendingHide);
            }
            pendingHide = () -> hideToEdge();
            ballView.postDelayed(pendingHide, hideDelay);
            hideDelay = 300;
        }

        /**
         * These forwarders do nothing until attachTo has created the ball, or after destroy clears
         * it.
         */
        public void setMenuResource(MenuResourceResp menuResourceResp) {
            if (ballView != null) {
                ballView.setMenuResource(menuResourceResp);
            }
        }

        public void setShowCloudVip(boolean show) {
            if (ballView != null) {
                ballView.setShowCloudVip(show);
            }
        }

        public void setShowNewBadge(boolean show) {
            if (ballView != null) {
                ballView.setShowNewBadge(show);
            }
        }

        public void setShowRemind(boolean show) {
            if (ballView != null) {
                ballView.setShowRemind(show);
            }
        }

        public void setPromoBadge(boolean show) {
            if (ballView != null) {
                ballView.setPromoBadge(show);
            }
        }

        public void setShowExpiring(boolean show) {
            if (ballView != null) {
                ballView.setShowExpiring(show);
            }
        }

        public void setBallData(BallMenuData data) {
            if (ballView != null) {
                ballView.setBallData(data);
            }
        }

        /**
         * Returns early if there is no view, the view is not attached to a window, or the handler
         * is not marked attached. The view stays in its parent, so a later attachTo only makes it
         * visible and snaps it again.
         */
        public final void hideView() {
            // 当前已隐藏，忽略
            if (ballView == null
                    || !androidx.core.view.ViewCompat.isAttachedToWindow(ballView)) {
                return;
            }
            if (!attached) {
                return;
            }
            attached = false;
            if (ballView != null) {
                ballView.setVisibility(View.GONE);
            }
            if (pendingHide != null && ballView != null) {
                ballView.removeCallbacks(pendingHide);
            }
        }

        /**
         * Integer division puts the exact midpoint on the left: with parentWidth 1001 the half is
         * 500, so posX 500 is left and 501 is right.
         */
        private boolean isOnRightHalf() {
            if (ballView == null) {
                return false;
            }
            return posX > parentWidth / 2;
        }

        private boolean isOnLeftHalf() {
            if (ballView == null) {
                return false;
            }
            return posX <= parentWidth / 2;
        }

        /**
         * Truncates the float to whole pixels and keeps the current y.
         */
        private void onSnapAnimUpdate(ValueAnimator animator) {
            if (animator.getAnimatedValue() instanceof Float) {
                setPosition(((Number) animator.getAnimatedValue()).intValue(), posY);
            }
        }

        /**
         * Hides only when idle and x sits exactly on the left edge, the current right edge or the
         * right edge from the first layout. It switches to a half ball facing that side without
         * moving x.
         */
        private void hideToEdge() {
            if (!BallStatus.IDLE.equals(status)
                    || !(posX == getLeftX() || posX == getRightX() || posX == rightEdgeOffset)) {
                return;
            }

            if (ballView == null) {
                return;
            }
            ballView.setGravity(isOnLeftHalf() ? Gravity.START : Gravity.END);
            status = BallStatus.HIDE;
        }

        /**
         * Left edge, 95dp down, subject to clampY.
         */
        private void moveToTop() {
            setPosition(0, ScreenUtils.dpToPx(95));
        }

        /**
         * Keeps y between edgePadding and the parent height minus edgePadding minus the ball
         * height. Example: parent 1000, ball 80 and padding 20px give 20 to 900, so 950 becomes
         * 900. Before either view is measured y passes through unchanged, and when the parent is
         * shorter than the ball plus both paddings the upper bound wins.
         */
        private int clampY(int y) {
            if (parentLayout == null || ballView == null || parentLayout.getHeight() <= 0
                    || ballView.getHeight() <= 0) {
                return y;
            }

            return Math.min(Math.max(edgePadding, y),
                    parentLayout.getHeight() - edgePadding - ballView.getHeight());
        }

        private void setPosition(int x, int y) {
            // No-op unless ballView exists and the ViewCompat.isAttachedToWindow check passes. Only y is clamped; x is
            // taken as given.
            if (ballView == null || !androidx.core.view.ViewCompat.isAttachedToWindow(ballView)) {
                return;
            }

            y = clampY(y);
            posX = x;
            posY = y;
            // Positions through margins, so the cast relies on the parent being the FrameLayout
            // from attachTo.
            LayoutParams lp = (LayoutParams) ballView.getLayoutParams();
            lp.topMargin = y;
            lp.leftMargin = x;
            ballView.setLayoutParams(lp);
        }

        /**
         * Each delta is cast to int, dropping the fractional part of that event's movement.
         */
        private void moveBy(float dx, float dy) {
            setPosition(posX + (int) dx, posY + (int) dy);
        }

        /**
         * Later width changes update parentWidth but never this offset.
         */
        private void initRightEdgeOffset(int parentWidth) {
            if (firstLayout && ballView != null) {
                rightEdgeOffset = parentWidth - ballView.getViewSize();
                firstLayout = false;
            }
        }

        /**
         * hideView runs first because it needs ballView still set. Then the view leaves its
         * parent, the pending hide, queued tasks and tip animator are cancelled, the layout
         * listener is removed and the references are cleared, so a later attachTo builds a new
         * ball.
         */
        public void destroy() {
            hideView();
            if (ballView != null && ballView.getParent() != null) {
                ballView.setVisibility(View.GONE);
                if (ballView.getParent() instanceof FrameLayout) {
                    ((FrameLayout) ballView.getParent()).removeView(ballView);
                }
            }
            if (pendingHide != null && ballView != null) {
                ballView.removeCallbacks(pendingHide);
            }
            if (ballView != null) {
                ballView.removeCallbacks(moveToTopTask);
                ballView.removeCallbacks(snapTask);
                if (ballView.expandAnimator != null) {
                    ballView.expandAnimator.cancel();
                }
            }
            if (parentLayout != null) {
                parentLayout.removeOnLayoutChangeListener(this);
            }
            ballView = null;
            parentLayout = null;
            attached = false;
        }

        /**
         * Registered on the parent, so the bounds are the parent's. When its width changes while
         * the ball is hidden, x is re-pinned to the edge matching the gravity: growing from 1000
         * to 2000 with an 80px ball at END gives x 1920.
         */
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
                                   int oldTop, int oldRight, int oldBottom) {
            final int width = right - left;
            parentWidth = Math.max(width, 0);
            initRightEdgeOffset(parentWidth);
            final int oldW = oldRight - oldLeft;
            if (width != oldW && BallStatus.HIDE.equals(status) && ballView != null) {
                if (ballView.getGravity() == Gravity.START) {
                    setPosition(getLeftX(), posY);
                } else if (ballView.getGravity() == Gravity.END) {
                    setPosition(getRightX(), posY);
                }
            }
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public final boolean onTouch(View v, MotionEvent event) {
            // Ignores events for any other view.
            if (ballView == null || ballView != v) {
                return false;
            }
            final int action = event.getAction();
            final float rawX = event.getRawX();
            final float rawY = event.getRawY();
            // During a snap animation every event is consumed without effect.
            if (BallStatus.ANIM.equals(status)) {
                return true;
            }
            // Events without a preceding press seen by this handler are consumed and dropped.
            if (action != MotionEvent.ACTION_DOWN && !touching) {
                return true;
            }
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    lastRawX = rawX;
                    lastRawY = rawY;
                    touching = true;
                    ballView.setPressed(true);
                    // A press on a hidden ball restores it and consumes the event.
                    if (BallStatus.HIDE.equals(status)) {
                        restoreFromHide();
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The drag starts once either axis moves beyond the touch slop from the press
                    // point, because lastRaw is not updated until then. With a slop of 16px, a
                    // 10px move does nothing and a 20px move starts dragging; after that every
                    // move is applied without the slop check.
                    if (BallStatus.MOVING.equals(status)
                            || Math.abs(rawX - lastRawX) > touchSlop
                            || Math.abs(rawY - lastRawY) > touchSlop) {
                        if (!BallStatus.MOVING.equals(status)) {
                            ballView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                            ballView.setGravity(Gravity.CENTER);
                            status = BallStatus.MOVING;
                        }
                        moveBy(rawX - lastRawX, rawY - lastRawY);
                        lastRawX = rawX;
                        lastRawY = rawY;
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    lastRawX = rawX;
                    lastRawY = rawY;
                    touching = false;
                    ballView.setPressed(false);
                    // Releases that never started a drag, including ACTION_CANCEL, count as a tap
                    // and post the click event; in every case the ball then snaps to the nearer
                    // side.
                    if (BallStatus.MOVING.equals(status)) {
                        status = BallStatus.IDLE;
                    } else {
                        if (ballView != null) {
                            ballView.notifyClick();
                        }
                    }
                    snapToEdge();
                    return true;
            }
            return false;
        }

        /**
         * Guarded by attached, so repeated calls are ignored until hideView or destroy. The first
         * call creates the ball with WRAP_CONTENT params, reads the touch slop, queues moveToTop
         * and listens to the parent's layout. Each call then shows the ball and queues a snap,
         * which runs after moveToTop because both are posted in order.
         */
        public final void attachTo(FrameLayout parentLayout) {
            if (attached) {
                return;
            }
            attached = true;
            this.parentLayout = parentLayout;
            if (ballView == null) {
                Context context = parentLayout.getContext();
                touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
                ballView = new BallView(context);
                ballView.setOnTouchListener(this);
                LayoutParams lp = new LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                parentLayout.addView(ballView, lp);
                ballView.post(moveToTopTask);
                this.parentLayout.addOnLayoutChangeListener(this);
            }
            if (ballView != null) {
                ballView.setVisibility(View.VISIBLE);
            }
            if (ballView != null) {
                ballView.post(snapTask);
            }
        }
    }
}
