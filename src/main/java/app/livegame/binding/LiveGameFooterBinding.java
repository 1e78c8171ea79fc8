/*
 * Binds a footer layout with a confirm button, an item list and left and right text views under a
 * ConstraintLayout root, which getRoot returns. Both inflate overloads build the view from
 * LiveGameLayouts.liveGameFooter and pass it to bind. bind resolves each child through a shared
 * LiveGameResIds entry and throws naming the first resource it cannot find.
 */
package app.livegame.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.netease.android.cloudgame.plugin.livegame.LiveGameLayouts;
import com.netease.android.cloudgame.plugin.livegame.LiveGameResIds;

public final class LiveGameFooterBinding {
    private final ConstraintLayout root;
    public final Button confirmButton;
    public final RecyclerView itemList;
    public final TextView leftText;
    public final TextView rightText;

    private LiveGameFooterBinding(ConstraintLayout root,
                                  Button confirmButton,
                                  RecyclerView itemList,
                                  TextView leftText,
                                  TextView rightText) {
        this.root = root;
        this.confirmButton = confirmButton;
        this.itemList = itemList;
        this.leftText = leftText;
        this.rightText = rightText;
    }

    public static LiveGameFooterBinding bind(View root) {
        // The confirm button is read from the same actionButton id the button binding uses, and
        // the two texts reuse labelText and valueText. The search covers only the children of this
        // root, so a shared id does not mix up views from different layouts.
        int id = LiveGameResIds.actionButton;
        Button confirmButton = ViewBindings.findChildViewById(root, id);
        if (confirmButton != null) {
            id = LiveGameResIds.itemList;
            RecyclerView itemList = ViewBindings.findChildViewById(root, id);
            if (itemList != null) {
                id = LiveGameResIds.labelText;
                TextView leftText = ViewBindings.findChildViewById(root, id);
                if (leftText != null) {
                    id = LiveGameResIds.valueText;
                    TextView rightText = ViewBindings.findChildViewById(root, id);
                    if (rightText != null) {
                        // The ConstraintLayout cast runs last, after every child is confirmed
                        // present.
                        return new LiveGameFooterBinding((ConstraintLayout) root,
                                confirmButton,
                                itemList,
                                leftText,
                                rightText);
                    }
                }
            }
        }
        // id holds whichever lookup failed, for example itemList when the button exists but the
        // list does not.
        throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
    }

    /**
     * Calls the three-argument overload with a null parent and false, so the view gets no layout
     * params from a parent and is never attached.
     */
    public static LiveGameFooterBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflating with false and then calling addView keeps the return value as the inflated root
     * instead of the parent, which is what bind needs.
     */
    public static LiveGameFooterBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LiveGameLayouts.liveGameFooter, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Returns the layout that bind cast and stored.
     */
    public ConstraintLayout getRoot() {
        return root;
    }
}
