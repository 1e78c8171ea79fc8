/*
 * Wraps an inflated layout whose root is a ConstraintLayout and exposes a nested card binding, a
 * TabLayout and a CustomViewPager as final fields. Callers either call inflate, which hands the
 * new root to bind, or call bind directly on an existing root. bind looks up each required child
 * by id in a fixed order and builds the object only when every lookup succeeds. Otherwise it
 * throws a NullPointerException naming the first id that was not found.
 */
package account.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabLayout;
import com.netease.android.cloudgame.commonui.view.CustomViewPager;
import com.netease.android.cloudgame.plugin.account.IdRes;
import com.netease.android.cloudgame.plugin.account.LayoutRes;

public final class AccountTabPagerLayoutBinding {

    /**
     * The same view that was passed to bind, returned by getRoot.
     */
    private final ConstraintLayout rootView;

    /**
     * Built by ActionCardBinding.bind over the child found at IdRes.header, so its own fields
     * point inside that child.
     */
    public final ActionCardBinding header;

    public final TabLayout tabLayout;

    public final CustomViewPager viewPager;

    private AccountTabPagerLayoutBinding(ConstraintLayout rootView, ActionCardBinding header,
            TabLayout tabLayout, CustomViewPager viewPager, View pagerView) {
        this.rootView = rootView;
        this.header = header;
        this.tabLayout = tabLayout;
        this.viewPager = viewPager;
    }

    public static AccountTabPagerLayoutBinding bind(View rootView) {
        int id = 0;
        // Each lookup leaves the block with the id of the first missing view.
        missingView: {
            ActionCardBinding header;
            id = IdRes.header;
            // findChildViewById searches the views below rootView, and a null result means no
            // child carries this id.
            View headerView = ViewBindings.findChildViewById(rootView, id);
            if (headerView != null) {
                header = ActionCardBinding.bind(headerView);
            } else {
                // Missing required view.
                break missingView;
            }
            TabLayout tabLayout;
            id = IdRes.tabLayout;
            tabLayout = (TabLayout) ViewBindings.findChildViewById(rootView, id);
            if (tabLayout == null) {
                // Missing required view.
                break missingView;
            }
            CustomViewPager viewPager;
            id = IdRes.viewPager;
            viewPager = (CustomViewPager) ViewBindings.findChildViewById(rootView, id);
            if (viewPager == null) {
                // Missing required view.
                break missingView;
            }
            // pagerView is required like the others: if no child has IdRes.pagerView, bind throws
            // even when the three views above were found.
            id = IdRes.pagerView;
            View pagerView = ViewBindings.findChildViewById(rootView, id);
            if (pagerView == null) {
                // Missing required view.
                break missingView;
            }
            // All four lookups succeeded. The cast requires rootView itself to be a
            // ConstraintLayout, or a ClassCastException is raised instead.
            return new AccountTabPagerLayoutBinding(
                    (ConstraintLayout) rootView,
                    header,
                    tabLayout,
                    viewPager,
                    pagerView);
        }
        // id always holds a real id here, because each break follows an assignment. For example, a
        // missing viewPager leaves id = IdRes.viewPager, and the message ends with its name in
        // package:type/entry form.
        String name = rootView.getResources().getResourceName(id);
        throw new NullPointerException(
                "Missing required view with ID: ".concat(name));
    }

    public static AccountTabPagerLayoutBinding inflate(LayoutInflater inflater) {
        // With a null parent the root gets no layout params from a parent and is not attached.
        return inflate(inflater, null, false);
    }

    public static AccountTabPagerLayoutBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Inflates without attaching so the parent only supplies layout params, and the returned
        // view is the layout root that bind expects. When attachToParent is true, parent must be non-null.
        View root = inflater.inflate(LayoutRes.tabPagerLayout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }
}
