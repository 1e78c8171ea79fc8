/*
 * Callback type, extending BaseCallback, with one boolean query: isBackHandled.
 */
package app.callback;

import app.res2.BaseCallback;

public interface BackPressListener extends BaseCallback {

    boolean isBackHandled();

}
