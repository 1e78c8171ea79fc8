/*
 * Builds a dialog's window from a settings object: the content view, its boxed background and
 * corners, cancel rules, window size, animations and decor flags. The setters on the dialog and on
 * DialogListener mostly just record values in params or in the dialog's own fields. onCreate runs
 * once, when the dialog is first created or shown. It reads those values to wrap the content in a
 * FrameLayout and size the window, so most values set after that point no longer change anything.
 * applyParams swaps in a whole settings object, so call it before the dialog's own setters. The
 * built content view stays reachable through getContentView and its aliases.
 */
package com.netease.android.cloudgame.commonui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

/**
 * A dialog whose content is a layout resource or a view, set before it is first shown, in a
 * rounded box in the middle of a transparent window (or sized by its {@link BaseDialog.WindowMode}).
 */
public class BaseDialog2 extends BaseDialog {

    /** The settings a dialog is made from: its content, background, corners and cancel rules. */
    public static class DialogListener {
        /**
         * Layout resource for the content; 0 means none. These fields are package-private and are
         * read directly by the dialogs in this package.
         */
        int layoutRes;
        /**
         * A ready-made content view; when set, it is used in place of layoutRes.
         */
        View contentView;
        /**
         * When set, it is used exactly as given, and the gravity setting is then not applied.
         */
        FrameLayout.LayoutParams layoutParams;
        Drawable background;
        /**
         * -1 means unset. A box that onCreate makes then gets 12dp corners, and a given
         * GradientDrawable keeps its own corners.
         */
        float cornerRadius = -1;
        boolean cancelable = true;
        /**
         * Works only while cancelable is also true, because onCreate combines the two flags.
         */
        boolean outsideCancelable = true;
        int gravity = Gravity.CENTER;
        WindowMode windowMode = WindowMode.WRAP;
        /**
         * -1 here, and in systemUiVisibility below, leaves the window's default alone; any other
         * value, 0 included, is passed to the window.
         */
        int windowAnimations = -1;
        int systemUiVisibility = -1;

        public DialogListener setContentLayout(int layoutRes) {
            this.layoutRes = layoutRes;
            return this;
        }

        public DialogListener setLayout(int layoutRes) {
            return setContentLayout(layoutRes);
        }

        public DialogListener setLayoutId(int layoutRes) {
            return setContentLayout(layoutRes);
        }

        public DialogListener setLayoutRes(int layoutRes) {
            return setContentLayout(layoutRes);
        }

        public DialogListener setContentView(View view) {
            this.contentView = view;
            return this;
        }

        public DialogListener setContentLayoutParams(FrameLayout.LayoutParams params) {
            this.layoutParams = params;
            return this;
        }

        public DialogListener setLayoutParams(FrameLayout.LayoutParams params) {
            return setContentLayoutParams(params);
        }

        /** The window's animation style; 0 for none. */
        public DialogListener setWindowAnimations(int resId) {
            this.windowAnimations = resId;
            return this;
        }

        /** System UI visibility flags for the window's decor view (e.g. the host activity's). */
        public DialogListener setSystemUiVisibility(int flags) {
            this.systemUiVisibility = flags;
            return this;
        }

        public DialogListener setBackground(Drawable background) {
            this.background = background;
            return this;
        }

        public DialogListener setCornerRadius(float radius) {
            this.cornerRadius = radius;
            return this;
        }

        public DialogListener setCornerRadius(int radius) {
            return setCornerRadius((float) radius);
        }

        public DialogListener setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public DialogListener setOutsideCancelable(boolean cancelable) {
            this.outsideCancelable = cancelable;
            return this;
        }

        public DialogListener setGravity(int gravity) {
            // Gravity.NO_GRAVITY (0) becomes CENTER, so an unset gravity still centres the
            // content.
            this.gravity = gravity == 0 ? Gravity.CENTER : gravity;
            return this;
        }

        public DialogListener setWindowMode(WindowMode mode) {
            this.windowMode = mode;
            return this;
        }
    }

    /** The same settings under the name some callers use. */
    public static class Config extends DialogListener {
    }

    /** The activity the dialog was made for, or null when made from another context. */
    protected final Activity activity = getOwnerActivity();
    /**
     * Starts with the defaults and is replaced as a whole by applyParams; the setters below write
     * into whichever object is current.
     */
    protected DialogListener params = new DialogListener();
    private View content;
    /**
     * -1 leaves the decor view's padding as it is; 0 or more sets all four sides.
     */
    private int windowPadding = -1;
    /**
     * 0 keeps the width that the window mode gives; any positive pixel value replaces it.
     */
    private int windowWidth = 0;
    /**
     * -1 means unset.
     */
    private int decorFlags = -1;

    public BaseDialog2(Context context) {
        super(context);
    }

    public BaseDialog2(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * The settings are applied at once, so the cancel rule holds even before the dialog is shown.
     */
    public BaseDialog2(Context context, DialogListener params) {
        super(context);
        applyParams(params);
    }

    /**
     * Keeps the given object itself, not a copy, so later changes to it still count up to
     * onCreate. Values that this dialog's setters wrote into the previous object are lost.
     */
    public BaseDialog2 applyParams(DialogListener params) {
        this.params = params;
        setCancelable(params.cancelable);
        return this;
    }

    public BaseDialog2 setContentLayout(int layoutRes) {
        params.layoutRes = layoutRes;
        return this;
    }

    public BaseDialog2 setLayoutRes(int layoutRes) {
        return setContentLayout(layoutRes);
    }

    public BaseDialog2 setCustomView(View view) {
        params.contentView = view;
        return this;
    }

    public BaseDialog2 setContentLayoutParams(FrameLayout.LayoutParams layoutParams) {
        params.layoutParams = layoutParams;
        return this;
    }

    public BaseDialog2 setWindowBackground(Drawable background) {
        params.background = background;
        return this;
    }

    public BaseDialog2 setDialogBackground(Drawable background) {
        return setWindowBackground(background);
    }

    public BaseDialog2 setContentBackground(Drawable background) {
        return setWindowBackground(background);
    }

    /**
     * Reads the current configuration on every call, so the answer follows rotation.
     */
    public boolean isLandscape() {
        return getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public BaseDialog2 setBackground(Drawable background) {
        return setWindowBackground(background);
    }

    public BaseDialog2 setCornerRadius(float radius) {
        params.cornerRadius = radius;
        return this;
    }

    public BaseDialog2 setCornerRadius(int radius) {
        return setCornerRadius((float) radius);
    }

    /** The window's width in pixels, in place of the one the window mode gives. */
    public BaseDialog2 setWidth(int width) {
        windowWidth = width;
        return this;
    }

    /** System UI visibility flags for the window's decor view (e.g. the host activity's). */
    public BaseDialog2 setDecorFlags(int flags) {
        decorFlags = flags;
        return this;
    }

    public BaseDialog2 setWindowPadding(int padding) {
        windowPadding = padding;
        return this;
    }

    public WindowMode getWindowMode() {
        return params.windowMode;
    }

    public void setWindowMode(WindowMode mode) {
        params.windowMode = mode;
    }

    /** Takes the mode's position in {@link BaseDialog.WindowMode}. */
    public void setWindowMode(int mode) {
        // Indexed in declaration order: 0 FULL_WIDTH, 1 FULL_HEIGHT, 2 FULL_SCREEN, 3 WRAP. Any
        // other value throws ArrayIndexOutOfBoundsException.
        setWindowMode(WindowMode.values()[mode]);
    }

    public BaseDialog2 windowMode(WindowMode mode) {
        setWindowMode(mode);
        return this;
    }

    public BaseDialog2 setOutsideCancelable(boolean cancelable) {
        // Stored for onCreate, which works out touch-outside again from both flags, and also
        // applied to the live dialog right away.
        params.outsideCancelable = cancelable;
        setCanceledOnTouchOutside(cancelable);
        return this;
    }

    public BaseDialog2 setCancelOnTouchOutside(boolean cancelable) {
        return setOutsideCancelable(cancelable);
    }

    public BaseDialog2 setCancelableOutside(boolean cancelable) {
        return setOutsideCancelable(cancelable);
    }

    /** Back key and touch outside both follow {@code cancelable}. */
    public BaseDialog2 cancelable(boolean cancelable) {
        // Recorded in params because onCreate sets the cancel rules again from there.
        params.cancelable = cancelable;
        setCancelable(cancelable);
        return this;
    }

    public BaseDialog2 withCancelable(boolean cancelable) {
        return cancelable(cancelable);
    }

    /** Only the back key follows {@code cancelable}. */
    public BaseDialog2 setBackCancelable(boolean cancelable) {
        params.cancelable = cancelable;
        super.setCancelable(cancelable);
        return this;
    }

    /** The view made from the content layout or the custom view; null before the dialog is created. */
    public View getContentView() {
        return content;
    }

    public View contentView() {
        return content;
    }

    public View getRootView() {
        return content;
    }

    /** A layout set as the content before the dialog is made is its content layout (as HangupSettingDialog and UltimateGameDailyFreeTimeDialog set it). */
    @Override
    public void setContentView(int layoutResID) {
        // Before onCreate there is no content yet, so the id is stored and later inflated into the
        // boxed container. After that, the call replaces the whole window content, container
        // included.
        if (content == null) {
            params.layoutRes = layoutResID;
        } else {
            super.setContentView(layoutResID);
        }
    }

    /** Makes the content view when neither a layout nor a view is set; null for none. */
    protected View onCreateContentView(FrameLayout container) {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        FrameLayout container = new FrameLayout(context);
        // The content comes from params.contentView first, then the inflated layoutRes, then
        // onCreateContentView.
        View view = params.contentView;
        if (view == null && params.layoutRes != 0) {
            // Inflated against the container without attaching it, so the layout's root gets
            // FrameLayout layout params.
            view = LayoutInflater.from(context).inflate(params.layoutRes, container, false);
        }
        if (view == null) view = onCreateContentView(container);
        if (view != null) {
            // addView throws IllegalStateException for a view that still has a parent, so the view
            // is detached first; this lets a reused custom view move into a new dialog.
            if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
            FrameLayout.LayoutParams lp = params.layoutParams;
            if (lp == null) {
                ViewGroup.LayoutParams old = view.getLayoutParams();
                // This constructor copies only the width and height of the old params; a view with
                // no params wraps its content.
                lp = old != null ? new FrameLayout.LayoutParams(old) : new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // The gravity setting is applied only on this path, never to layoutParams given
                // explicitly.
                lp.gravity = params.gravity;
            }
            Drawable background = params.background;
            // With no background in the settings and none on the view, the content gets a white
            // box whose radius defaults to 12dp, e.g. 36px at density 3. A GradientDrawable from
            // the settings is mutated before its radius is changed, so other users of the same
            // drawable keep their own radius.
            if (background == null && view.getBackground() == null) {
                GradientDrawable box = new GradientDrawable();
                box.setColor(Color.WHITE);
                box.setCornerRadius(params.cornerRadius >= 0 ? params.cornerRadius
                        : 12 * context.getResources().getDisplayMetrics().density);
                background = box;
            } else if (background instanceof GradientDrawable && params.cornerRadius >= 0) {
                ((GradientDrawable) background.mutate()).setCornerRadius(params.cornerRadius);
            }
            // A null here means the view keeps the background it already has.
            if (background != null) view.setBackground(background);
            container.addView(view, lp);
        }
        // Set even when null, so getContentView returns null for a dialog that has no content.
        content = view;
        // This calls the View overload, not the int override above, so the container always
        // becomes the window content.
        setContentView(container);
        setCancelable(params.cancelable);
        // Touch-outside cancel needs both flags, so cancelable false with outsideCancelable true
        // still blocks it.
        setCanceledOnTouchOutside(params.cancelable && params.outsideCancelable);
        Window window = getWindow();
        if (window != null) {
            // Transparent, so that only the content's box is visible and not the theme's window
            // background.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            int width = ViewGroup.LayoutParams.WRAP_CONTENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            switch (params.windowMode) {
                case FULL_WIDTH: width = ViewGroup.LayoutParams.MATCH_PARENT; break;
                case FULL_HEIGHT: height = ViewGroup.LayoutParams.MATCH_PARENT; break;
                case FULL_SCREEN:
                    width = ViewGroup.LayoutParams.MATCH_PARENT;
                    height = ViewGroup.LayoutParams.MATCH_PARENT;
                    break;
                default: break;
            }
            // Only the width is overridden; the height stays as the mode set it. For example,
            // FULL_SCREEN with setWidth(600) gives a 600px-wide window that is MATCH_PARENT high.
            if (windowWidth > 0) width = windowWidth;
            window.setLayout(width, height);
            if (params.windowAnimations != -1) window.setWindowAnimations(params.windowAnimations);
            if (params.systemUiVisibility != -1) window.getDecorView().setSystemUiVisibility(params.systemUiVisibility);
            // Runs after the line above, so decorFlags win when both are set.
            if (decorFlags != -1) window.getDecorView().setSystemUiVisibility(decorFlags);
            if (windowPadding >= 0) {
                // Pixels, the same on all four sides of the decor view.
                window.getDecorView().setPadding(windowPadding, windowPadding, windowPadding, windowPadding);
            }
        }
    }
}
