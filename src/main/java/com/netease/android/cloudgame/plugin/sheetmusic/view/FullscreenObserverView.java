/*
 * Tracks fullscreen state by adding a one-pixel overlay window that takes no input and listening
 * to its layout and system UI visibility changes. Both callbacks read the window's visible display
 * frame and derive a fullscreen flag from the display rotation. They report the frame, the last
 * system UI flags and that flag to an optional listener. Listeners are registered only while the
 * view is attached, and getWindowLayoutParams exposes the window parameters built in the
 * constructor.
 */
package com.netease.android.cloudgame.plugin.sheetmusic.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

public class FullscreenObserverView extends View
        implements ViewTreeObserver.OnGlobalLayoutListener,
        View.OnSystemUiVisibilityChangeListener {
    /**
     * Chosen once at class load: TYPE_APPLICATION_OVERLAY exists from API 26, so API 25 and below
     * fall back to TYPE_SYSTEM_OVERLAY.
     */
    private static int windowType;

    static {
        if (Build.VERSION.SDK_INT <= 25) {
            windowType = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
        } else {
            windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
    }

    interface OnFullscreenChangeListener {
        public void onFullscreenChanged(
                Rect visibleFrame, int systemUiFlag, boolean isFullscreenOrientation
        );
    }

    private final OnFullscreenChangeListener listener;
    private final WindowManager.LayoutParams layoutParams;
    private final Rect visibleFrame;

    private int systemUiVisibility;

    public FullscreenObserverView(Context context, OnFullscreenChangeListener listener) {
        super(context);
        this.listener = listener;

        // One pixel wide and full height: the overlay only observes layout and system UI changes.
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.width = 1;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;


        layoutParams.type = windowType;

        // The overlay takes no focus or touches, so input passes to the windows beneath it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        // From API 28 the window is kept out of display cutout areas.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            layoutParams.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams
                            .LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;

        visibleFrame = new Rect();
        // -1 marks that no system UI change has been seen yet, so layout reports made before the
        // first change carry -1.
        systemUiVisibility = -1;
    }

    public WindowManager.LayoutParams getWindowLayoutParams() {
        return layoutParams;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        getViewTreeObserver().addOnGlobalLayoutListener(this);
        setOnSystemUiVisibilityChangeListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing both listeners on detach stops callbacks to a view that is no longer in a
        // window.
        getViewTreeObserver().removeOnGlobalLayoutListener(this);
        setOnSystemUiVisibilityChangeListener(null);

        super.onDetachedFromWindow();
    }

    @Override
    public void onGlobalLayout() {
        if (listener != null) {
            Display display;
            View rootView = getRootView();

            // visibleFrame is reused: the listener gets the same Rect on every call, and the next
            // call overwrites it, so the listener must copy any values it keeps.
            rootView.getWindowVisibleDisplayFrame(visibleFrame);

            display = getDisplay();

            boolean isFullscreenOrientation;

            // Each rotation checks one edge: top at 0 for ROTATION_0, left at 0 for ROTATION_90,
            // and right at the real display width for ROTATION_270. ROTATION_180 falls to the
            // default and reports false.
            switch (display.getRotation()) {
                case Surface.ROTATION_0:
                    isFullscreenOrientation
                            = visibleFrame.top == 0;
                    break;
                case Surface.ROTATION_90:
                    isFullscreenOrientation
                            = visibleFrame.left == 0;
                    break;
                case Surface.ROTATION_270:
                    Point point = new Point();
                    display.getRealSize(point);
                    // For a real display width of 2400, a frame right edge of 2400 gives true and
                    // 2274 gives false.
                    isFullscreenOrientation
                            = visibleFrame.right == point.x;
                    break;
                default:
                    isFullscreenOrientation = false;
                    break;
            }

            listener.onFullscreenChanged(
                    visibleFrame, systemUiVisibility, isFullscreenOrientation);
        }
    }

    @Override
    public void onSystemUiVisibilityChange(int vis) {
        // Stored before notifying, so both this report and later layout reports pass the latest
        // flags.
        systemUiVisibility = vis;

        if (listener != null) {
            Display display;

            // Same computation as onGlobalLayout, but using this view's visible frame instead of
            // the root view's.
            getWindowVisibleDisplayFrame(visibleFrame);

            display = getDisplay();

            boolean isFullscreenOrientation;
            switch (display.getRotation()) {
                case Surface.ROTATION_0:
                    isFullscreenOrientation
                            = visibleFrame.top == 0;
                    break;
                case Surface.ROTATION_90:
                    isFullscreenOrientation
                            = visibleFrame.left == 0;
                    break;
                case Surface.ROTATION_270:
                    Point point = new Point();
                    display.getRealSize(point);
                    isFullscreenOrientation
                            = visibleFrame.right == point.x;
                    break;
                default:
                    isFullscreenOrientation = false;
                    break;
            }

            listener.onFullscreenChanged(
                    visibleFrame, systemUiVisibility, isFullscreenOrientation);
        }
    }
}
