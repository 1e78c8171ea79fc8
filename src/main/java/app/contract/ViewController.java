package app.contract;

import android.view.View;

import app.res2.BaseCallback;

/**
 * Contract for view management.
 */
public interface ViewController extends BaseCallback {

    /**
     * Add a view to be managed.
     */
    void attachView(View view);

    /**
     * Check if a view is visible.
     */
    boolean isViewVisible(String viewType);

    /**
     * Reset the view controller.
     */
    void onViewReset();
}
