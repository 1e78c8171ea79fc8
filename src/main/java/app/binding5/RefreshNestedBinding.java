/*
 * Binds a ConstraintLayout-rooted screen that wraps a nested scroll view in a refresh-and-load
 * container, with an included panel bound through MultiPanelBinding. inflate creates the root
 * detached, optionally adds it to parent, and then calls bind. bind resolves the refresh layout,
 * content column, scroll view and panel in that order. The scroll view must be present, but the
 * constructor stores no reference to it.
 */
package app.binding5;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.common.MultiPanelBinding;
import app.ids.LayoutIds;
import app.ids.ViewIds;

import com.netease.android.cloudgame.commonui.view.CustomNestedScrollView;
import com.netease.android.cloudgame.commonui.view.RefreshLoadLayout;

public final class RefreshNestedBinding {
    private final ConstraintLayout root;

    public final RefreshLoadLayout refreshLayout;

    public final LinearLayout contentLayout;

    /**
     * Binding for the included panel, created by MultiPanelBinding.bind from the view under
     * ViewIds.panel.
     */
    public final MultiPanelBinding headerBinding;

    private RefreshNestedBinding(ConstraintLayout root, RefreshLoadLayout refreshLayout,
            LinearLayout contentLayout, CustomNestedScrollView scrollView,
            MultiPanelBinding headerBinding) {
        this.root = root;
        this.refreshLayout = refreshLayout;
        this.contentLayout = contentLayout;
        this.headerBinding = headerBinding;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static RefreshNestedBinding inflate(@NonNull LayoutInflater inflater) {
        // Uses no parent, so the root gets no layout parameters from one and is not attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static RefreshNestedBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // parent only supplies layout parameters here. When attachToParent is true it must be
        // non-null, because addView is called on it.
        View root = inflater.inflate(LayoutIds.refreshNested, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RefreshNestedBinding bind(@NonNull View rootView) {
        // Each lookup overwrites id first. A missing scroll view, for example, is reported as
        // ViewIds.scrollView, and the panel is never looked up or bound.
        int id;
        id = ViewIds.nestedRefreshLayout;
        RefreshLoadLayout refreshLayout = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
        if (refreshLayout != null) {
            id = ViewIds.scrollContent;
            LinearLayout contentLayout = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (contentLayout != null) {
                id = ViewIds.scrollView;
                CustomNestedScrollView scrollView = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
                if (scrollView != null) {
                    id = ViewIds.panel;
                    View headerBindingRootView = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
                    if (headerBindingRootView != null) {
                        // The nested bind runs only after all the outer views are found, and
                        // whatever it throws passes straight to the caller.
                        MultiPanelBinding headerBinding = MultiPanelBinding.bind(headerBindingRootView);
                        return new RefreshNestedBinding((ConstraintLayout) rootView, refreshLayout, contentLayout, scrollView, headerBinding);
                    }
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
