/*
 * Lazily builds a full-size error panel over the given FrameLayout and toggles its visibility. The
 * panel is a centred vertical column of an image, a white message and a reload button. It is built
 * on the first showError with error true, then reused and hidden with GONE rather than removed.
 * The reload button calls reloadUrl on the controller passed at build time; later calls with
 * another controller still reload through the first one.
 */
package com.netease.android.cloudgame.web;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.resources.ColorRes;
import app.resources.DrawableIds;
import app.resources.ResourceIdsPrimary;

import com.netease.android.cloudgame.utils.ScreenUtils;

final class NetworkErrorView {

    private LinearLayout errorView;

    /**
     * Passing error false before any build does nothing, since there is no panel to hide.
     */
    final void showError(FrameLayout webLayout, boolean error, NWebView.NWebController webController) {
        if (error) {
            if (errorView == null) {
                // Sizes are given in dp and converted to pixels: 16 dp panel padding, 20 dp around
                // the text, an 80 dp minimum button width and a 32 dp button height.
                int padding = ScreenUtils.dpToPx(16);
                errorView = new LinearLayout(webLayout.getContext());
                errorView.setBackgroundResource(ColorRes.background);
                errorView.setPadding(padding, padding, padding, padding);
                errorView.setOrientation(LinearLayout.VERTICAL);
                errorView.setGravity(Gravity.CENTER);
                webLayout.addView(errorView,
                        new FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT

                        ));

                ImageView imageView = new ImageView(webLayout.getContext());
                imageView.setImageResource(DrawableIds.loadErrorImage);
                errorView.addView(imageView,
                        new FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT

                        ));
                int textPadding = ScreenUtils.dpToPx(20);
                TextView textView = new TextView(webLayout.getContext(), null, android.R.style.TextAppearance);
                textView.setTextColor(Color.WHITE);
                textView.setText(ResourceIdsPrimary.loadErrorText);
                textView.setPadding(textPadding, textPadding, textPadding, textPadding);
                errorView.addView(textView,
                        new FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT

                        ));
                Button button = new Button(webLayout.getContext(), null, android.R.style.Holo_SegmentedButton);
                button.setTextColor(Color.WHITE);
                button.setText(ResourceIdsPrimary.reloadText);
                button.setMinWidth(ScreenUtils.dpToPx(80));
                button.setGravity(Gravity.CENTER);
                // The listener captures webController from this first build only.
                button.setOnClickListener(v -> {
                    webController.reloadUrl();
                });
                button.setBackgroundResource(DrawableIds.reloadButtonBackground);
                errorView.addView(button,
                        new FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ScreenUtils.dpToPx(32)));
            }
            // Made visible and raised above sibling views each time an error is shown.
            errorView.setVisibility(View.VISIBLE);
            errorView.bringToFront();
        } else if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
    }
}
