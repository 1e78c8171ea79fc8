/*
 * Binds a page whose ConstraintLayout root holds a RecyclerView, a RefreshLoadLayout and a nested
 * panel. inflate creates the layout detached, adds it to the parent when asked, and passes it to
 * bind. bind looks up the three children in order and throws NullPointerException naming the first
 * missing id.
 */
package app.sheetmusic.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.common.MultiPanelBinding;
import com.netease.android.cloudgame.commonui.view.RefreshLoadLayout;
import sheetmusic.LayoutIds;
import sheetmusic.ResourceIds;

public final class RecyclerPageBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final RefreshLoadLayout refreshLayout;

    @NonNull
    public final MultiPanelBinding panel;

    private RecyclerPageBinding(@NonNull ConstraintLayout rootView,
            @NonNull RecyclerView recyclerView, @NonNull RefreshLoadLayout refreshLayout,
            @NonNull MultiPanelBinding panel) {
        this.rootView = rootView;
        this.recyclerView = recyclerView;
        this.refreshLayout = refreshLayout;
        this.panel = panel;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static RecyclerPageBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating detached and then calling addView keeps the new layout as the root handed to
        // bind. A true attachToParent with a null parent throws NullPointerException.
        View root = inflater.inflate(LayoutIds.pageRecycler, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RecyclerPageBinding bind(@NonNull View rootView) {
        int id;
        // id tracks the current lookup, so a break reports the exact missing view below.
        missingId: {
            id = ResourceIds.pageRecyclerView;
            RecyclerView recyclerView = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            id = ResourceIds.refreshLayout;
            RefreshLoadLayout refreshLayout = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (refreshLayout == null) {
                break missingId;
            }

            id = ResourceIds.panel;
            View panel = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (panel == null) {
                break missingId;
            }
            // The panel view gets its own MultiPanelBinding. Anything that call throws passes
            // straight out rather than through the error path below.
            MultiPanelBinding binding_panel = MultiPanelBinding.bind(panel);

            // The cast requires a ConstraintLayout root. Another root type throws
            // ClassCastException after all children were found.
            return new RecyclerPageBinding((ConstraintLayout) rootView, recyclerView, refreshLayout,
                    binding_panel);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
