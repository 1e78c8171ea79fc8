/*
 * Shows one task card: a title, a two-line description that can be tapped to expand or collapse,
 * an action button styled by whether the task is in the first part, a segmented progress bar with
 * evenly spread step labels, and an optional progress caption. The constructor inflates the layout
 * and caches the child views, which bindTask then fills. bindTask can be called again on the same
 * view, so each call resets the description to two lines and rebuilds the step row. The expand
 * icon and the click behaviour are settled by a one-shot pre-draw listener, because whether the
 * text overflows is only known once the TextView has a layout.
 */
package com.netease.android.cloudgame.plugin.profit.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.netease.android.cloudgame.commonui.view.CompatTextView;
import com.netease.android.cloudgame.plugin.profit.data.SuperstarTaskInfo;
import com.netease.android.cloudgame.plugin.profit.data.TaskStep;
import com.netease.android.cloudgame.utils.ScreenUtils;

import profitresources.ColorRes;
import profitresources.DrawableRes;
import profitresources.IdRes;
import profitresources.LayoutRes;

public class StarTaskView extends ConstraintLayout {

    private TextView titleText = null;
    private CompatTextView contentText = null;
    private TextView actionButton = null;
    private MultiTaskProgressView taskProgressView = null;
    private LinearLayout stepLayout = null;
    private TextView progressText = null;

    public StarTaskView(Context context) {
        this(context, null);
    }

    public StarTaskView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StarTaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Bitmap drawable that shifts itself vertically before drawing: it moves up by half the canvas
     * height less half its own intrinsic height, then down by offset pixels.
     */
    static class OffsetBitmapDrawable extends BitmapDrawable {
        private final int offset;

        public OffsetBitmapDrawable(Resources res, Bitmap bitmap, int offset) {
            super(res, bitmap);
            this.offset = offset;
        }

        @Override
        public void draw(Canvas canvas) {
            // Example: a 120 px canvas, a 48 px icon and a 24 px offset give a translation of -60
            // + 24 + 24 = -12 px; save and restore keep the shift from leaking into later drawing
            // on the same canvas.
            int w = canvas.getHeight() / 2, ww = getIntrinsicHeight() / 2;
            canvas.save();
            canvas.translate(0, -w + ww + offset);
            super.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Shows the expand icon at once, then defers the real decision to the next pre-draw, when the
     * two-line layout of the new text exists; each call registers a fresh listener.
     */
    private void updateContentDrawable() {
        Context context = getContext();
        BitmapDrawable bd = (BitmapDrawable) ContextCompat.getDrawable(context, DrawableRes.icon_expand);
        contentText.setDrawableRight(new OffsetBitmapDrawable(
                context.getResources(), bd.getBitmap(), ScreenUtils.dpToPx(8)));
        contentText.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed first so the check runs only once per call rather than on every frame.
                contentText.getViewTreeObserver().removeOnPreDrawListener(this);
                Layout layout = contentText.getLayout();
                // Every path returns false, which cancels the current drawing pass; with no layout
                // or no lines, the icon set earlier stays and no click handler is attached.
                if (layout == null) {
                    return false;
                }
                final int lines = layout.getLineCount();
                if (lines <= 0) {
                    return false;
                }

                // no expand toggle when the text fits in two lines
                if (contentText.getMaxLines() == 2 && layout.getEllipsisCount(lines - 1) == 0) {
                    // A last line with no ellipsis means two lines hold the whole text, so the
                    // icon and any click handler left from an earlier bind are both cleared.
                    contentText.setOnClickListener(null);
                    contentText.setDrawableRight(null);
                } else {
                    BitmapDrawable bd = (BitmapDrawable) ContextCompat.getDrawable(context, DrawableRes.icon_expand);
                    contentText.setDrawableRight(
                            new OffsetBitmapDrawable(context.getResources(), bd.getBitmap(), ScreenUtils.dpToPx(8)));
                    // The handler keeps the layout and line count captured here, from the
                    // collapsed two-line state, so later toggles test that old layout rather than
                    // the current one.
                    contentText.setOnClickListener(v -> applyEllipsisState(layout, lines, context, v));
                }
                return false;
            }

            // Toggles on maxLines alone: with maxLines 2 and the captured last line ellipsized it
            // expands and shows the collapse icon; otherwise, including every tap after an expand,
            // it returns to two lines and the expand icon.
            private void applyEllipsisState(Layout layout, int lines, Context context, View v) {
                if (contentText.getMaxLines() == 2 && layout.getEllipsisCount(lines - 1) > 0) {
                    // expand to show all lines
                    contentText.setMaxLines(Integer.MAX_VALUE);
                    BitmapDrawable bd =
                            (BitmapDrawable) ContextCompat.getDrawable(context, DrawableRes.icon_collapse);
                    contentText.setDrawableRight(new OffsetBitmapDrawable(context.getResources(),
                            bd.getBitmap(),
                            ScreenUtils.dpToPx(8)));
                } else {
                    // collapse back to two lines
                    contentText.setMaxLines(2);
                    BitmapDrawable bd = (BitmapDrawable) ContextCompat.getDrawable(context, DrawableRes.icon_expand);
                    contentText.setDrawableRight(
                            new OffsetBitmapDrawable(context.getResources(), bd.getBitmap(),
                                    ScreenUtils.dpToPx(8)));
                }
            }
        });
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(LayoutRes.view_star_task, this, true);
        setBackgroundResource(DrawableRes.bg_star_task);
        titleText = findViewById(IdRes.task_title);
        contentText = findViewById(IdRes.task_content);
        actionButton = findViewById(IdRes.task_button);
        taskProgressView = findViewById(IdRes.task_progress);
        stepLayout = findViewById(IdRes.task_steps);
        progressText = findViewById(IdRes.task_progress_text);

        // Caps the description width at the screen width minus 160 dp, e.g. a 1080 px screen at
        // density 3 gives 1080 - 480 = 600 px; the drawable padding keeps the icon 8 dp from the
        // text.
        int width = ScreenUtils.getScreenSize(context).x;
        int maxWidth = width - ScreenUtils.dpToPx(160);
        contentText.setMaxLines(2);
        contentText.setMaxWidth(maxWidth);
        contentText.setDrawablePadding(ScreenUtils.dpToPx(8));
    }

    public void bindTask(boolean firstPart, SuperstarTaskInfo task, OnClickListener onClickListener) {

        titleText.setText(task.getTitle());
        // Reset before setText so a view expanded for an earlier task starts collapsed, and before
        // updateContentDrawable so its pre-draw check sees the two-line layout.
        contentText.setMaxLines(2);
        contentText.setText(task.getText());
        updateContentDrawable();

        actionButton.setText(task.getButtonText());
        actionButton.setOnClickListener(onClickListener);

        // firstPart only selects the primary or secondary background and text colour; the click
        // listener is the same either way.
        if (firstPart) {
            actionButton.setBackgroundResource(DrawableRes.bg_task_button_primary);
            actionButton.setTextColor(ContextCompat.getColor(getContext(), ColorRes.task_button_text_primary));
        } else {
            actionButton.setBackgroundResource(DrawableRes.bg_task_button_secondary);
            actionButton.setTextColor(ContextCompat.getColor(getContext(), ColorRes.task_button_text_secondary));
        }

        TaskStep[] steps = task.getSteps();
        // The progress bar and the step row are hidden together when the step array is null or
        // empty.
        if (steps == null || steps.length == 0) {
            // no steps
            taskProgressView.setVisibility(GONE);
            stepLayout.setVisibility(GONE);
        } else {
            taskProgressView.setVisibility(VISIBLE);
            stepLayout.setVisibility(VISIBLE);

            // One progress point per step, so the bar and the labels below match in count.
            taskProgressView.setTaskPoint(steps.length);
            taskProgressView.setProgress(task.getProgress());

            // Cleared because the view may be rebound; without this, labels from the previous task
            // would pile up.
            stepLayout.removeAllViews();
            for (int i = 0; i < steps.length; i++) {
                TextView stepTextView = new TextView(getContext());
                stepTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                stepTextView.setTextColor(Color.WHITE);
                stepTextView.setText(steps[i].getStepText());
                stepLayout.addView(stepTextView,
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                // Weighted zero-size spaces go only between labels, so three steps give label,
                // space, label, space, label; the two spaces split the leftover width equally,
                // pinning the first label to the start and the last to the end.
                if (i != steps.length - 1) {
                    // separator
                    Space space = new Space(getContext());
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, 0);
                    lp.weight = 1f;
                    stepLayout.addView(space, lp);
                }
            }
        }

        String progressTextString = task.getProgressText();
        // TextUtils.isEmpty treats null and an empty string alike, so either one hides the
        // caption.
        if (TextUtils.isEmpty(progressTextString)) {
            progressText.setVisibility(GONE);
        } else {
            progressText.setVisibility(VISIBLE);
            progressText.setText(progressTextString);
        }
    }
}
