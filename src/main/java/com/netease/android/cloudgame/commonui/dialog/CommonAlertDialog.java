package com.netease.android.cloudgame.commonui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * Builder-style alert: title, message or content layout and two buttons, set in a chain, then
 * {@link #create()} or {@link #show()}. Backed by a {@link CommonDialog}.
 */
public class CommonAlertDialog {

    private final Context context;
    private final CommonDialog dialog;

    public CommonAlertDialog(Context context) {
        this.context = context;
        this.dialog = new CommonDialog(context);
    }

    private CharSequence text(int resId) {
        return resId == 0 ? null : context.getText(resId);
    }

    public CommonAlertDialog setTitle(CharSequence title) {
        dialog.setDialogTitle(title);
        return this;
    }

    public CommonAlertDialog setTitle(int titleRes) {
        return setTitle(text(titleRes));
    }

    public CommonAlertDialog setTitleRes(int titleRes) {
        return setTitle(text(titleRes));
    }

    public CommonAlertDialog setMessage(CharSequence message) {
        dialog.setMessageText(message);
        return this;
    }

    public CommonAlertDialog setMessage(int messageRes) {
        return setMessage(text(messageRes));
    }

    public CommonAlertDialog setContentLayout(int layoutRes) {
        dialog.setContentLayout(layoutRes);
        return this;
    }

    public CommonAlertDialog setLayout(int layoutRes) {
        return setContentLayout(layoutRes);
    }

    public CommonAlertDialog setPositiveButton(CharSequence text, View.OnClickListener listener) {
        dialog.setPositive(text, listener);
        return this;
    }

    public CommonAlertDialog setPositiveButton(int textRes, View.OnClickListener listener) {
        return setPositiveButton(text(textRes), listener);
    }

    public CommonAlertDialog setNegativeButton(CharSequence text, View.OnClickListener listener) {
        dialog.setNegative(text, listener);
        return this;
    }

    public CommonAlertDialog setNegativeButton(int textRes, View.OnClickListener listener) {
        return setNegativeButton(text(textRes), listener);
    }

    public CommonAlertDialog setPositiveText(int textRes) {
        return setPositiveButton(text(textRes), null);
    }

    public CommonAlertDialog setPositiveText(CharSequence text) {
        return setPositiveButton(text, null);
    }

    public CommonAlertDialog setNegativeText(int textRes) {
        return setNegativeButton(text(textRes), null);
    }

    public CommonAlertDialog setNegativeText(CharSequence text) {
        return setNegativeButton(text, null);
    }

    public CommonAlertDialog setCancelable(boolean cancelable) {
        dialog.cancelable(cancelable);
        return this;
    }

    public CommonAlertDialog setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dialog.setOnDismissListener(listener);
        return this;
    }

    public <T extends View> T findViewById(int id) {
        return dialog.findViewById(id);
    }

    public CommonDialog create() {
        dialog.create();
        return dialog;
    }

    public CommonDialog show() {
        dialog.show();
        return dialog;
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public CommonDialog getDialog() {
        return dialog;
    }
}
