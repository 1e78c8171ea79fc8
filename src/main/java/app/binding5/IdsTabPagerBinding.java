/*
 * Binds a ConstraintLayout-rooted screen that holds a pager, a tab strip, an expandable list and a
 * ViewStub. The one-argument inflate delegates to the three-argument form with no parent. Both end
 * in bind, which resolves the four views in order and throws on the first missing one.
 */
package app.binding5;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.ids.LayoutIds;
import app.ids.ViewIds;

import com.google.android.material.tabs.TabLayout;
import com.netease.android.cloudgame.commonui.view.CustomViewPager;
import com.netease.android.cloudgame.commonui.view.ExpandRecyclerView;

public final class IdsTabPagerBinding {
    private final ConstraintLayout root;

    public final CustomViewPager pager;

    public final TabLayout tabs;

    public final ExpandRecyclerView recyclerView;

    /**
     * The stub is bound before it is inflated. Once a ViewStub inflates, it removes itself from
     * its parent, so after that this reference no longer points at a child in the hierarchy.
     */
    public final ViewStub emptyStub;

    private IdsTabPagerBinding(ConstraintLayout root, CustomViewPager pager, TabLayout tabs,
            ExpandRecyclerView recyclerView, ViewStub emptyStub) {
        this.root = root;
        this.pager = pager;
        this.tabs = tabs;
        this.recyclerView = recyclerView;
        this.emptyStub = emptyStub;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static IdsTabPagerBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root gets no layout parameters from one and is left unattached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static IdsTabPagerBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutIds.tabPager, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static IdsTabPagerBinding bind(@NonNull View rootView) {
        // id tracks the current lookup. For example, a layout lacking the ViewStub fails with a
        // message naming ViewIds.viewStub, after the pager, tabs and list were all found.
        int id;
        id = ViewIds.pager;
        CustomViewPager pager = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
        if (pager != null) {
            id = ViewIds.tabs;
            TabLayout tabs = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (tabs != null) {
                id = ViewIds.expandRecyclerView;
                ExpandRecyclerView recyclerView = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
                if (recyclerView != null) {
                    id = ViewIds.viewStub;
                    ViewStub emptyStub = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
                    if (emptyStub != null) {
                        return new IdsTabPagerBinding((ConstraintLayout) rootView, pager, tabs, recyclerView, emptyStub);
                    }
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
