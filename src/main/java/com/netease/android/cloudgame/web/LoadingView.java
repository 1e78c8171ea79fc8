/*
 * Lazily builds a full-size overlay holding a centred, indeterminate, tinted ProgressBar and adds
 * it to the given FrameLayout; showLoading toggles its visibility and removeLoading detaches it.
 * The overlay is built once and reused, so a background set with setBackground only takes effect
 * on the next build. That means before the first showLoading(true), or after removeLoading.
 */
package com.netease.android.cloudgame.web;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import app.resources.ColorRes;

import com.netease.android.cloudgame.utils.ExtFunctionsKt;

final class LoadingView {

    private FrameLayout loadingLayout;
    private Drawable background;

    /**
     * Detaching the overlay and nulling the field makes the next showLoading(true) rebuild it,
     * picking up any new background.
     */
    void removeLoading() {
        ExtFunctionsKt.removeFromParent(loadingLayout);
        loadingLayout = null;
    }

    final void showLoading(FrameLayout webLayout, boolean loading) {
        if (loading) {
            if (loadingLayout == null) {
                loadingLayout = new FrameLayout(webLayout.getContext());
                // A background from setBackground wins; otherwise the shared colour resource is
                // used.
                if (background != null) {
                    loadingLayout.setBackground(background);
                } else {
                    loadingLayout.setBackgroundResource(ColorRes.background);
                }

                ProgressBar progressBar = new ProgressBar(webLayout.getContext(), null, android.R.attr.progressBarStyle);
                // Tint only when the theme supplies an indeterminate drawable.
                if (progressBar.getIndeterminateDrawable() != null) {
                    progressBar.getIndeterminateDrawable().setColorFilter(-16530306, PorterDuff.Mode.SRC_IN);
                }
                progressBar.setIndeterminate(true);
                loadingLayout.addView(progressBar,
                        new FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                Gravity.CENTER

                        ));
                webLayout.addView(loadingLayout,
                        new FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT

                        ));
            }
            loadingLayout.setVisibility(View.VISIBLE);
            // bringToFront keeps the overlay above views added to webLayout after it.
            loadingLayout.bringToFront();
        } else if (loadingLayout != null) {
            loadingLayout.setVisibility(View.GONE);
        }
    }


    public void setBackground(Drawable background) {
        this.background = background;
    }
}
