/*
 * Binds a layout holding a loader view and a RecyclerView to typed fields, either by inflating
 * that layout or by wrapping a view that is already inflated. Both inflate overloads end in bind.
 * bind looks up the two children in order and builds the binding only when both exist; otherwise
 * it throws, naming the first missing id. The root is exposed through getRoot.
 */
package account.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.android.cloudgame.commonui.view.LoaderLayout;
import com.netease.android.cloudgame.plugin.account.IdRes;
import com.netease.android.cloudgame.plugin.account.LayoutRes;

import androidx.viewbinding.ViewBindings;

public final class ListLoaderBinding {
    public final LoaderLayout loaderView;

    public final RecyclerView recyclerView;

    private ListLoaderBinding(ConstraintLayout root, LoaderLayout loaderView, RecyclerView recyclerView) {
        this.root = root;
        this.loaderView = loaderView;
        this.recyclerView = recyclerView;
    }

    public static ListLoaderBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates with attachToParent false, so the inflater uses parent only for layout params, then
     * adds the view itself; with attachToParent true, parent must not be null.
     */
    public static ListLoaderBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutRes.listLoaderLayout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        ListLoaderBinding binding = bind(root);
        return binding;
    }

    public static ListLoaderBinding bind(View view) {
        int id;
        id = IdRes.listLoader;
        LoaderLayout loaderView = (LoaderLayout) ViewBindings.findChildViewById(view, id);
        if (loaderView != null) {
            id = IdRes.listRecycler;
            RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(view, id);
            if (recyclerView != null) {
                return new ListLoaderBinding((ConstraintLayout) view, loaderView, recyclerView);
            }
        }
        // id still holds the last id tried, which is the one whose lookup returned null.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    private final ConstraintLayout root;

    public ConstraintLayout getRoot() {
        return root;
    }
}
