/*
 * Ids of views in this package's layouts, held as constants equal to the generated R.id values.
 */
package commonres;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class ViewIds {
    public static final int empty = R.id.empty;
    public static final int footer = R.id.footer;
    public static final int footerIcon = R.id.footerIcon;
    public static final int header = R.id.header;
    public static final int label = R.id.label;
    public static final int pairPanel = R.id.pairPanel;
    public static final int progressBar = R.id.progressBar;
    public static final int progressPanel = R.id.progressPanel;
    /**
     * The constant's name differs from the id it holds, so lookups with it find the view declared
     * as state_message.
     */
    public static final int rowDetail = R.id.state_message;
    public static final int rowIcon = R.id.rowIcon;
    /**
     * Likewise holds the state_action id.
     */
    public static final int rowTitle = R.id.state_action;
    public static final int statePanel = R.id.statePanel;
    public static final int switchButton = R.id.switchButton;
}
