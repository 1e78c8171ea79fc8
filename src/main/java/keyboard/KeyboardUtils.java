/*
 * Shows and hides the soft keyboard through InputMethodManager, and tracks its height for each
 * activity. The height is not reported by the system but derived: keyboardHeight compares a root
 * view's height with the bottom of its window's visible display frame. addListener keeps at most
 * one Watcher per activity. The Watcher hooks the decor view's global layout events, recomputes
 * the height on each layout, and calls that activity's listeners only when the value changes. A
 * Watcher leaves the map when its last listener is removed or when its decor view detaches from
 * the window.
 */
package keyboard;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

/**
 * Shows and hides the soft keyboard, and tells listeners of an activity when the keyboard opens,
 * closes or changes height. The keyboard counts as shown while it covers more than a sixth of the
 * window.
 */
public final class KeyboardUtils {

    public interface LifecycleListener {
        void onKeyboardChanged(boolean show, int height);
    }

    /**
     * Maps each activity that has listeners to its single Watcher, with the activity held as a
     * weak key.
     */
    private static final WeakHashMap<Activity, Watcher> watchers = new WeakHashMap<>();

    private KeyboardUtils() {
    }

    public static void showKeyboard(View view) {
        if (view == null) {
            return;
        }
        // showSoftInput acts on the focused view, so focus is requested first.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Hiding works through the window token, so any view attached to the window will do.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideKeyboard(Window window) {
        if (window != null) {
            View focus = window.getCurrentFocus();
            // With nothing focused, the decor view stands in, since only its window token is used.
            hideKeyboard(focus != null ? focus : window.getDecorView());
        }
    }

    public static void hideKeyboard(Activity activity) {
        if (activity != null) {
            hideKeyboard(activity.getWindow());
        }
    }

    public static boolean isSoftInputShown(View view) {
        // The root view is measured, so every view in the same window gives the same answer.
        return view != null && keyboardHeight(view.getRootView()) > 0;
    }

    public static int getKeyboardHeight(Dialog dialog) {
        Window window = dialog.getWindow();
        // A dialog has its own window, so its decor view is measured instead of the activity's.
        return window == null ? 0 : keyboardHeight(window.getDecorView());
    }

    public static void addListener(Activity activity, LifecycleListener listener) {
        if (activity == null) {
            return;
        }
        Watcher watcher = watchers.get(activity);
        if (watcher == null) {
            watcher = new Watcher(activity.getWindow().getDecorView());
            watchers.put(activity, watcher);
        }
        // A listener added twice is still held once, so it hears each change once.
        if (!watcher.listeners.contains(listener)) {
            watcher.listeners.add(listener);
        }
    }

    public static void removeListener(Activity activity, LifecycleListener listener) {
        Watcher watcher = activity == null ? null : watchers.get(activity);
        if (watcher == null) {
            return;
        }
        watcher.listeners.remove(listener);
        // Once the last listener is gone, the layout hook and the map entry are dropped. The next
        // addListener builds a fresh Watcher.
        if (watcher.listeners.isEmpty()) {
            watcher.root.getViewTreeObserver().removeOnGlobalLayoutListener(watcher);
            watchers.remove(activity);
        }
    }

    /**
     * The part of the view's height that its window's visible frame leaves out, when that is
     * more than a sixth of it; else 0.
     */
    static int keyboardHeight(View root) {
        Rect visible = new Rect();
        root.getWindowVisibleDisplayFrame(visible);
        // Example: a root 1920 high with a visible bottom of 1200 gives 720, which is above 1920/6
        // = 320, so the result is 720. A visible bottom of 1800 leaves 120, which is not above
        // 320, so the result is 0.
        int height = root.getHeight() - visible.bottom;
        return height > root.getHeight() / 6 ? height : 0;
    }

    private static final class Watcher implements ViewTreeObserver.OnGlobalLayoutListener,
            View.OnAttachStateChangeListener {
        final View root;
        final List<LifecycleListener> listeners = new ArrayList<>();
        /**
         * This starts at 0, so no callback fires until a height above the threshold first appears,
         * and layouts that keep the same height are skipped.
         */
        int lastHeight;

        Watcher(View root) {
            this.root = root;
            root.getViewTreeObserver().addOnGlobalLayoutListener(this);
            root.addOnAttachStateChangeListener(this);
        }

        @Override
        public void onViewAttachedToWindow(View v) {
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            root.removeOnAttachStateChangeListener(this);
            root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            // The entry is removed by value, because the Watcher has no reference to its activity
            // key.
            watchers.values().remove(this);
        }

        @Override
        public void onGlobalLayout() {
            int height = keyboardHeight(root);
            if (height == lastHeight) {
                return;
            }
            lastHeight = height;
            // Iterating over a copy lets a listener add or remove listeners, itself included,
            // during the callback without a ConcurrentModificationException.
            for (LifecycleListener listener : new ArrayList<>(listeners)) {
                listener.onKeyboardChanged(height > 0, height);
            }
        }
    }
}
