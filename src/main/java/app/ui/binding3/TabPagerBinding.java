/*
 * Gives typed access to a tab-and-pager layout whose root is a RoundCornerConstraintLayout. It
 * holds a title, a divider, a TabLayout and a CustomViewPager. inflate creates the layout and
 * passes the root to bind, which looks up the four children in order and throws on the first
 * missing one. The divider, tab layout and pager ids are the same ones MainTabBinding checks, so
 * both layouts carry these three children under matching ids.
 */
package app.ui.binding3;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabLayout;
import com.netease.android.cloudgame.commonui.view.CustomViewPager;
import com.netease.android.cloudgame.commonui.view.RoundCornerConstraintLayout;

import app.wardrobe2.LayoutRes;
import app.wardrobe2.WardrobeResIds;

public final class TabPagerBinding {

    public final TextView titleText;

    public final TabLayout tabLayout;

    public final CustomViewPager viewPager;

    private final RoundCornerConstraintLayout rootView;

    /**
     * The divider view is received but not stored. bind requires it, so a layout without it cannot
     * produce a binding.
     */
    private TabPagerBinding(RoundCornerConstraintLayout roundCornerConstraintLayout, TextView textView,
                            View view, TabLayout tabLayout, CustomViewPager customViewPager) {
        this.rootView = roundCornerConstraintLayout;
        this.titleText = textView;
        this.tabLayout = tabLayout;
        this.viewPager = customViewPager;
    }

    public RoundCornerConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * With four chained lookups, id names the one that failed. For example, a found title with a
     * missing divider gives a message naming WardrobeResIds.tabDivider, and tabLayout and
     * viewPager are not looked up. The root cast happens last, so a root of the wrong type gives
     * ClassCastException.
     */
    public static TabPagerBinding bind(View view) {
        int id;
        missingId:
        {
            id = WardrobeResIds.tabTitle;
            TextView textView = ViewBindings.findChildViewById(view, id);
            if (textView != null) {
                id = WardrobeResIds.tabDivider;
                View targetView = ViewBindings.findChildViewById(view, id);
                if (targetView != null) {
                    id = WardrobeResIds.tabLayout;
                    TabLayout tabLayout = ViewBindings.findChildViewById(view, id);
                    if (tabLayout != null) {
                        id = WardrobeResIds.viewPager;
                        CustomViewPager customViewPager = ViewBindings.findChildViewById(view, id);
                        if (customViewPager != null) {
                            return new TabPagerBinding((RoundCornerConstraintLayout) view, textView, targetView,
                                    tabLayout, customViewPager);
                        }
                        break missingId;
                    }
                }
            }
        }
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Passing attachToRoot false makes inflate return the layout root itself; the root is attached
     * only when asked, then handed to bind.
     */
    public static TabPagerBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutRes.tabPager, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
