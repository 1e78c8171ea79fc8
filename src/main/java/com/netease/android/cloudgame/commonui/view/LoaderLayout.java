/*
 * Lets one FrameLayout show either its content children or one of three state views, swapping
 * between them by visibility. setLoadingView, setEmptyView and setErrorView each add a view hidden
 * at full size, and the show methods then pick which children are visible. StateView and its
 * subclasses are ready-made state views whose retry button calls the parent's retry. retry shows
 * the loading view and then calls the single retry listener, which all the listener setter names
 * set.
 */
package com.netease.android.cloudgame.commonui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Holds a content view and shows in its place a loading, empty or error view. The retry button of
 * the empty and error views calls the retry listener.
 */
public class LoaderLayout extends FrameLayout {

    /** Called when the user asks to load again. */
    public interface RetryListener {
        void onRetry();
    }

    /** A centred column with a text and, for empty and error views, a retry button. */
    public static class StateView extends LinearLayout {
        private final TextView descView;
        private final TextView retryView;

        /**
         * withProgress adds a spinner above the text and hides the retry button; without it the
         * button is shown.
         */
        public StateView(Context context, CharSequence desc, boolean withProgress) {
            super(context);
            setOrientation(VERTICAL);
            setGravity(Gravity.CENTER);
            if (withProgress) addView(new ProgressBar(context));
            descView = new TextView(context);
            descView.setText(desc);
            descView.setTextColor(0xFF888888);
            descView.setGravity(Gravity.CENTER);
            addView(descView);
            retryView = new TextView(context);
            retryView.setText("重试");
            retryView.setTextColor(0xFF1AAD6E);
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
            retryView.setPadding(pad, pad, pad, pad);
            retryView.setVisibility(withProgress ? GONE : VISIBLE);
            retryView.setOnClickListener(v -> {
                // Reaches retry only when this view is a direct child of a LoaderLayout, as the
                // set methods make it. Anywhere else the tap does nothing.
                if (getParent() instanceof LoaderLayout) ((LoaderLayout) getParent()).retry();
            });
            addView(retryView);
        }

        public CharSequence getDescText() {
            return descView.getText();
        }

        public void setDescText(CharSequence text) {
            descView.setText(text);
        }

        public void setDescTextSize(float sizeSp) {
            descView.setTextSize(sizeSp);
        }

        public int getRetryVisibility() {
            return retryView.getVisibility();
        }

        public void setRetryVisibility(int visibility) {
            retryView.setVisibility(visibility);
        }

        /** These state views draw no icon, so there is none to show or hide. */
        public void setEmptyIconVisibility(int visibility) {
        }
    }

    public static class EmptyView extends StateView {
        public EmptyView(Context context) {
            super(context, "暂无内容", false);
        }
    }

    public static class ErrorView extends StateView {
        public ErrorView(Context context) {
            super(context, "加载失败", false);
        }
    }

    public static class LoadingView extends StateView {
        public LoadingView(Context context) {
            super(context, "加载中…", true);
        }
    }

    /**
     * The constructors create none of these, so each stays null until it is set.
     */
    private View loadingView;
    private View emptyView;
    private View errorView;
    private RetryListener retryListener;

    public LoaderLayout(Context context) {
        super(context);
    }

    public LoaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoaderLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Removes the slot's previous view first, so each slot holds at most one child. The new view
     * starts hidden and fills the layout, and passing null only removes the old one.
     */
    private View replace(View old, View view) {
        if (old != null) removeView(old);
        if (view != null) {
            view.setVisibility(GONE);
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        return view;
    }

    public void setLoadingView(View view) {
        loadingView = replace(loadingView, view);
    }

    public void setEmptyView(View view) {
        emptyView = replace(emptyView, view);
    }

    public void setErrorView(View view) {
        errorView = replace(errorView, view);
    }

    public void setRetryListener(RetryListener listener) {
        retryListener = listener;
    }

    public void setOnRetryListener(RetryListener listener) {
        setRetryListener(listener);
    }

    public void setOnRetry(RetryListener listener) {
        setRetryListener(listener);
    }

    public void setRefreshListener(RetryListener listener) {
        setRetryListener(listener);
    }

    /** Shows the loading view and calls the retry listener. */
    void retry() {
        // The loading view is shown before the listener runs, so a listener that switches to
        // content or error at once is not overridden.
        showLoading();
        if (retryListener != null) retryListener.onRetry();
    }

    /** Shows only {@code state}; null shows the content. */
    private void show(View state) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Any child that is not one of the three state views counts as content, so all content
            // children show and hide together.
            boolean isState = child == loadingView || child == emptyView || child == errorView;
            // With state null, content shows and the state views hide; otherwise only state shows.
            // showLoading, showEmpty or showError with its view unset passes null and so shows the
            // content.
            child.setVisibility(state == null ? (isState ? GONE : VISIBLE) : (child == state ? VISIBLE : GONE));
        }
    }

    public void showLoading() {
        show(loadingView);
    }

    public void showEmpty() {
        show(emptyView);
    }

    public void showError() {
        show(errorView);
    }

    public void showContent() {
        show(null);
    }

    public void showLoaded() {
        showContent();
    }
}
