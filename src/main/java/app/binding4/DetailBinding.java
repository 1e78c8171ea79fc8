/*
 * Wraps the detail screen's view tree so callers reach its app bar and five nested section
 * bindings through fields. inflate() builds R_layout.detail and hands the root to bind(), which
 * can also take a tree inflated elsewhere. bind() looks up each required child under the root in a
 * fixed order and wraps each section view with that section's own bind() as soon as it is found.
 * It throws on the first child that is absent, and the root must be a ConstraintLayout.
 */
package app.binding4;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

import res.R_id;
import res.R_layout;

/**
 * The constructor is private, so instances come only from bind() or inflate(), and every public
 * final field is non-null once an instance exists.
 */
public final class DetailBinding {
    public final AppBarLayout appBar;
    public final GridBinding gridSection;
    public final InputDialogBinding footerSection;
    private final ConstraintLayout rootView;
    public final PagerBinding pagerSection;
    public final TabBinding tabSection;
    public final TagsBinding tagsSection;

    private DetailBinding(ConstraintLayout constraintLayout, PagerBinding pagerBinding, CoordinatorLayout coordinatorLayout, TagsBinding tagsBinding, GridBinding gridBinding, TabBinding tabBinding, AppBarLayout appBarLayout, TextView textView, InputDialogBinding inputDialogBinding) {
        this.rootView = constraintLayout;
        this.pagerSection = pagerBinding;
        this.tagsSection = tagsBinding;
        this.gridSection = gridBinding;
        this.tabSection = tabBinding;
        this.appBar = appBarLayout;
        this.footerSection = inputDialogBinding;
    }

    public static DetailBinding bind(View view) {
        // id is reassigned before every lookup, so when a lookup returns null it still holds that
        // view's id and the exception at the end can name it.
        int id = R_id.pager_section;
        View pagerView = androidx.viewbinding.ViewBindings.findChildViewById(view, id);
        if (pagerView != null) {
            // The section is bound right away, so a view missing inside the pager section throws
            // from PagerBinding.bind() with that section's id, before any later lookup here runs.
            PagerBinding pagerBindingBind = PagerBinding.bind(pagerView);
            id = R_id.coordinator_layout;
            CoordinatorLayout coordinatorLayout = androidx.viewbinding.ViewBindings.findChildViewById(view, id);
            if (coordinatorLayout != null) {
                id = R_id.tags_section;
                View tagsView = androidx.viewbinding.ViewBindings.findChildViewById(view, id);
                if (tagsView != null) {
                    TagsBinding tagsBindingBind = TagsBinding.bind(tagsView);
                    id = R_id.grid_section;
                    View gridView = androidx.viewbinding.ViewBindings.findChildViewById(view, id);
                    if (gridView != null) {
                        GridBinding gridBindingBind = GridBinding.bind(gridView);
                        id = R_id.tab_section;
                        View tabView = androidx.viewbinding.ViewBindings.findChildViewById(view, id);
                        if (tabView != null) {
                            TabBinding tabBindingBind = TabBinding.bind(tabView);
                            id = R_id.app_bar;
                            AppBarLayout appBarLayout = androidx.viewbinding.ViewBindings.findChildViewById(view, id);
                            if (appBarLayout != null) {
                                id = R_id.detail_title;
                                TextView textView = androidx.viewbinding.ViewBindings.findChildViewById(view, id);
                                if (textView != null) {
                                    id = R_id.footer_section;
                                    View footerView = androidx.viewbinding.ViewBindings.findChildViewById(view, id);
                                    if (footerView != null) {
                                        // The cast runs only after all eight lookups succeed, so a
                                        // root that is not a ConstraintLayout fails with
                                        // ClassCastException instead of the missing-view message.
                                        return new DetailBinding((ConstraintLayout) view, pagerBindingBind, coordinatorLayout, tagsBindingBind, gridBindingBind, tabBindingBind, appBarLayout, textView, InputDialogBinding.bind(footerView));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Every failed branch falls through to here; for example, a missing tab section makes
        // getResourceName report the name of R_id.tab_section.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public static DetailBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    public static DetailBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // The parent is passed only so the inflater can build LayoutParams for the root;
        // attachToRoot stays false and any attaching is done by addView below.
        View viewInflate = layoutInflater.inflate(R_layout.detail, viewGroup, false);
        if (attachToParent) {
            // attachToParent true needs a non-null viewGroup, and the view is added before bind()
            // runs.
            viewGroup.addView(viewInflate);
        }
        return bind(viewInflate);
    }
}
