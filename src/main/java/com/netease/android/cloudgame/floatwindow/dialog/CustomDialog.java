package com.netease.android.cloudgame.floatwindow.dialog;

import android.content.Context;
import android.os.Build;
import android.view.WindowManager;

import com.netease.android.cloudgame.commonui.dialog.BaseDialog2;

/**
 * A dialog made without an activity (from a float window's context): its window is an overlay
 * window over other apps, as the float windows are.
 */
public class CustomDialog extends BaseDialog2 {
    public CustomDialog(Context context) {
        super(context);
    }

    public CustomDialog setMessage(CharSequence message) {
        setTitle(message);
        return this;
    }

    public CustomDialog setListener(DialogListener listener) {
        applyParams(listener);
        return this;
    }

    public CustomDialog build() {
        if (getWindow() != null) {
            getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_PHONE);
        }
        create();
        return this;
    }
}
