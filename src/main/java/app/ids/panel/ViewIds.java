/*
 * Exposes the view ids used by the panel layouts as public static int fields read from R.id.
 */
package app.ids.panel;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class ViewIds {
    public static final int actionRowId = R.id.actionRowId;
    public static final int cancelButtonId = R.id.cancelButtonId;
    public static final int confirmButtonId = R.id.confirmButtonId;
    public static final int footerId = R.id.footerId;
    public static final int frameId = R.id.frameId;
    public static final int hintId = R.id.hintId;
    public static final int messageId = R.id.messageId;
    public static final int panelTitleId = R.id.panelTitleId;
    public static final int recyclerViewId = R.id.recyclerViewId;
    public static final int tabRowId = R.id.tabRowId;
    public static final int tabScrollId = R.id.tabScrollId;
    /**
     * R.id values share one namespace across layouts, so this titleId holds the same value as
     * ButtonIds.titleId.
     */
    public static final int titleId = R.id.titleId;
}
