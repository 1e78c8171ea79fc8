/*
 * Binds the pager section that DetailBinding.bind() locates, exposing its CustomViewPager and the
 * CGViewPagerWrapper around it. There is no inflate(), so it only wraps a view already in the
 * tree, and bind() requires the point view, the wrapper and the pager in that order.
 */
package app.binding4;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.netease.android.cloudgame.commonui.view.CGPagerPointView;
import com.netease.android.cloudgame.commonui.view.CGViewPagerWrapper;
import com.netease.android.cloudgame.commonui.view.CustomViewPager;

import res.R_id;

public final class PagerBinding {
    private final ConstraintLayout rootView;
    public final CustomViewPager viewPager;
    public final CGViewPagerWrapper viewPagerWrapper;

    private PagerBinding(ConstraintLayout constraintLayout, CGPagerPointView cGPagerPointView, CGViewPagerWrapper cGViewPagerWrapper, CustomViewPager customViewPager) {
        this.rootView = constraintLayout;
        this.viewPagerWrapper = cGViewPagerWrapper;
        this.viewPager = customViewPager;
    }

    public static PagerBinding bind(View view) {
        // Each lookup reassigns id first, so the exception names the first of the three views that
        // is absent.
        int id = R_id.pager_point_view;
        CGPagerPointView cGPagerPointView = androidx.viewbinding.ViewBindings.findChildViewById(view, id);
        if (cGPagerPointView != null) {
            id = R_id.view_pager_wrapper;
            CGViewPagerWrapper cGViewPagerWrapper = androidx.viewbinding.ViewBindings.findChildViewById(view, id);
            if (cGViewPagerWrapper != null) {
                id = R_id.view_pager;
                CustomViewPager customViewPager = androidx.viewbinding.ViewBindings.findChildViewById(view, id);
                if (customViewPager != null) {
                    // The root is cast only after all three views are found; a root that is not a
                    // ConstraintLayout throws ClassCastException.
                    return new PagerBinding((ConstraintLayout) view, cGPagerPointView, cGViewPagerWrapper, customViewPager);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public ConstraintLayout getRoot() {
        return this.rootView;
    }
}
