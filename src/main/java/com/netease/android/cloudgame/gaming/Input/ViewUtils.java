package com.netease.android.cloudgame.gaming.Input;

import android.graphics.Rect;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.netease.android.cloudgame.gaming.net.KeyMappingItem;
import com.netease.android.cloudgame.utils.ScreenUtils;

import java.math.BigDecimal;

/**
 * Layout maths of the on-screen input views: dp to pixels, screen size, and the conversion between
 * a key's stored position (its centre, in ten-thousandths of the screen width / height) and the
 * left / top margin of a view of a given size.
 */
public final class ViewUtils {

    /** A stored key position of RATIO_BASE is the right / bottom edge of the screen. */
    public static final int RATIO_BASE = 10000;

    /** Mouse state the server last reported ("101 0" hides the cursor; a "100 ..." command is kept). */
    public static volatile boolean mouseVisible = true;
    public static volatile String mouseCmd;
    /** Whether the key mapping asks for a cursor drawn on this device. */
    public static volatile boolean localMouse;
    /** Set while the key mapping has changes not yet saved. */
    public static volatile boolean mappingDirty;
    /** Speeds up relative mouse movement (the in-game menu's sensitivity slider). */
    public static volatile float mouseSensitivity = 1f;
    /** Whether virtual keys vibrate when pressed (the in-game menu's switch and the user's setting). */
    public static volatile boolean hapticFeedback = true;
    public static volatile View pendingView;
    /** Touch mouse mode: true puts the cursor where the finger is, false moves it by the finger's movement. */
    public static volatile boolean absoluteMode;

    /** Label colours of a virtual key, drawn and pressed. */
    public static final int LABEL_COLOR = 0xFFFFFFFF;
    public static final int LABEL_PRESSED_COLOR = 0xFF1FD5A3;
    public static final int SECONDARY_COLOR = 0xB3FFFFFF;
    /** A finger this far (dp) from a stick's rest position pushes it all the way. */
    private static final int PAD_RADIUS_DP = 50;

    /** Size of the game picture (the stream's resolution) and where the picture lies on screen. */
    private static volatile int resolutionWidth;
    private static volatile int resolutionHeight;
    private static volatile int viewLeft;
    private static volatile int viewTop;
    private static volatile int viewWidth;
    private static volatile int viewHeight;

    private ViewUtils() {
    }

    public static void setResolution(int width, int height) {
        resolutionWidth = width;
        resolutionHeight = height;
    }

    public static void setViewBounds(int left, int top, int width, int height) {
        viewLeft = left;
        viewTop = top;
        viewWidth = width;
        viewHeight = height;
    }

    /** The picture size last laid out (ResolutionController keeps the largest under the notch). */
    public static int getNotchWidth() {
        return resolutionWidth;
    }

    public static int getNotchHeight() {
        return resolutionHeight;
    }

    /** Where the game picture starts on screen, in pixels. */
    public static float getOffsetX() {
        return viewLeft;
    }

    public static float getOffsetY() {
        return viewTop;
    }

    /** Screen x in pixels as a game x; unchanged until both the resolution and the picture's bounds are known. */
    public static int toInputX(int x) {
        if (resolutionWidth <= 0 || viewWidth <= 0) {
            return x;
        }
        return (int) ((long) (x - viewLeft) * resolutionWidth / viewWidth);
    }

    public static int toInputY(int y) {
        if (resolutionHeight <= 0 || viewHeight <= 0) {
            return y;
        }
        return (int) ((long) (y - viewTop) * resolutionHeight / viewHeight);
    }

    /** A movement of [dx] screen pixels in game pixels, times the mouse sensitivity; unscaled until the sizes are known. */
    public static int toDeltaX(double dx) {
        dx *= mouseSensitivity;
        return (int) Math.round(resolutionWidth <= 0 || viewWidth <= 0 ? dx : dx * resolutionWidth / viewWidth);
    }

    public static int toDeltaY(double dy) {
        dy *= mouseSensitivity;
        return (int) Math.round(resolutionHeight <= 0 || viewHeight <= 0 ? dy : dy * resolutionHeight / viewHeight);
    }

    public static int dpToPx(int dp) {
        return ScreenUtils.dpToPx(dp);
    }

    public static int dpToPx(float dp) {
        return ScreenUtils.dpToPx(dp);
    }

    public static float floatDp(float dp) {
        return dp * ScreenUtils.dpToPx(1000) / 1000f;
    }

    public static int getScreenWidth() {
        return ScreenUtils.getScreenSize().x;
    }

    public static int getScreenHeight() {
        return ScreenUtils.getScreenSize().y;
    }

    /** Width of the view as drawn, its scale included. */
    public static float getScaledWidth(View view) {
        return view.getWidth() * view.getScaleX();
    }

    /** Left margin that puts the centre of a view [size] wide at stored position [x]. */
    public static int toLeftMargin(int x, int size) {
        return (int) ((long) x * getScreenWidth() / RATIO_BASE) - size / 2;
    }

    /** Top margin that puts the centre of a view [size] high at stored position [y]. */
    public static int toTopMargin(int y, int size) {
        return (int) ((long) y * getScreenHeight() / RATIO_BASE) - size / 2;
    }

    /** Stored position of the centre of a view [width] wide at [leftMargin]; inverse of toLeftMargin. */
    public static int xToRatio(int leftMargin, int width) {
        int screen = getScreenWidth();
        return screen <= 0 ? 0 : Math.round((leftMargin + width / 2) * (float) RATIO_BASE / screen);
    }

    /** Stored position of the centre of a view [height] high at [topMargin]; inverse of toTopMargin. */
    public static int yToRatio(int topMargin, int height) {
        int screen = getScreenHeight();
        return screen <= 0 ? 0 : Math.round((topMargin + height / 2) * (float) RATIO_BASE / screen);
    }

    /** Left margin [x] kept so that the view stays inside its parent (the screen without one). */
    public static int clampLeft(View view, int x) {
        View parent = view.getParent() instanceof View ? (View) view.getParent() : null;
        int room = (parent != null ? parent.getWidth() : getScreenWidth()) - view.getWidth();
        return Math.max(0, Math.min(x, room));
    }

    /** Top margin [y] kept so that the view stays inside its parent (the screen without one). */
    public static int clampTop(View view, int y) {
        View parent = view.getParent() instanceof View ? (View) view.getParent() : null;
        int room = (parent != null ? parent.getHeight() : getScreenHeight()) - view.getHeight();
        return Math.max(0, Math.min(y, room));
    }

    /** An axis value kept within -1..1. */
    public static double normalize(double value) {
        return Math.max(-1d, Math.min(1d, value));
    }

    /** A finger movement on a virtual stick as a stick offset within -1..1. */
    public static double toPadOffsetX(double dx) {
        return normalize(dx / dpToPx(PAD_RADIUS_DP));
    }

    public static double toPadOffsetY(double dy) {
        return normalize(dy / dpToPx(PAD_RADIUS_DP));
    }

    /** A gamepad stick report (-2048..2047) as a relative mouse movement, sped up by the mouse sensitivity. */
    public static int toAxisX(int raw) {
        return Math.round(raw / 128f * mouseSensitivity);
    }

    public static int toAxisY(int raw) {
        return Math.round(raw / 128f * mouseSensitivity);
    }

    /** A setting value without trailing zeros or exponent ("1.5", "2"). */
    public static String formatDouble(double value) {
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }

    /** Half the drawn width: the radius of a round key. */
    public static float viewScale(View view) {
        return getScaledWidth(view) / 2f;
    }

    /** Label size (sp) that fits [text] on a key; smaller on a key that shows two lines. */
    public static float textSizeOf(CharSequence text, boolean twoLines) {
        int length = text == null ? 0 : text.length();
        float size = length <= 2 ? 14f : length <= 4 ? 11f : 9f;
        return twoLines ? size - 3f : size;
    }

    public static void setPrimaryPressed(TextView label, boolean pressed) {
        label.setTextColor(pressed ? LABEL_PRESSED_COLOR : LABEL_COLOR);
    }

    public static void setSecondaryPressed(TextView label, boolean pressed) {
        label.setTextColor(pressed ? LABEL_PRESSED_COLOR : SECONDARY_COLOR);
    }

    /** Colour and size of a key's main label. */
    public static void updateLabelStyle(TextView label, boolean pressed, boolean twoLines) {
        setPrimaryPressed(label, pressed);
        label.setTextSize(textSizeOf(label.getText(), twoLines));
    }

    /**
     * A stick that appears where a finger lands in one half of the screen rests in that half: a
     * stored position in the other half moves to the middle of its own.
     */
    public static void setupHalfScreen(View view, KeyMappingItem item) {
        boolean left = item.isLeftHalfScreen();
        if (left ? item.x > RATIO_BASE / 2 : item.x < RATIO_BASE / 2) {
            item.x = left ? RATIO_BASE / 4 : RATIO_BASE * 3 / 4;
        }
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            params.leftMargin = toLeftMargin(item.x, params.width > 0 ? params.width : view.getWidth());
            view.setLayoutParams(params);
        }
    }

    /** What a key view that takes touches from anywhere in its scope (a half screen) covers. */
    public interface ItemBindListener {
        Rect getScope();
    }

    /** Short haptic tick of a virtual key press, unless haptic feedback is off. */
    public static void touchFeedback(View view) {
        if (hapticFeedback) {
            view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
    }

    public static void performLongPressFeedback(View view) {
        view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
    }

    /** Keeps the view's ancestors from intercepting the rest of the gesture. */
    public static void disallowIntercept(View view) {
        ViewParent parent = view.getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    /** A pressed key's label is drawn half transparent. */
    public static void setPressedAlpha(View label, boolean pressed) {
        label.setAlpha(pressed ? 0.5f : 1f);
    }
}
