package app.common;

import android.view.View;

import com.netease.android.cloudgame.commonui.view.CommonStateView;

public final class StateViewPairBinding {
    private final CommonStateView primaryState;

    public final CommonStateView errorView;

    private StateViewPairBinding(CommonStateView primaryState, CommonStateView stateView) {
        this.primaryState = primaryState;
        this.errorView = stateView;
    }

    public CommonStateView getRoot() {
        return primaryState;
    }

    /**
     * Both primaryState and errorView refer to the same root view, and no child lookup
     * happens. A null root fails fast, and a wrong type throws ClassCastException.
     */
    public static StateViewPairBinding bind(View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        CommonStateView stateView = (CommonStateView) rootView;

        return new StateViewPairBinding((CommonStateView) rootView,
                stateView);
    }
}
