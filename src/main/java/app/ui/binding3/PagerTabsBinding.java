/*
 * Binds a ConstraintLayout root that contains a CustomViewPager, a Material Components TabLayout
 * and a FrameLayout container, exposing the pager and the tabs as fields. The class has no inflate
 * method, so callers inflate the layout and hand its root to bind.
 */
package app.ui.binding3;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabLayout;
import com.netease.android.cloudgame.commonui.view.CustomViewPager;

import app.wardrobe2.WardrobeResIds;

/**
 * View binding for a pager with tabs.
 */
public final class PagerTabsBinding {
    private final ConstraintLayout rootView;

    @NonNull
    public final CustomViewPager viewPager;

    @NonNull
    public final TabLayout tabs;

    private PagerTabsBinding(ConstraintLayout rootView, CustomViewPager viewPager, TabLayout tabs,
            FrameLayout container) {
        this.rootView = rootView;
        this.viewPager = viewPager;
        this.tabs = tabs;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Requires the view pager, tabs and container, and the first missing ID throws
     * NullPointerException. tabs and tabContainer are the same IDs TabPager2Binding uses, so
     * renaming them in a layout affects both.
     */
    public static PagerTabsBinding bind(View root) {
        // The pager is looked up first, so a layout missing both the pager and the tabs reports
        // the pager's ID.
        CustomViewPager viewPager = ViewBindings.findChildViewById(root, WardrobeResIds.viewPager);
        if (viewPager == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + root.getResources().getResourceName(WardrobeResIds.viewPager));
        }
        // A view of a class other than TabLayout under this ID throws ClassCastException at this
        // assignment instead of failing the null check.
        TabLayout tabs = ViewBindings.findChildViewById(root, WardrobeResIds.tabs);
        if (tabs == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + root.getResources().getResourceName(WardrobeResIds.tabs));
        }
        FrameLayout container = ViewBindings.findChildViewById(root, WardrobeResIds.tabContainer);
        if (container == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + root.getResources().getResourceName(WardrobeResIds.tabContainer));
        }
        // The cast needs root to be a ConstraintLayout, and it is checked only after all three
        // lookups pass.
        return new PagerTabsBinding((ConstraintLayout) root, viewPager, tabs, container);
    }
}
