/*
 * Binds the LayoutIds.tabPagerLayout tree, a header with an image, title, action button, subtitle
 * and detail text above a TabLayout and CustomViewPager. bind looks up eight children in order,
 * and the inflate overloads create the view and then route through bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.tabs.TabLayout;
import com.netease.android.cloudgame.commonui.view.CustomViewPager;

import present.LayoutIds;
import present.ViewIds;

public final class TabPagerLayoutBinding {

    private final ConstraintLayout root;
    public final TextView titleText;
    public final Button actionButton;
    public final TextView subtitleText;
    public final TextView detailText;
    public final TabLayout tabLayout;
    public final CustomViewPager viewPager;

    /**
     * Receives every looked-up child, and the public fields expose the title, button, texts, tab
     * layout and pager.
     */
    private TabPagerLayoutBinding(ConstraintLayout root, ImageView imageView, TextView titleText, Button actionButton, TextView subtitleText, TextView detailText, ConstraintLayout constraintLayout, TabLayout tabLayout, CustomViewPager viewPager) {
        this.root = root;
        this.titleText = titleText;
        this.actionButton = actionButton;
        this.subtitleText = subtitleText;
        this.detailText = detailText;
        this.tabLayout = tabLayout;
        this.viewPager = viewPager;
    }

    /**
     * Lookups run in this order: headerImage, titleText, actionButton, subtitleText, detailText,
     * headerLayout, tabLayout, viewPager. Each one is nested inside the previous success, and id
     * is reassigned before each search, so a failure reports the first missing child. For example,
     * if detailText is absent, the exception names that resource and skips the later lookups.
     */
    public static TabPagerLayoutBinding bind(View view) {
        int id;
        id = ViewIds.headerImage;
        ImageView imageView = androidx.viewbinding.ViewBindings.findChildViewById(view, id);
        if (imageView != null) {
            id = ViewIds.titleText;
            TextView titleText = androidx.viewbinding.ViewBindings.findChildViewById(view, id);
            if (titleText != null) {
                id = ViewIds.actionButton;
                Button actionButton = androidx.viewbinding.ViewBindings.findChildViewById(view, id);
                if (actionButton != null) {
                    id = ViewIds.subtitleText;
                    TextView subtitleText = androidx.viewbinding.ViewBindings.findChildViewById(view, id);
                    if (subtitleText != null) {
                        id = ViewIds.detailText;
                        TextView detailText = androidx.viewbinding.ViewBindings.findChildViewById(view, id);
                        if (detailText != null) {
                            id = ViewIds.headerLayout;
                            ConstraintLayout constraintLayout = androidx.viewbinding.ViewBindings.findChildViewById(view, id);
                            if (constraintLayout != null) {
                                id = ViewIds.tabLayout;
                                TabLayout tabLayout = androidx.viewbinding.ViewBindings.findChildViewById(view, id);
                                if (tabLayout != null) {
                                    id = ViewIds.viewPager;
                                    CustomViewPager viewPager = androidx.viewbinding.ViewBindings.findChildViewById(view, id);
                                    if (viewPager != null) {
                                        // Built only after all eight lookups succeed, and the root
                                        // must be a ConstraintLayout for the cast to work.
                                        return new TabPagerLayoutBinding((ConstraintLayout) view, imageView, titleText, actionButton, subtitleText, detailText, constraintLayout, tabLayout, viewPager);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Only the null-lookup branches fall through to this point.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static TabPagerLayoutBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static TabPagerLayoutBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The view is inflated without attaching, so attachToParent with a null parent fails at
        // addView.
        View root = inflater.inflate(LayoutIds.tabPagerLayout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public ConstraintLayout getRoot() {
        return root;
    }
}
