package com.netease.android.cloudgame.commonui.dialog;

import android.content.Context;

/** A tip: a message with one button, set in a chain. */
public class CommonDialog2 extends CommonAlertDialog {

    private int contentColor = 0xFF333333;
    private float contentSize = 15;

    public CommonDialog2(Context context) {
        super(context);
        setPositiveText("确定");
    }

    public CommonDialog2 setContent(CharSequence content) {
        setMessageText(content);
        return this;
    }

    public CommonDialog2 setContentColor(int color) {
        contentColor = color;
        setMessageStyle(contentColor, contentSize);
        return this;
    }

    public CommonDialog2 setContentSize(float sizeSp) {
        contentSize = sizeSp;
        setMessageStyle(contentColor, contentSize);
        return this;
    }

    public CommonDialog2 setButtonText(int textRes) {
        setPositiveText(textRes);
        return this;
    }

    public CommonDialog2 setButtonText(CharSequence text) {
        setPositiveText(text);
        return this;
    }
}
