/*
 * Builds the dialog for a context. When the context leads to an Activity, the result is an
 * ActivityDialog; otherwise it is a CustomDialog that carries the given message. In both cases the
 * listener is attached before create or build is called, and the finished dialog is returned as
 * its BaseDialog type.
 */
package com.netease.android.cloudgame.floatwindow.dialog;

import android.app.Activity;
import android.content.Context;

import com.netease.android.cloudgame.commonui.dialog.ActivityDialog;
import com.netease.android.cloudgame.commonui.dialog.BaseDialog;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;

public final class FloatDialogFactory {
    public static final FloatDialogFactory instance = new FloatDialogFactory();

    private FloatDialogFactory() {
    }

    /**
     * msg is used only on the CustomDialog path; the ActivityDialog branch never reads it.
     */
    public final BaseDialog createDialog(final Context context, final ActivityDialog.DialogListener listener, final String msg) {
        BaseDialog dialog;
        Activity activity = ExtFunctionsKt.getActivity(context);

        ActivityDialog activityDialog;
        if (activity != null) {
            activityDialog = new ActivityDialog(activity);
            dialog = activityDialog;
            activityDialog.setListener(listener).create();
        } else {
            CustomDialog customDialog = new CustomDialog(context);

            customDialog.setMessage(msg);
            customDialog.setListener(listener).build();
            dialog = customDialog;
        }

        return dialog;
    }
}
