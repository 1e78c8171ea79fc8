/*
 * Helpers that show text as toasts. Most public methods return without showing anything when
 * ActivityTracker reports the app is not in the foreground. They resolve string resources through
 * the application held by CGApp. They then build a centered custom toast, using createToast for
 * plain text or createIconToast for text beside a normal or error icon. The plain-toast methods
 * use the platform's default toast instead. showToastTextUnchecked is the only public method that
 * skips the foreground check and lacks @MainThread.
 */
package app.toast;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.MainThread;

import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.lifecycle.ActivityTracker;

import resources.IconRes;
import resources.LayoutIds;
import resources.ViewIds;

import util.ContextUtils;

public final class ToastUtils {

    /**
     * Builds the toast but does not show it. The text goes into toast_text of toast_layout, and
     * the toast gets the given duration and center gravity with zero offsets. The unwrapped
     * context is used for both the Toast and its inflater.
     */
    private static Toast createToast(Context context, CharSequence text, int duration) {
        context = ContextUtils.unwrapContext(context);
        Toast toast = new Toast(context);
        // Inflated with a null parent, so the toast becomes the view's only owner and no parent
        // layout params apply.
        View layout = ((LayoutInflater) context.getSystemService(
            Context.LAYOUT_INFLATER_SERVICE)).inflate(LayoutIds.toast_layout, null);
        TextView message = layout.findViewById(ViewIds.toast_text);
        message.setText(text);
        toast.setView(layout);
        toast.setDuration(duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        return toast;
    }

    /**
     * Same construction as createToast on icon_toast_layout; isError true picks the error icon,
     * false the normal one.
     */
    private static Toast createIconToast(Context context, CharSequence text, int duration,
                                         boolean isError) {
        context = ContextUtils.unwrapContext(context);
        Toast toast = new Toast(context);
        View layout = ((LayoutInflater) context.getSystemService(
            Context.LAYOUT_INFLATER_SERVICE)).inflate(LayoutIds.icon_toast_layout, null);
        TextView message = layout.findViewById(ViewIds.icon_toast_text);
        ImageView icon = layout.findViewById(ViewIds.icon_toast_image);
        message.setText(text);
        icon.setImageResource(isError ? IconRes.ic_toast_error : IconRes.ic_toast_normal);
        toast.setView(layout);
        toast.setDuration(duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        return toast;
    }

    @MainThread
    public static void showToastRes(int resource) {
        // When not in the foreground nothing is built or shown, and the resource is not even
        // resolved.
        if (!ActivityTracker.INSTANCE.isForeground()) {
            return;
        }
        // resource must be a string resource id; getString throws Resources.NotFoundException
        // otherwise.
        Toast toast = createToast(CGApp.INSTANCE.getApplication(),
            CGApp.INSTANCE.getApplication().getString(resource), Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * duration is passed to Toast.setDuration, normally Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
     */
    @MainThread
    public static void showToastResDuration(int resource, int duration) {
        if (!ActivityTracker.INSTANCE.isForeground()) {
            return;
        }
        Toast toast = createToast(CGApp.INSTANCE.getApplication(),
            CGApp.INSTANCE.getApplication().getString(resource), duration);
        toast.show();
    }

    @MainThread
    public static void showToast(String text) {
        // Forwards to showToastText, which applies the foreground and empty checks.
        showToastText(text);
    }

    @MainThread
    public static void showToastText(String text) {
        if (!ActivityTracker.INSTANCE.isForeground()) {
            return;
        }
        // Null and empty text both show nothing.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        Toast toast = createToast(CGApp.INSTANCE.getApplication(), text, Toast.LENGTH_SHORT);
        toast.show();
    }

    @MainThread
    public static void showToastTextDuration(String text, int duration) {
        if (!ActivityTracker.INSTANCE.isForeground()) {
            return;
        }
        if (TextUtils.isEmpty(text)) {
            return;
        }
        Toast toast = createToast(CGApp.INSTANCE.getApplication(), text, duration);
        toast.show();
    }

    // Shows the toast without checking the foreground state first.
    public static void showToastTextUnchecked(String text) {
        // Only the empty check applies, so this one can show a toast while the app is in the
        // background.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        Toast toast = createToast(CGApp.INSTANCE.getApplication(), text, Toast.LENGTH_SHORT);
        toast.show();
    }

    @MainThread
    public static void showIconToastRes(int resource) {
        if (!ActivityTracker.INSTANCE.isForeground()) {
            return;
        }
        // The foreground state is checked again at each level of this call chain.
        showIconToast(CGApp.INSTANCE.getApplication().getString(resource));
    }

    @MainThread
    public static void showIconToast(String text) {
        if (!ActivityTracker.INSTANCE.isForeground()) {
            return;
        }
        showIconToastDuration(text, Toast.LENGTH_SHORT);
    }

    /**
     * No empty-text check here, so null or empty text still shows a toast with the normal icon.
     */
    @MainThread
    public static void showIconToastDuration(String text, int duration) {
        if (!ActivityTracker.INSTANCE.isForeground()) {
            return;
        }
        Toast toast = createIconToast(CGApp.INSTANCE.getApplication(), text, duration, false);
        toast.show();
    }

    @MainThread
    public static void showPlainToastRes(int resId) {
        if (!ActivityTracker.INSTANCE.isForeground()) {
            return;
        }
        showPlainToast(CGApp.INSTANCE.getApplication().getString(resId));
    }

    @MainThread
    public static void showPlainToast(CharSequence text) {
        if (!ActivityTracker.INSTANCE.isForeground()) {
            return;
        }
        if (TextUtils.isEmpty(text)) {
            return;
        }

        showPlainToastDuration(text, Toast.LENGTH_SHORT);
    }

    @MainThread
    public static void showPlainToastDuration(CharSequence text, int duration) {
        if (!ActivityTracker.INSTANCE.isForeground()) {
            return;
        }
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // Uses the system's default toast from the app context instead of the custom centered
        // layout, so its position and look follow the platform.
        Toast.makeText(ContextUtils.getAppContext(), text, duration).show();
    }

    @MainThread
    public static void showErrorToastRes(int resource) {
        if (!ActivityTracker.INSTANCE.isForeground()) {
            return;
        }
        showErrorToast(CGApp.INSTANCE.getApplication().getString(resource));
    }

    @MainThread
    public static void showErrorToast(String text) {
        if (!ActivityTracker.INSTANCE.isForeground()) {
            return;
        }
        showErrorToastDuration(text, Toast.LENGTH_SHORT);
    }

    /**
     * Same path as showIconToastDuration with isError true; only the icon differs.
     */
    @MainThread
    public static void showErrorToastDuration(String text, int duration) {
        if (!ActivityTracker.INSTANCE.isForeground()) {
            return;
        }
        Toast toast = createIconToast(CGApp.INSTANCE.getApplication(), text, duration, true);
        toast.show();
    }

    /**
     * The caller picks the icon via isError; the duration is always Toast.LENGTH_SHORT.
     */
    @MainThread
    public static void showToastResWithFlag(int resource, boolean isError) {
        if (!ActivityTracker.INSTANCE.isForeground()) {
            return;
        }
        Toast toast = createIconToast(CGApp.INSTANCE.getApplication(),
            CGApp.INSTANCE.getApplication().getString(resource), Toast.LENGTH_SHORT, isError);
        toast.show();
    }

    @MainThread
    public static void showToastTextWithFlag(String text, boolean isError) {
        if (!ActivityTracker.INSTANCE.isForeground()) {
            return;
        }
        Toast toast = createIconToast(CGApp.INSTANCE.getApplication(), text, Toast.LENGTH_SHORT, isError);
        toast.show();
    }
}
