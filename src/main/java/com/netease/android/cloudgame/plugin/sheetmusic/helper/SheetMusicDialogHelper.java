/*
 * Singleton that builds the plugin's dialogs. showTwoButtonDialog fills the button labels from
 * plugin strings and hands off to buildDialog. buildDialog sets the two-button layout, the title,
 * the message and the listeners, then calls create and returns without showing the dialog.
 * createTransparentDialog gives a dialog with the plugin background, no dimming behind it and no
 * dismissal by outside touches.
 */
package com.netease.android.cloudgame.plugin.sheetmusic.helper;

import android.app.Activity;
import android.view.View;
import android.view.Window;

import com.netease.android.cloudgame.commonui.dialog.BaseDialog2;
import com.netease.android.cloudgame.commonui.dialog.CommonAlertDialog;
import com.netease.android.cloudgame.commonui.dialog.DialogHelper;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;

import sheetmusic.LayoutIds;
import sheetmusic.PluginColorRes;
import sheetmusic.PluginStringRes;

/**
 * 乐谱弹窗辅助类
 */
public final class SheetMusicDialogHelper {
    public static final SheetMusicDialogHelper INSTANCE = new SheetMusicDialogHelper();

    /**
     * Private so INSTANCE stays the only instance.
     */
    private SheetMusicDialogHelper() {

    }

    public final CommonAlertDialog showTwoButtonDialog(Activity activity, CharSequence title, CharSequence msg,
                                                  View.OnClickListener positiveListener, View.OnClickListener negativeListener) {
        return buildDialog(
                activity,
                title,
                msg,
                ExtFunctionsKt.getResString(PluginStringRes.POSITIVE_TEXT),
                ExtFunctionsKt.getResString(PluginStringRes.NEGATIVE_TEXT),
                positiveListener,
                negativeListener
        );
    }

    public final CommonAlertDialog buildDialog(Activity activity,
                                            CharSequence title, CharSequence msg,
                                            CharSequence positiveTxt, CharSequence negativeTxt,
                                            View.OnClickListener positiveListener, View.OnClickListener negativeListener) {
        // Each setter returns the dialog, so the chain builds one object.
        CommonAlertDialog dialog = new CommonAlertDialog(activity)
                .setLayout(LayoutIds.TWO_BUTTON_DIALOG)
                .setTitle(title == null ? null : title.toString())
                .setMessage(msg)
                .setPositiveButton(positiveTxt, positiveListener)
                .setNegativeButton(negativeTxt, negativeListener);
        dialog.create();
        return dialog;
    }

    public final BaseDialog2 createTransparentDialog(Activity activity) {
        BaseDialog2.DialogListener config = new BaseDialog2.DialogListener();
        config.setLayout(LayoutIds.TRANSPARENT_DIALOG);
        config.setBackground(ExtFunctionsKt.getDrawable2(PluginColorRes.DIALOG_BACKGROUND, activity));
        BaseDialog2 dialog = DialogHelper.INSTANCE.create(activity, config);

        // getWindow can be null, so dimming is changed only when a window exists.
        Window window = dialog.getWindow();
        if (window != null) {
            //消除变暗
            window.setDimAmount(0.f);
        }
        // Only touches outside the dialog are kept from cancelling it; this call leaves the back
        // key alone.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
