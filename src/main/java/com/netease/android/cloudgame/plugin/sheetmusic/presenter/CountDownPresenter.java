/*
 * Shows a three-step countdown as images in an ImageSwitcher and runs a callback when it ends.
 * start makes the root visible, resets the switcher and restarts a reused CountDownHelper with a
 * count of 3. Each tick swaps in the image for the remaining count, and onFinish hides the root
 * and runs the callback. stop and cancelTimer pause the helper, and stop also hides the root.
 */
package com.netease.android.cloudgame.plugin.sheetmusic.presenter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.sheetmusic.binding.ImageSwitcherBinding;

import com.netease.android.cloudgame.commonui.view.CountDownHelper;

import kotlin.ranges.RangesKt;

import logging.Logger;

import sheetmusic.CountDownImageRes;

public final class CountDownPresenter implements CountDownHelper.CountDownListener {

    private final ImageSwitcherBinding binding;

    public CountDownPresenter(ImageSwitcherBinding binding, Runnable onFinish) {
        this.binding = binding;
        this.onFinish = onFinish;

        context = binding.getRoot().getContext();
        imageResIds = new Integer[]{
                CountDownImageRes.count_down_1,
                CountDownImageRes.count_down_2,
                CountDownImageRes.count_down_3
        };

        // The factory builds the centered, wrap-content ImageViews that the switcher alternates
        // between when the image changes.
        binding.imageSwitcher.setFactory(() -> {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            FrameLayout.LayoutParams layoutParams =
                    new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            imageView.setLayoutParams(layoutParams);
            return imageView;
        });
    }

    private final Context context;
    private CountDownHelper countDownTimer;
    private final Integer[] imageResIds;
    private Runnable onFinish;

    @Override
    public void onFinish() {
        Logger.w("SheetMusicCountDownPresenter", "onCountEnd");
        final View root = binding.getRoot();
        root.setVisibility(View.GONE);

        // The callback may be null, in which case only the root is hidden.
        if (onFinish != null) {
            onFinish.run();
        }
    }

    @Override
    public void onTick(int remainSeconds) {
        Logger.w("SheetMusicCountDownPresenter", "onTick:" + remainSeconds);
        // The index is remainSeconds minus 1, capped at the last slot: 3 picks count_down_3, 1
        // picks count_down_1, and 5 is capped to index 2.
        binding.imageSwitcher.setImageResource(
                imageResIds[RangesKt.coerceAtMost(remainSeconds - 1, imageResIds.length - 1)]);
    }

    public final void stop() {
        cancelTimer();
        binding.getRoot().setVisibility(View.GONE);
    }

    public final void start() {
        binding.getRoot().setVisibility(View.VISIBLE);

        binding.imageSwitcher.reset();
        // Pausing first keeps a running countdown from continuing on top of the restart.
        cancelTimer();

        CountDownHelper countDownTimer = this.countDownTimer;
        // The helper is created and given this listener once, then reused by later starts.
        if (countDownTimer == null) {
            countDownTimer = new CountDownHelper(binding.getRoot());
            this.countDownTimer = countDownTimer;
            countDownTimer.setListener(this);
        }

        countDownTimer.setCount(3);
        countDownTimer.start(1000);
    }

    public final void cancelTimer() {
        CountDownHelper countDownTimer = this.countDownTimer;
        if (countDownTimer != null) {
            countDownTimer.pause();
        }
    }
}
