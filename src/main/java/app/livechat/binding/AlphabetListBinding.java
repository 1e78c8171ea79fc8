/*
 * Wraps the inflated alphabet-list layout so callers get typed references to its views without
 * repeated lookups. Either inflate or inflateAndAttach inflates the layout resource and passes the
 * root to bind, which finds each required child in a fixed order and builds the instance. bind can
 * also be called directly on a view inflated elsewhere. The included chat input section gets its
 * own nested binding. All fields are final and set once in the constructor, so a binding stays
 * tied to the single view tree it was built from.
 */
package app.livechat.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.android.cloudgame.commonui.view.AlphabetListView;
import com.netease.android.cloudgame.plugin.livechat.LiveChatIds;
import com.netease.android.cloudgame.plugin.livechat.LayoutResources;
import app.ui.chatinput.ChatInputBinding;

/** ViewBinding wrapper for alphabet list layout. */
public final class AlphabetListBinding {

    /**
     * Held privately and exposed through getRoot. bind casts the inflated root to this type, so a
     * layout whose top element is not a ConstraintLayout fails there with a ClassCastException.
     */
    private final ConstraintLayout root;
    public final ViewStub stubView;
    public final AlphabetListView alphabetListView;
    public final TextView titleView;
    public final ImageView imageView;
    /**
     * Nested binding built from the included chat input view, so that section's children are
     * reached through this object rather than looked up here.
     */
    public final ChatInputBinding includeBinding;
    public final RecyclerView recyclerView;

    private AlphabetListBinding(
            ConstraintLayout root,
            ViewStub stubView,
            AlphabetListView alphabetListView,
            TextView titleView,
            ImageView imageView,
            ChatInputBinding includeBinding,
            RecyclerView recyclerView) {
        this.root = root;
        this.stubView = stubView;
        this.alphabetListView = alphabetListView;
        this.titleView = titleView;
        this.imageView = imageView;
        this.includeBinding = includeBinding;
        this.recyclerView = recyclerView;
    }

    /**
     * Inflates with no parent, so the root gets no layout params from a container and is not
     * attached; the caller places it later.
     */
    public static AlphabetListBinding inflate(LayoutInflater inflater) {
        return inflateAndAttach(inflater, null, false);
    }

    /**
     * The inflater gets the parent but attach is false, and the view is added by hand afterwards.
     * The parent still supplies layout params during inflation, while attachment depends only on
     * attachToParent. When attachToParent is true, parent must not be null or addView fails.
     */
    public static AlphabetListBinding inflateAndAttach(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutResources.alphabet_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static AlphabetListBinding bind(View root) {
        // id always holds the ID of the view being looked up, so when any lookup returns null the
        // throw after the nested checks names that view. For example, if the stub is found but the
        // alphabet list view is not, id still equals alphabet_list_view when the exception is
        // built.
        int id = LiveChatIds.alphabet_stub;
        ViewStub stubView = androidx.viewbinding.ViewBindings.findChildViewById(root, id);
        if (stubView != null) {
            id = LiveChatIds.alphabet_list_view;
            AlphabetListView alphabetListView = androidx.viewbinding.ViewBindings.findChildViewById(root, id);
            if (alphabetListView != null) {
                id = LiveChatIds.alphabet_title;
                TextView titleView = androidx.viewbinding.ViewBindings.findChildViewById(root, id);
                if (titleView != null) {
                    id = LiveChatIds.alphabet_image;
                    ImageView imageView = androidx.viewbinding.ViewBindings.findChildViewById(root, id);
                    if (imageView != null) {
                        id = LiveChatIds.chat_input;
                        View includeView = androidx.viewbinding.ViewBindings.findChildViewById(root, id);
                        if (includeView != null) {
                            // Runs before the recycler view lookup, so any exception it throws
                            // propagates before the recycler view is checked.
                            ChatInputBinding includeBinding = ChatInputBinding.bind(includeView);
                            id = LiveChatIds.alphabet_recycler_view;
                            RecyclerView recyclerView = androidx.viewbinding.ViewBindings.findChildViewById(root, id);
                            if (recyclerView != null) {
                                return new AlphabetListBinding(
                                        (ConstraintLayout) root,
                                        stubView,
                                        alphabetListView,
                                        titleView,
                                        imageView,
                                        includeBinding,
                                        recyclerView);
                            }
                        }
                    }
                }
            }
        }
        // Reached only when some lookup returned null. The ID is turned into a name through the
        // root's Resources.
        throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
    }

    public ConstraintLayout getRoot() {
        return root;
    }
}
