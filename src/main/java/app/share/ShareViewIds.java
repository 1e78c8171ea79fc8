/*
 * View ids the share dialog and its channel cells look up with findViewById.
 */
package app.share;

public final class ShareViewIds {
    public static final int gridView = 2131362443;
    /**
     * the {@link android.widget.ImageView} id
     */
    public static final int posterView = 2131362445;
    public static final int itemIcon = 2131362446;
    public static final int itemTitle = 2131362447;
}
