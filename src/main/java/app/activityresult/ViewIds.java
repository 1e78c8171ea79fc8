/*
 * Maps each view id used by this part to a public int constant that reads the matching field of
 * the generated R.id class, so callers can name these ids through this one class. The constants
 * hold whatever values R.id holds in the build, and nothing here assigns or checks them.
 */
package app.activityresult;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class ViewIds {
    public static final int contentScroll = R.id.contentScroll;
    public static final int countPromptInput = R.id.countPromptInput;
    public static final int counterView = R.id.counterView;
    public static final int errorView = R.id.errorView;
    public static final int formContainer = R.id.formContainer;
    public static final int inputText = R.id.inputText;
    public static final int labelView = R.id.labelView;
    public static final int linkView = R.id.linkView;
    public static final int loadingView = R.id.loadingView;
    public static final int messageView = R.id.messageView;
    public static final int primaryButton = R.id.primaryButton;
    public static final int reloadButton = R.id.reloadButton;
    public static final int secondaryButton = R.id.secondaryButton;
    public static final int submitButton = R.id.submitButton;
    public static final int webView = R.id.webView;
}
