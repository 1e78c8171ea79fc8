/*
 * Binds a search box rooted in a ConstraintLayout: an EditText for the query and an ImageView for
 * clearing it, both required. inflate creates the view without attaching it, adds it to the parent
 * on request, then binds. bind looks up the input id before the clear id and throws a
 * NullPointerException naming whichever it finds absent first.
 */
package app.livegame.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.netease.android.cloudgame.plugin.livegame.LiveGameLayouts;
import com.netease.android.cloudgame.plugin.livegame.LiveGameResIds;

public final class SearchInputBinding {
    private final ConstraintLayout rootLayout;

    public final EditText inputText;

    public final ImageView clearIcon;

    private SearchInputBinding(ConstraintLayout root, EditText inputText, ImageView clearIcon) {
        this.rootLayout = root;
        this.inputText = inputText;
        this.clearIcon = clearIcon;
    }

    public ConstraintLayout getRoot() {
        return rootLayout;
    }

    public static SearchInputBinding bind(View view) {
        int id = LiveGameResIds.searchInput;
        EditText inputText = ViewBindings.findChildViewById(view, id);
        if (inputText == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }

        id = LiveGameResIds.searchClear;
        ImageView clearIcon = ViewBindings.findChildViewById(view, id);
        if (clearIcon == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }

        // The root is cast after both lookups. A view that is not a ConstraintLayout fails here
        // with ClassCastException.
        return new SearchInputBinding((ConstraintLayout) view, inputText, clearIcon);
    }

    public static SearchInputBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with false keeps the parent's layout params without attaching, and addView
        // then attaches when requested, which needs a non-null parent.
        View view = inflater.inflate(LiveGameLayouts.searchInput, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }
}
