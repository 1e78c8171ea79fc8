/*
 * Sets up an item view as a bar with three inflated content slots and exposes setters for an icon,
 * a message and an action button inside it. Each setter looks up its view by id from getRootView()
 * on every call, so no view reference is held. The title setters and reset all go through
 * setMessage.
 */
package com.netease.android.cloudgame.commonui.view;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import res.LayoutIds;
import res.ViewIds;

public final class EmptyStateViewHolder extends ActionBarLayout {
    public EmptyStateViewHolder(@NonNull View itemView) {
        super(itemView);
        setLeftContent(View.inflate(itemView.getContext(), LayoutIds.leftContent, null), null);
        // Only the center slot gets explicit params, which fill the width and wrap the height.
        setCenterContent(View.inflate(itemView.getContext(), LayoutIds.centerContent, null),
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        setRightContent(View.inflate(itemView.getContext(), LayoutIds.rightContent, null), null);
        balanceMarginsOnLayout();
    }

    public final void setIconResource(@DrawableRes int res) {
        ((ImageView) getRootView().findViewById(ViewIds.icon)).setImageResource(res);
    }

    public final void setIconClickListener(@Nullable View.OnClickListener listener) {
        ((ImageView) getRootView().findViewById(ViewIds.icon)).setOnClickListener(listener);
    }

    public final void setButtonClickListener(@Nullable View.OnClickListener listener) {
        ((TextView) getRootView().findViewById(ViewIds.button)).setOnClickListener(listener);
    }

    public final void setButtonText(@NonNull String text) {
        ((TextView) getRootView().findViewById(ViewIds.button)).setText(text);
    }

    public final void setButtonTextColor(@ColorInt int color) {
        ((TextView) getRootView().findViewById(ViewIds.button)).setTextColor(color);
    }

    public final void setButtonVisible(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden button takes no room in the layout.
        getRootView().findViewById(ViewIds.button).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** The title is the message line. */
    public final void setTitle(@Nullable CharSequence value) {
        setMessage(value);
    }

    /**
     * Same as setTitle; both only forward to setMessage.
     */
    public final void setTitleText(@Nullable CharSequence value) {
        setMessage(value);
    }

    /**
     * Null is shown as empty text, which is how reset clears the line.
     */
    public final void setMessage(@Nullable CharSequence value) {
        ((TextView) getRootView().findViewById(ViewIds.message)).setText(value == null ? "" : value);
    }

    /** Back to a plain bar: no message and no button. */
    public final void reset() {
        setMessage(null);
        setButtonVisible(false);
    }
}
