/*
 * Reports whether a Context or a View can be traced back to an Activity through
 * ExtFunctionsKt.getActivity; a null result counts as detached.
 */
package com.netease.android.cloudgame.floatwindow;

import android.content.Context;
import android.view.View;

import com.netease.android.cloudgame.utils.ExtFunctionsKt;

public final class FloatWindowUtils {
    public static final boolean isContextDetached(final Context context) {
        return ExtFunctionsKt.getActivity(context) == null;
    }

    public static final boolean isViewDetached(final View view) {
        return ExtFunctionsKt.getActivity(view) == null;
    }
}
