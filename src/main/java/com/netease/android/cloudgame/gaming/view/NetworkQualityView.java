/*
 * Frame layout with a text label; update sets the label's text and does nothing while the label is
 * null.
 */
package com.netease.android.cloudgame.gaming.view;

import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 网络状态
 */
public class NetworkQualityView extends FrameLayout {

    private TextView label;

    public void update(String text) {
        if (label != null) {
            label.setText(text);
        }
    }

    protected NetworkQualityView() {
        super(null);
    }
}
