package com.netease.android.cloudgame.utils;

import android.graphics.Point;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.netease.android.cloudgame.application.CGApp;

/**
 * Titles and hints of the key editing screens with their key words in the highlight colour, and the
 * delayed fade-in of an input pad.
 */
public final class SpanUtils {

    public static final int HIGHLIGHT_COLOR = 0xFF1FD5A3;

    private SpanUtils() {
    }

    /** The string [res] with [length] characters from [start] highlighted. */
    public static SpannableStringBuilder buildSpanned(int res, int start, int length) {
        return highlightSpans(res, new Point(start, length));
    }

    /** The string [res] with each range (x = start, y = length) highlighted; ranges past its end are cut. */
    public static SpannableStringBuilder highlightSpans(int res, Point... ranges) {
        SpannableStringBuilder text = new SpannableStringBuilder(CGApp.INSTANCE.getResources().getString(res));
        for (Point range : ranges) {
            int start = Math.min(range.x, text.length());
            int end = Math.min(range.x + range.y, text.length());
            if (start < end) {
                text.setSpan(new ForegroundColorSpan(HIGHLIGHT_COLOR), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return text;
    }

    /** [text] with the first [part] in it highlighted. */
    public static SpannableStringBuilder highlight(String text, String part) {
        SpannableStringBuilder result = new SpannableStringBuilder(text);
        int start = TextUtils.isEmpty(part) ? -1 : text.indexOf(part);
        if (start >= 0) {
            result.setSpan(new ForegroundColorSpan(HIGHLIGHT_COLOR), start, start + part.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return result;
    }

    /** Fades the view in after [delayMs]. */
    public static void showWithDelay(View view, long delayMs) {
        view.setAlpha(0f);
        view.animate().alpha(1f).setStartDelay(delayMs).setDuration(200L).start();
    }
}
