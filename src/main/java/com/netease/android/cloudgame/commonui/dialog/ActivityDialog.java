package com.netease.android.cloudgame.commonui.dialog;

import android.app.Activity;

/** A dialog of an activity, made from a DialogListener's settings. */
public class ActivityDialog extends BaseDialog2 {
    public ActivityDialog(Activity activity) {
        super(activity);
    }

    public ActivityDialog setListener(DialogListener listener) {
        applyParams(listener);
        return this;
    }
}
