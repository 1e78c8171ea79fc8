/*
 * Inflates a tab page straight into a parent and binds it, wrapping two included sub-layouts in
 * their own bindings. inflateInto attaches the content to parent and binds against parent, so
 * lookups cover every view beneath parent. bind requires five children in order. It exposes the
 * list, the search-bar binding and the TabLayout held in the field named viewPager.
 */
package app.binding3;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabLayout;

import java.util.Objects;

import app.common.ProgressPanelBinding;
import app.common.StateViewPairBinding;
import app.resources.LayoutRes;
import app.resources.ViewIds;

public final class TabPageBinding {
    @NonNull public final RecyclerView listView;

    @NonNull public final ProgressPanelBinding searchBar;

    @NonNull public final TabLayout viewPager;

    private TabPageBinding(@NonNull View rootView, @NonNull StateViewPairBinding stateLayout,
            @NonNull RecyclerView listView, @NonNull ProgressPanelBinding searchBar,
            @NonNull View dividerView, @NonNull TabLayout viewPager) {
        this.listView = listView;
        this.searchBar = searchBar;
        this.viewPager = viewPager;
    }

    @NonNull
    public static TabPageBinding inflateInto(@NonNull LayoutInflater inflater,
            @NonNull ViewGroup parent) {
        // A null parent fails here with the message parent, before any inflation.
        Objects.requireNonNull(parent, "parent");
        inflater.inflate(LayoutRes.tab_page, parent);
        return bind(parent);
    }

    @NonNull
    public static TabPageBinding bind(@NonNull View view) {
        int id = ViewIds.tab_page_state;
        View stateLayout = ViewBindings.findChildViewById(view, id);
        if (stateLayout != null) {
            // The nested bind runs immediately, so any failure inside the included state layout
            // surfaces before the list is looked up.
            StateViewPairBinding stateBinding = StateViewPairBinding.bind(stateLayout);
            id = ViewIds.tab_page_list;
            RecyclerView listView = ViewBindings.findChildViewById(view, id);
            if (listView != null) {
                id = ViewIds.tab_page_search_bar;
                View searchBar = ViewBindings.findChildViewById(view, id);
                if (searchBar != null) {
                    ProgressPanelBinding searchBinding = ProgressPanelBinding.bind(searchBar);
                    id = ViewIds.tab_page_divider;
                    // The divider and the state layout are still required: if either is missing,
                    // bind throws even though the binding has no field for them.
                    View dividerView = ViewBindings.findChildViewById(view, id);
                    if (dividerView != null) {
                        id = ViewIds.tab_page_tabs;
                        TabLayout viewPager = ViewBindings.findChildViewById(view, id);
                        if (viewPager != null) {
                            return new TabPageBinding(view, stateBinding, listView, searchBinding,
                                    dividerView, viewPager);
                        }
                    }
                }
            }
        }
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
