/*
 * Gives typed access to a tabbed layout whose root is a RoundCornerConstraintLayout. It contains a
 * content area, a header text, an action button, two nested sections, a divider, a TabLayout and a
 * CustomViewPager. inflate creates the layout and passes the root to bind. bind checks eight ids
 * in a fixed order and binds the summary and toolbar sections through DialogFormBinding and
 * ItemImageTextBinding as soon as each view is found. Any failure throws and leaves no partial
 * binding.
 */
package app.ui.binding3;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabLayout;
import com.netease.android.cloudgame.commonui.view.CustomViewPager;
import com.netease.android.cloudgame.commonui.view.RoundCornerConstraintLayout;

import app.wardrobe2.LayoutRes;
import app.wardrobe2.WardrobeResIds;

public final class MainTabBinding {

    public final Button actionButton;

    public final ConstraintLayout contentLayout;

    public final TextView headerText;

    public final DialogFormBinding summarySection;

    public final TabLayout tabLayout;

    public final ItemImageTextBinding toolbarSection;

    public final CustomViewPager viewPager;

    private final RoundCornerConstraintLayout rootView;

    /**
     * The constructor receives the divider view but keeps only the seven other children. bind
     * still requires the divider before it will construct a binding.
     */
    private MainTabBinding(RoundCornerConstraintLayout rootView, ConstraintLayout constraintLayout,
                           TextView textView, Button button, DialogFormBinding dialogFormBinding,
                           ItemImageTextBinding itemImageTextBinding, View view, TabLayout tabLayout,
                           CustomViewPager customViewPager) {
        this.rootView = rootView;
        this.contentLayout = constraintLayout;
        this.headerText = textView;
        this.actionButton = button;
        this.summarySection = dialogFormBinding;
        this.toolbarSection = itemImageTextBinding;
        this.tabLayout = tabLayout;
        this.viewPager = customViewPager;
    }

    public RoundCornerConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * id is reassigned before each of the eight lookups, so the exception names the first one that
     * returned null. For example, if contentLayout, the header and the button are found but
     * summarySection is not, the message carries the resource name of
     * WardrobeResIds.summarySection. A nested bind that fails throws from inside that section
     * before any later id here is checked.
     */
    public static MainTabBinding bind(View rootView) {
        int id;
        missingId:
        {
            id = WardrobeResIds.contentLayout;
            ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
            if (contentLayout != null) {
                id = WardrobeResIds.headerTitle;
                TextView headerText = ViewBindings.findChildViewById(rootView, id);
                if (headerText != null) {
                    id = WardrobeResIds.tabActionButton;
                    Button actionButton = ViewBindings.findChildViewById(rootView, id);
                    if (actionButton != null) {
                        id = WardrobeResIds.summarySection;
                        View summaryView = ViewBindings.findChildViewById(rootView, id);
                        if (summaryView != null) {
                            DialogFormBinding dialogFormBinding = DialogFormBinding.bind(summaryView);
                            id = WardrobeResIds.tabToolbarSection;
                            View toolbarView = ViewBindings.findChildViewById(rootView, id);
                            if (toolbarView != null) {
                                ItemImageTextBinding itemImageTextBinding = ItemImageTextBinding.bind(toolbarView);
                                // The divider is checked for presence only. Its absence makes bind
                                // throw just like any other missing view, even though the binding
                                // never exposes it.
                                id = WardrobeResIds.tabDivider;
                                View targetView = ViewBindings.findChildViewById(rootView, id);
                                if (targetView != null) {
                                    id = WardrobeResIds.tabLayout;
                                    TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
                                    if (tabLayout != null) {
                                        id = WardrobeResIds.viewPager;
                                        CustomViewPager customViewPager = ViewBindings.findChildViewById(rootView, id);
                                        if (customViewPager != null) {
                                            // The root is cast only after every child is found. A
                                            // root that is not a RoundCornerConstraintLayout gives
                                            // ClassCastException even in a complete layout.
                                            return new MainTabBinding((RoundCornerConstraintLayout) rootView,
                                                    contentLayout, headerText, actionButton, dialogFormBinding,
                                                    itemImageTextBinding, targetView, tabLayout, customViewPager);
                                        }
                                        break missingId;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Inflating with attachToRoot false returns the layout root, so bind and the cast inside it
     * see that root even when parent is given; addView then attaches it on request.
     */
    public static MainTabBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutRes.mainTab, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
