/*
 * Binds a page layout whose ConstraintLayout root holds a toolbar row, two loader/list pairs, an
 * empty view, a message text and a progress view. inflate and inflateAttached create the layout
 * without attaching it during inflation, then call bind on the new root. bind looks up eight
 * children in order and throws on the first one that is missing.
 */
package app.binding3;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.netease.android.cloudgame.commonui.view.LoaderLayout;

import app.resources.LayoutRes;
import app.resources.ViewIds;

public final class ListPageBinding {
    @NonNull public final LinearLayout toolbarLayout;

    @NonNull public final RecyclerView firstList;

    @NonNull public final LoaderLayout firstLoader;

    @NonNull public final RecyclerView secondList;

    @NonNull public final View emptyView;

    @NonNull public final LoaderLayout secondLoader;

    @NonNull public final TextView messageText;

    @NonNull public final View progressView;

    @NonNull private final ConstraintLayout rootView;

    private ListPageBinding(@NonNull ConstraintLayout rootView, @NonNull LinearLayout toolbarLayout,
            @NonNull LoaderLayout firstLoader, @NonNull RecyclerView firstList, @NonNull
            LoaderLayout secondLoader, @NonNull RecyclerView secondList, @NonNull View emptyView,
            @NonNull TextView messageText, @NonNull View progressView) {
        this.rootView = rootView;
        this.toolbarLayout = toolbarLayout;
        this.firstLoader = firstLoader;
        this.firstList = firstList;
        this.secondLoader = secondLoader;
        this.secondList = secondList;
        this.emptyView = emptyView;
        this.messageText = messageText;
        this.progressView = progressView;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ListPageBinding inflateAttached(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attached) {
        // attachToRoot is false, so parent only supplies layout params for the root. Attaching is
        // left to the explicit addView below, and the returned view is the inflated root rather
        // than parent.
        View view = inflater.inflate(LayoutRes.list_page, parent, false);
        // When attached is true, parent must be non-null, since addView is called on it directly.
        if (attached) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static ListPageBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent, the root gets no layout params from a container and is not attached;
        // the caller adds getRoot() where it is needed.
        return inflateAttached(inflater, null, false);
    }

    @NonNull
    public static ListPageBinding bind(@NonNull View view) {
        // Lookup order is toolbar, first loader, first list, second loader, second list, empty,
        // message, progress. id tracks the current lookup, so the error names the first child that
        // is absent.
        int id = ViewIds.list_page_toolbar;
        LinearLayout toolbarLayout = ViewBindings.findChildViewById(view, id);
        if (toolbarLayout != null) {
            id = ViewIds.list_page_first_loader;
            LoaderLayout firstLoader = ViewBindings.findChildViewById(view, id);
            if (firstLoader != null) {
                id = ViewIds.list_page_first_list;
                RecyclerView firstList = ViewBindings.findChildViewById(view, id);
                if (firstList != null) {
                    id = ViewIds.list_page_second_loader;
                    LoaderLayout secondLoader = ViewBindings.findChildViewById(view, id);
                    if (secondLoader != null) {
                        id = ViewIds.list_page_second_list;
                        RecyclerView secondList = ViewBindings.findChildViewById(view, id);
                        if (secondList != null) {
                            id = ViewIds.list_page_empty;
                            View emptyView = ViewBindings.findChildViewById(view, id);
                            if (emptyView != null) {
                                id = ViewIds.list_page_message;
                                TextView messageText = ViewBindings.findChildViewById(view, id);
                                if (messageText != null) {
                                    id = ViewIds.list_page_progress;
                                    View progressView = ViewBindings.findChildViewById(view, id);
                                    if (progressView != null) {
                                        // The cast needs the root to be a ConstraintLayout. It
                                        // runs only after all eight children are found, so a wrong
                                        // root type surfaces as ClassCastException, not the
                                        // missing-view error.
                                        return new ListPageBinding((ConstraintLayout) view,
                                                toolbarLayout, firstLoader, firstList, secondLoader,
                                                secondList, emptyView, messageText, progressView);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Resolves the numeric id to its resource name for the message, so a missing progress view
        // is reported by name rather than by its int value.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
