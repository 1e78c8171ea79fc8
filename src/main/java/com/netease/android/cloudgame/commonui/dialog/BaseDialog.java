package com.netease.android.cloudgame.commonui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import androidx.activity.ComponentDialog;
import android.content.DialogInterface;

/**
 * Base of the app's dialogs: a {@link Dialog} that knows its host activity, listens to its own
 * show and dismiss, and is not shown once the host activity is finishing.
 */
public class BaseDialog extends ComponentDialog implements DialogInterface.OnShowListener, DialogInterface.OnDismissListener {

    /** How the dialog window is sized. */
    public enum WindowMode { FULL_WIDTH, FULL_HEIGHT, FULL_SCREEN, WRAP }

    public BaseDialog(Context context) {
        this(context, 0);
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        Activity activity = findActivity(context);
        if (activity != null) setOwnerActivity(activity);
        setOnShowListener(this);
        setOnDismissListener(this);
    }

    public Activity getHostActivity() {
        return getOwnerActivity();
    }

    @Override
    public void onShow(DialogInterface dialog) {
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }

    @Override
    public void show() {
        Activity activity = getOwnerActivity();
        if (activity != null && (activity.isFinishing() || activity.isDestroyed())) return;
        super.show();
    }

    /** The view with this id in the dialog's content; callers that know it is there use it as is. */
    @Override
    @androidx.annotation.NonNull
    public <T extends android.view.View> T findViewById(int id) {
        return super.findViewById(id);
    }

    public static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
