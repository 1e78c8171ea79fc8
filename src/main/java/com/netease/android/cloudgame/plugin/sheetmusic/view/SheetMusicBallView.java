/*
 * A floating ball overlay placed directly in the WindowManager, which the user can drag; it snaps
 * to the nearer side edge and slides partly off screen after a pause. Taps open the sheet music or
 * close the ball. FloatingHandler owns the window, its layout params and the position in
 * currentX/currentY, and every move goes through moveTo, which clamps Y and calls
 * updateViewLayout. The static status is shared by the icon logic and the handler, and a
 * FullscreenObserverView window reports screen bounds so edges and position get recomputed.
 * BallPositionStore keeps the last position across sessions.
 */
package com.netease.android.cloudgame.plugin.sheetmusic.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;

import app.activityresult.ApplicationHolder;

import app.res2.ServiceLocator;

import app.toast.ToastUtils;

import com.netease.android.cloudgame.utils.ExtFunctionsKt;
import com.netease.android.cloudgame.utils.ScreenUtils;
import cutout.CutoutManager;

import logging.Logger;

import sheetmusic.DimenRes;
import sheetmusic.PluginStringRes;
import sheetmusic.ResourceIds;
import sheetmusic.LayoutIds;

import sheetmusic.SheetMusicService;

public final class SheetMusicBallView extends FrameLayout {

    /**
     * Pixel sizes read once at class load: the gap kept from a side edge, the smallest top margin
     * used by clampY, and the ball width used for edges and the tap circle.
     */
    private static final int sideOffset = ExtFunctionsKt.getDimensionPixelSize3(DimenRes.ballSideOffset);
    private static final int minTopMargin = ExtFunctionsKt.getDimensionPixelSize3(DimenRes.ballMinTopMargin);
    private static final int ballSize = ExtFunctionsKt.getDimensionPixelSize3(DimenRes.ballSize);

    /**
     * Static, so one value is shared by every view and handler; refreshIcons reads it while
     * FloatingHandler changes it as the ball is dragged, animated or tucked away.
     */
    private static FloatingHandler.BallStatus status = FloatingHandler.BallStatus.IDLE;

    // 关闭与打开按钮的点击回调
    static View.OnClickListener onSecondaryClick = null;
    /**
     * Both are set in FloatingHandler.show and cleared in destroy; onTouch calls one of them on a
     * tap while the ball is IDLE.
     */
    static View.OnClickListener onPrimaryClick = null;

    public SheetMusicBallView(Context context) {
        this(context, null);
    }

    public SheetMusicBallView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The layout is inflated and both icons are bound before refreshIcons runs, because
     * refreshIcons reads them.
     */
    public SheetMusicBallView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(LayoutIds.sheetMusicBallView, this);
        mainIcon = findViewById(ResourceIds.ballMainIcon);
        secondaryIcon = findViewById(ResourceIds.ballSecondaryIcon);

        refreshIcons(false);
    }

    /**
     * CENTER means the ball is shown in full; START or END is set once it has tucked against that
     * side.
     */
    private int gravity = Gravity.CENTER;

    public final int getGravity() {
        return gravity;
    }

    public final int getViewSize() {
        return ballSize;
    }

    private final ImageView mainIcon;
    private final ImageView secondaryIcon;

    public final void setGravity(int gravity, boolean expanded) {
        this.gravity = gravity;
        refreshIcons(expanded);
    }

    /**
     * Both icons show and the main one is opaque unless status is HIDE and gravity is not CENTER;
     * then the secondary icon is GONE and the main icon drops to 0.5 alpha. For example, after
     * slideOutToEdge sets HIDE and START, only the dimmed main icon remains. The expanded flag is
     * not read.
     */
    private void refreshIcons(boolean expanded) {
        mainIcon.setVisibility(VISIBLE);
        if (gravity == Gravity.CENTER || status != FloatingHandler.BallStatus.HIDE) {
            secondaryIcon.setVisibility(VISIBLE);
            mainIcon.setAlpha(1f);
        } else {
            secondaryIcon.setVisibility(GONE);
            mainIcon.setAlpha(0.5f);
        }
    }

    @Override
    public final boolean performClick() {
        return super.performClick();
    }

    /**
     * Drives the overlay: it creates and positions the ball window, handles drags and taps, runs
     * snap and auto-hide animations and reacts to screen changes. Call show first; destroy removes
     * the windows and saves the position.
     */
    public static final class FloatingHandler implements OnTouchListener, FullscreenObserverView.OnFullscreenChangeListener {
        // 布局
        private static boolean shown;

        private SheetMusicBallView ballView = null;
        private FullscreenObserverView fullscreenObserver = null;
        private final WindowManager windowManager = (WindowManager)
                ApplicationHolder.getContext().getSystemService(Context.WINDOW_SERVICE);
        /**
         * Reused for every updateViewLayout; x and y mirror currentX/currentY and count from the
         * top-left, since gravity is TOP|START.
         */
        private final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

        // 动画
        public enum BallStatus {
            IDLE,   // 空闲停靠状态
            MOVING, // 移动中
            ANIM,   // 动画中
            HIDE    // 贴边隐藏
        }

        // 变量
        private Runnable pendingHide = null;

        /**
         * Filled in by show from the system's scaled touch slop; the drag threshold used in
         * onTouch.
         */
        private int touchSlop = 0;
        private float lastTouchX, lastTouchY;
        private boolean pressed = false;

        /**
         * Milliseconds an IDLE ball waits before slideOutToEdge runs.
         */
        private long autoHideDelay = 3000; // 自动贴边延迟
        /**
         * Starts at 0, so the first snap after construction jumps instantly; snapToEdge raises it
         * to 300 ms after starting.
         */
        private int animDuration = 0;
        /**
         * Set once from the first size report with a view present; slideOutToEdge also accepts it
         * as a resting X.
         */
        private int hiddenEdge = 0;

        /**
         * The position last applied by moveTo; it stays unchanged while the view is detached.
         */
        private int currentX = 0, currentY = 0;
        /**
         * lastWidth and lastRotation hold the previous report, so onFullscreenChanged can detect a
         * change.
         */
        private int lastWidth = 0;
        private int screenWidth = 0;
        private int rotation = 0;
        private int lastRotation = 0;
        private int screenHeight = 0;
        private int cutoutHeight = 0;
        private boolean firstMeasure = true;

        /**
         * Recomputes width, height, rotation and cutout height from the observed bounds. Only when
         * width or rotation changed and the ball is resting (IDLE or HIDE) does it rescale Y, move
         * to the edge on its side, reset to IDLE with full icons and restart auto-hide. Example:
         * lastWidth 1080, new width 2340 and currentY 500 give 500*1080/2340 = 230.
         */
        @Override
        public void onFullscreenChanged(Rect r, int orientation, boolean validCutout) {
            // 横竖屏切换时宽高会改变，校正 boundaries 与位置

            screenWidth = r.right - r.left;
            screenHeight = r.bottom - r.top;
            rotation = getRotation();
            // The cutout counts only when the stored flag is set and this report says the cutout
            // is valid; otherwise the edges ignore it.
            if (BallPositionStore.hasCutOut() && validCutout) {
                cutoutHeight = CutoutManager.getCutoutHeight(ApplicationHolder.getContext());
            } else {
                cutoutHeight = 0;
            }
            Logger.info("SheetMusicBallView", "left = %d, right=%d, top=%d, bottom=%d",
                    r.left, r.right, r.top, r.bottom);
            Logger.info("SheetMusicBallView", "cutoutInLayout height = %d", cutoutHeight);

            updateHiddenEdge(screenWidth);

            boolean renew = screenWidth != lastWidth || rotation != lastRotation;
            boolean needAdjust = BallStatus.HIDE.equals(status) || BallStatus.IDLE.equals(status);
            if (renew && needAdjust && ballView != null) {
                // On the first report lastWidth is 0, so Y is kept unscaled, and a zero width
                // never reaches the division.
                if (Math.abs(lastWidth) > 0 && Math.abs(screenWidth) > 0) {
                    // 按比例缩放垂直坐标
                    currentY = currentY * lastWidth / screenWidth;
                }
                if (isLeftHalf()) {
                    moveTo(getLeftEdge(), currentY);
                } else {
                    moveTo(getRightEdge(), currentY);
                }
                status = BallStatus.IDLE;
                refreshIcons(ballView, false);

                scheduleAutoHide();
            }

            // Recorded even when nothing moved, so the next call compares against this report.
            lastWidth = screenWidth;
            lastRotation = rotation;
        }


        /**
         * Only the first call that finds a view records the edge; later widths leave hiddenEdge as
         * it was.
         */
        private void updateHiddenEdge(int screenWidth) {
            // 仅在首次测量时记录
            if (firstMeasure && ballView != null) {
                hiddenEdge = screenWidth - ballView.getViewSize();
                firstMeasure = false;
            }
        }

        /**
         * Kept as one instance so destroy's removeCallbacks matches the Runnable that show posted.
         */
        private final Runnable snapRunnable = this::snapToEdge;

        /**
         * Right resting X is width minus ball size minus the side gap, with cutoutHeight also
         * subtracted at ROTATION_270 or on the matched device models. Example: width 2340, ball
         * 150, gap 12, cutout 80 at 270 gives 2098. Without a view it returns 0.
         */
        private int getRightEdge() {
            return ballView == null ? 0 :
                getRotation() == Surface.ROTATION_270 || isHuaweiCutoutDevice() ?
                screenWidth - ballView.getViewSize() - sideOffset - cutoutHeight :
                screenWidth - ballView.getViewSize() - sideOffset;
        }

        /**
         * Left resting X is the side gap, plus cutoutHeight only at ROTATION_90 on devices outside
         * the model check; for those models the cutout is taken from the right edge instead.
         */
        private int getLeftEdge() {
            return getRotation() == Surface.ROTATION_90 && !isHuaweiCutoutDevice() ?
                0 + sideOffset + cutoutHeight :
                0 + sideOffset;
        }

        private int getRotation() {
            return windowManager == null ? 0 : windowManager.getDefaultDisplay().getRotation();
        }

        /**
         * The split is at half the width, and exactly half counts as left. Both checks are false
         * without a view, which makes snapToEdge return early.
         */
        private boolean isRightHalf() {
            return ballView != null && currentX > screenWidth / 2;
        }
        private boolean isLeftHalf() {
            return ballView != null && currentX <= screenWidth / 2;
        }

        private boolean isPortrait() {
            return ApplicationHolder.getContext().getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_PORTRAIT;
        }

        /**
         * Matches two specific models of one brand, ignoring case; the edge methods use it to
         * place the cutout allowance.
         */
        private boolean isHuaweiCutoutDevice() {
            if (Build.BRAND.equalsIgnoreCase("huawei")) {
                String model = Build.MODEL;
                return model.equalsIgnoreCase("DUB-AL00")
                        || model.equalsIgnoreCase("JKM-AL00a");
            }
            return false;
        }

        /**
         * Float values are truncated to int and Y stays at currentY, so these animations move the
         * ball only horizontally.
         */
        private void onFloatUpdate(ValueAnimator animation) {
            Object value = animation.getAnimatedValue();
            if (value instanceof Float) {
                moveTo((int) (float) value, currentY);
            }
        }

        private void onIntUpdate(ValueAnimator animation) {
            Object value = animation.getAnimatedValue();
            if (value instanceof Integer) {
                moveTo((int) value, currentY);
            }
        }

        /**
         * Animates X linearly to the edge on the ball's side. When the animation ends, status goes
         * back to IDLE and auto-hide is scheduled, but only if status is still ANIM, so a drag
         * that set MOVING meanwhile is not overridden.
         */
        private void snapToEdge() {
            int targetX;
            boolean left = isLeftHalf();
            if (left) {
                targetX = getLeftEdge();
            } else if (isRightHalf()) {
                targetX = getRightEdge();
            } else {
                return;
            }

            // Nothing to do when the ball already rests at the edge and is tucked.
            if (currentX == targetX && status == BallStatus.HIDE) {
                return;
            }
            status = BallStatus.ANIM;
            ValueAnimator animator = ValueAnimator.ofFloat(currentX, targetX);
            animator.setDuration(animDuration);
            animator.setInterpolator(new LinearInterpolator());
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (BallStatus.ANIM.equals(status)) {
                        status = BallStatus.IDLE;
                        scheduleAutoHide();
                    }
                }
            });
            animator.addUpdateListener(this::onFloatUpdate);
            animator.start();

            // Set after start, so the current run keeps the old duration (0 on the first snap) and
            // later snaps take 300 ms.
            animDuration = 300;
        }

        /**
         * Runs only from IDLE with X on a resting edge or on hiddenEdge, so a ball that is dragged
         * or already tucked is left alone. It shifts outward by half the ball width plus the side
         * gap in 150 ms. Example on the left with ball 150 and gap 12: from 12 to 12 - 75 - 12 =
         * -63. When it ends, status becomes HIDE and gravity faces that side, which dims the
         * icons.
         */
        private void slideOutToEdge() {

            if (!BallStatus.IDLE.equals(status)
                    || (currentX != getLeftEdge() && currentX != getRightEdge() && currentX != hiddenEdge)) {
                return;
            }

            if (ballView == null) {
                return;
            }
            int startEdge;
            int endEdge;
            if (isLeftHalf()) {
                startEdge = getLeftEdge();
                endEdge = startEdge + (int) (-0.5 * getBallSize()) + (-sideOffset);
            } else {
                startEdge = getRightEdge();
                endEdge = startEdge + (int) (0.5 * getBallSize()) + sideOffset;
            }

            ValueAnimator animator = ValueAnimator.ofInt(startEdge, endEdge);
            animator.addUpdateListener(this::onIntUpdate);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (ballView != null) {
                        status = BallStatus.HIDE;
                        ballView.setGravity(isLeftHalf() ?
                                        Gravity.START : Gravity.END,
                                false);
                    }
                }
            });
            animator.setDuration(150);
            // Status is set before start so onTouch swallows touches during the slide.
            status = BallStatus.ANIM;
            animator.start();
        }


        private void onCloseClick(View v) {
            destroy();
        }

        /**
         * In portrait only a toast is shown; otherwise the sheet music service is looked up by
         * name and asked to open.
         */
        private void onOpenClick(View v) {
            if (isPortrait()) {
                ToastUtils.showToast(ExtFunctionsKt.getString(PluginStringRes.portraitUnsupportedTip));
                return;
            }
            SheetMusicService service = ServiceLocator.getService("sheetmusic",
                    SheetMusicService.class);
            service.openSheetMusic();
        }
        /**
         * Keeps Y between minTopMargin and a bottom limit that reserves three margins in portrait
         * and one in landscape. Example landscape: height 1080, margin 20, ball height 150 gives a
         * maximum of 910, so 1000 becomes 910 and 5 becomes 20.
         */
        private int clampY(int y) {
            if (ballView == null || ballView.getHeight() <= 0 || screenHeight <= 0) {
                return y; // 参数未就绪，保持原值
            }
            int minY = minTopMargin;
            int maxY;
            if (isPortrait()) {
                maxY = screenHeight - minTopMargin * 3 - ballView.getHeight();
            } else {
                maxY = screenHeight - minTopMargin - ballView.getHeight();
            }
            return Math.min(Math.max(minY, y), maxY);
        }

        /**
         * Each delta is truncated toward zero before it is added, so 2.7 px moves by 2.
         */
        private void moveBy(float dx, float dy) {
            moveTo(currentX + (int) dx, currentY + (int) dy);
        }
        private void moveTo(int x, int y) {
            // Unless ballView exists and passes ViewCompat.isAttachedToWindow, nothing moves and currentX/currentY keep
            // their old values.
            if (ballView == null || !ViewCompat.isAttachedToWindow(ballView)) {
                return;
            }
            // Only Y is clamped; X is used as given, which lets slideOutToEdge place the ball
            // partly off screen.
            int newY = clampY(y);
            currentX = x;
            currentY = newY;
            layoutParams.x = currentX;
            layoutParams.y = currentY;
            windowManager.updateViewLayout(ballView, layoutParams);
        }

        /**
         * Any pending auto-hide is removed before a new one is posted, so only the latest call's
         * timer fires, after autoHideDelay.
         */
        private void scheduleAutoHide() {
            if (ballView == null) {
                return;
            }
            if (pendingHide != null) {
                ballView.removeCallbacks(pendingHide);
            }
            pendingHide = this::slideOutToEdge;
            ballView.postDelayed(pendingHide, autoHideDelay);
        }


        // ===== 对外控制 =====
        public final void show() {
            // shown is static, so repeated calls are ignored until hide or destroy clears it. The
            // first call for this handler builds the view, registers the click callbacks and adds
            // the ball and observer windows; later calls only make it visible again. Every
            // accepted call posts snapRunnable 300 ms later.
            if (shown) {
                return;
            }
            shown = true;

            if (ballView == null) {
                touchSlop = ViewConfiguration.get(ApplicationHolder.getContext()).getScaledTouchSlop();

                onSecondaryClick = this::onCloseClick;
                onPrimaryClick = this::onOpenClick;

                // lazy init
                ballView = new SheetMusicBallView(ApplicationHolder.getContext());
                ballView.setOnTouchListener(this);
                // The saved position is restored on attach, because moveTo does nothing earlier.
                // The listener removes itself, so a later reattach keeps the current position.
                ballView.addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                        v.removeOnAttachStateChangeListener(this);
                        int x = BallPositionStore.getLastX();
                        int y = BallPositionStore.getLastY();
                        moveTo(x, y);
                        if (ballView != null) {
                            ballView.setGravity(Gravity.CENTER, false);
                        }
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {

                    }
                });

                // Overlay window type chosen by API level: the application overlay type from O on,
                // the phone type before that.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                } else {
                    layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                }

                layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                layoutParams.gravity = Gravity.TOP | Gravity.START;
                layoutParams.format = PixelFormat.RGBA_8888;
                // FLAG_LAYOUT_NO_LIMITS + FLAG_NOT_TOUCH_MODAL + FLAG_NOT_FOCUSABLE
                layoutParams.flags = 0x228;
                // On API 28 and later the window is kept out of the cutout area; the edge methods
                // add their own cutout allowance.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
                }

                // The ball window is added first; the observer window after it feeds bounds into
                // onFullscreenChanged.
                windowManager.addView(ballView, layoutParams);

                fullscreenObserver = new FullscreenObserverView(ApplicationHolder.getContext(),
                        this);
                windowManager.addView(fullscreenObserver, fullscreenObserver.getWindowLayoutParams());
            }
            if (ballView != null) {
                ballView.setVisibility(VISIBLE);
            }

            // 启动自动贴边
            if (ballView != null) {
                ballView.postDelayed(snapRunnable, 300);
            }
        }

        public final void hide() {
            // Acts only when the view passes the ViewCompat.isAttachedToWindow check and is shown. Only the auto-hide is
            // cancelled here; destroy also cancels snapRunnable.
            if (ballView == null || !ViewCompat.isAttachedToWindow(ballView)) {
                return;
            }
            if (!shown) {
                return;
            }
            // The window stays attached and only its visibility changes, so show can bring it back
            // without rebuilding it.
            shown = false;
            if (ballView != null) {
                ballView.setVisibility(GONE);
            }
            if (pendingHide != null && ballView != null) {
                ballView.removeCallbacks(pendingHide);
            }
        }

        /**
         * Saves the edge X on the ball's current side, not the raw X, together with currentY. It
         * then hides, removes both windows and cancels pending callbacks. It drops the view and
         * click callbacks, so the next show builds everything again.
         */
        public void destroy() {
            BallPositionStore.saveLastPosition(isLeftHalf() ? getLeftEdge() : getRightEdge(), currentY);
            hide();
            if (ballView != null) {
                ballView.setVisibility(GONE);
                // Removal is guarded, since the window manager rejects a view it does not hold.
                if (ballView.isAttachedToWindow()) {
                    windowManager.removeView(ballView);
                }
            }
            if (fullscreenObserver != null) {
                fullscreenObserver.setVisibility(GONE);
                if (fullscreenObserver.isAttachedToWindow()) {
                    windowManager.removeView(fullscreenObserver);
                }
            }
            // hide already removed pendingHide when it acted; this covers the case where hide
            // returned early.
            if (pendingHide != null && ballView != null) {
                ballView.removeCallbacks(pendingHide);
            }
            if (ballView != null) {
                ballView.removeCallbacks(snapRunnable);
            }
            ballView = null;
            shown = false;

            onSecondaryClick = null;
            onPrimaryClick = null;
        }

        /**
         * Touches are swallowed while animating and, except for DOWN, when no press started here.
         * DOWN records the point, shows the full icons and consumes only when resting. MOVE turns
         * into a drag past touchSlop on either axis, giving a haptic tick at the start. UP or
         * CANCEL ends a drag with a snap. A tap in IDLE picks a callback by the hit circle; a tap
         * while tucked snaps back out.
         */
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public final boolean onTouch(View v, MotionEvent event) {
            if (ballView == null || ballView != v) {
                return false;
            }
            int action = event.getAction();
            float rawX = event.getRawX();
            float rawY = event.getRawY();
            if (BallStatus.ANIM.equals(status)) {
                // 动画中，吞事件
                return true;
            } else if (action != MotionEvent.ACTION_DOWN && !pressed) {
                // 非点击状态，吞事件
                return true;
            }

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    lastTouchX = rawX;
                    lastTouchY = rawY;
                    pressed = true;
                    ballView.setPressed(true);
                    ballView.setGravity(Gravity.CENTER, true);
                    return BallStatus.HIDE.equals(status) || BallStatus.IDLE.equals(status);

                case MotionEvent.ACTION_MOVE:
                    if (BallStatus.MOVING.equals(status)
                            || Math.abs(rawX - lastTouchX) > touchSlop
                            || Math.abs(rawY - lastTouchY) > touchSlop) {
                        // 设置为移动中状态
                        if (!BallStatus.MOVING.equals(status)) {
                            ballView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                            status = BallStatus.MOVING;
                            ballView.setGravity(Gravity.CENTER, false);
                        }
                        // Raw screen coordinates are used, so moving the window does not distort
                        // the next delta.
                        moveBy(rawX - lastTouchX, rawY - lastTouchY);

                        lastTouchX = rawX;
                        lastTouchY = rawY;
                        return true;
                    }
                    return false;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    lastTouchX = rawX;
                    lastTouchY = rawY;
                    pressed = false;
                    ballView.setPressed(false);

                    if (BallStatus.MOVING.equals(status)) {
                        status = BallStatus.IDLE;
                        snapToEdge(); // 完成移动  -> 贴边
                    } else if (ballView != null) {
                        if (BallStatus.IDLE.equals(status)) {
                            // 判断点击区域
                            float radius = getBallSize() >> 1;
                            float x = event.getX(), y = event.getY();
                            float dx = x - radius, dy = y - radius;
                            boolean inCircle = dx * dx + dy * dy < (radius * radius);
                            if (inCircle) {
                                onPrimaryClick.onClick(getMainIcon(ballView));
                            } else {
                                onSecondaryClick.onClick(getSecondaryIcon(ballView));
                            }
                        } else {
                            // Reached in HIDE (ANIM was already swallowed); the ball is off its
                            // resting edge, so snapToEdge animates it back in.
                            snapToEdge(); // 贴边隐藏状态 -> 贴边
                        }
                    }

                    return true;

                default:
                    return false;
            }
        }
    }

    private static ImageView getMainIcon(SheetMusicBallView view) {
        return view.mainIcon;
    }

    private static ImageView getSecondaryIcon(SheetMusicBallView view) {
        return view.secondaryIcon;
    }

    private static void refreshIcons(SheetMusicBallView view, boolean expanded) {
        view.refreshIcons(expanded);
    }

    private static int getBallSize() {
        return ballSize;
    }

    /**
     * Keeps the cutout flag and the last ball position in a private preferences file. When nothing
     * is saved, the defaults are 12 dp and 95 dp.
     */
    public static class BallPositionStore {
        public static SharedPreferences prefs =  ApplicationHolder.getContext()
                .getSharedPreferences("ball_view_position", Context.MODE_PRIVATE);

        public static boolean hasCutOut() {
            return prefs.getBoolean("has_cut_out", false);
        }

        public static int getLastX() {
            return prefs.getInt("sheet_music_ball_view_last_x", ScreenUtils.dpToPx(12));
        }

        public static int getLastY() {
            return prefs.getInt("sheet_music_ball_view_last_y", ScreenUtils.dpToPx(95));
        }

        public static void setCutOut(boolean hasCutOut) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("has_cut_out", hasCutOut);
            editor.apply();
        }

        /**
         * Both coordinates go into one apply, so they are committed together in the background.
         */
        public static void saveLastPosition(int x, int y) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("sheet_music_ball_view_last_x", x);
            editor.putInt("sheet_music_ball_view_last_y", y);
            editor.apply();
        }
    }
}
