/*
 * Binds a ConstraintLayout root that holds a CustomViewPager, an included layout, a close icon, a
 * TabLayout and a FrameLayout container. The included view is wrapped by
 * ProgressDialogBinding.bind partway through the lookup sequence, so its checks run before the
 * close icon and the tabs are searched. Callers inflate the layout themselves and then call bind.
 */
package app.ui.binding3;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabLayout;
import com.netease.android.cloudgame.commonui.view.CustomViewPager;

import app.wardrobe2.WardrobeResIds;

/**
 * View binding for a pager with tabs, a close icon and an included layout.
 */
public final class TabPager2Binding {
    private final ConstraintLayout rootView;

    @NonNull
    public final CustomViewPager viewPager;

    /**
     * bind sets this from a successful nested bind, so an instance built by bind never holds null
     * here.
     */
    public final ProgressDialogBinding includedLayout;

    @NonNull
    public final ImageView closeIcon;

    @NonNull
    public final TabLayout tabs;

    private TabPager2Binding(ConstraintLayout rootView, CustomViewPager viewPager,
            ProgressDialogBinding includedLayout, ImageView closeIcon, TabLayout tabs,
            FrameLayout container) {
        this.rootView = rootView;
        this.viewPager = viewPager;
        this.includedLayout = includedLayout;
        this.closeIcon = closeIcon;
        this.tabs = tabs;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Order is pager, included layout, nested bind, close icon, tabs, container. The first failure
     * ends binding.
     */
    public static TabPager2Binding bind(View root) {
        CustomViewPager viewPager = ViewBindings.findChildViewById(root, WardrobeResIds.tabViewPager);
        if (viewPager == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + root.getResources().getResourceName(WardrobeResIds.tabViewPager));
        }
        // tabIncludedLayout names the included layout's root, which becomes the lookup root for
        // the nested binding.
        View includedView = ViewBindings.findChildViewById(root, WardrobeResIds.tabIncludedLayout);
        if (includedView == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + root.getResources().getResourceName(WardrobeResIds.tabIncludedLayout));
        }
        // Any exception thrown by the nested bind propagates unchanged, before the remaining
        // checks run.
        ProgressDialogBinding includedLayout =
                ProgressDialogBinding.bind(includedView);
        ImageView closeIcon = ViewBindings.findChildViewById(root, WardrobeResIds.closeIcon);
        if (closeIcon == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + root.getResources().getResourceName(WardrobeResIds.closeIcon));
        }
        // The tabs are checked after the close icon, so a layout missing both reports closeIcon.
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
        // The cast requires a ConstraintLayout root and is reached only once all five lookups and
        // the nested bind succeed.
        return new TabPager2Binding((ConstraintLayout) root, viewPager, includedLayout, closeIcon,
                tabs, container);
    }
}
