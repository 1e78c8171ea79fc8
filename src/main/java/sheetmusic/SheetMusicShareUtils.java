/*
 * Provides static helpers that fill report parameter maps and measure screen size for the sheet
 * music code. appendCommonParams writes the float-mode key and the sheet code straight into the
 * caller's map. The two screen-size helpers build a Point from minPointValue and maxPointValue of
 * the real size, then subtract the cutout height from y.
 */
package sheetmusic;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.View;

import com.netease.android.cloudgame.floatwindow.FloatWindowUtils;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;
import com.netease.android.cloudgame.utils.ScreenUtils;

import app.constants.SheetMusicConfig;
import java.util.Map;
import cutout.CutoutManager;

public final class SheetMusicShareUtils {
    public static final void addFloatModeParam(Map<String, Object> map, Context context) {
        // Only a context that FloatWindowUtils reports as detached gets "mode" set to "float"; for
        // any other context the key is left absent rather than set to another value.
        if (!FloatWindowUtils.isContextDetached(context)) return;
        map.put("mode", "float");
    }

    public static final void addMusicSheetCode(Map<String, Object> map) {
        // The code is read from SheetMusicConfig on each call, and any existing "music_sheet_code"
        // entry is overwritten.
        map.put("music_sheet_code", SheetMusicConfig.getSheetMusicCode());
    }

    /** The params every sheet music report carries: the float mode and the sheet code. */
    public static final void appendCommonParams(Map<String, Object> map, Context context) {
        addFloatModeParam(map, context);
        addMusicSheetCode(map);
    }

    public static final String getSessionKey(Context context) {
        // A null session key becomes an empty string, so callers can put the result into maps or
        // strings without checking for null.
        String result = SheetMusicConfig.getSessionKey(context);
        if (result == null) {
            result = "";
        }
        return result;
    }

    public static final String getSessionKeyFromView(View view) {
        return getSessionKey(view.getContext());
    }

    public static final Point getScreenSizeForActivity(Activity activity, boolean subtractCutout) {
        Point point = ScreenUtils.getRealSize(activity);
        // x takes minPointValue and y takes maxPointValue of the real size; the cutout height is
        // then subtracted from y only, and only when subtractCutout is true.
        Point result = new Point(ExtFunctionsKt.minPointValue(point), ExtFunctionsKt.maxPointValue(point));
        if (subtractCutout) {
            result.y -= CutoutManager.getCutoutHeight(activity);
        }
        return result;
    }

    public static final Point getScreenSizeForView(View view) {
        // Unlike the Activity variant, this reads the real size without an activity and always
        // subtracts the cutout height measured for the given view.
        Point point = ScreenUtils.getRealSize();
        Point result = new Point(ExtFunctionsKt.minPointValue(point), ExtFunctionsKt.maxPointValue(point));
        result.y -= CutoutManager.getCutoutHeight(view);
        return result;
    }
}
