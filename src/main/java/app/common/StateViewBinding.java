/*
 * Wraps a root that must itself be a CommonStateView; bind rejects null and casts the root, and
 * getRoot returns it.
 */
package app.common;

import android.view.View;

import com.netease.android.cloudgame.commonui.view.CommonStateView;

public final class StateViewBinding {
    private final CommonStateView root;

    /**
     * Through bind, stateView is the same object as root, and it is not stored separately.
     */
    private StateViewBinding(CommonStateView root, CommonStateView stateView) {
        this.root = root;
    }

    public CommonStateView getRoot() {
        return root;
    }

    public static StateViewBinding bind(View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        CommonStateView stateView = (CommonStateView) rootView;

        return new StateViewBinding((CommonStateView) rootView,
                stateView);
    }
}
