/*
 * Callback contract extending BaseCallback: an active check, refresh, dismiss, reset, and opening
 * a page.
 */
package app.ui.dialog;

import android.app.Activity;

import app.res2.BaseCallback;

public interface DialogCallback extends BaseCallback {
    boolean isActive();

    void refresh();

    void dismiss();

    void reset();

    void openPage(Activity activity, String source);
}
