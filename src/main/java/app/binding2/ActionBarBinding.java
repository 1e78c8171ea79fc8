/*
 * Gives typed access to the views of the action bar layout. inflate and inflateWithParent inflate
 * the layout and hand its root to bind. bind finds four required children by ID in a fixed order
 * and throws on the first one it cannot find. Only after all four are found does it build the
 * binding, with the root cast to LinearLayout. The fields are final, so a binding always points at
 * the views found when bind ran.
 */
package app.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.res.idsB.LayoutIds;
import app.res.idsB.ResIdBulk;

public final class ActionBarBinding {
    public final Button button;
    public final LinearLayout content;
    public final View divider;
    public final TextView title;

    private final LinearLayout rootView;

    private ActionBarBinding(LinearLayout rootView, Button button, LinearLayout content, View divider, TextView title) {
        this.rootView = rootView;
        this.button = button;
        this.content = content;
        this.divider = divider;
        this.title = title;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * The lookups run in the order button, content, divider, title. The chain stops at the first
     * null, so a layout missing both divider and title reports divider. findChildViewById searches
     * only below the root's children, so a root that is not a ViewGroup fails on the very first
     * lookup.
     */
    public static ActionBarBinding bind(View rootView) {
        int id;
        Button button = androidx.viewbinding.ViewBindings.findChildViewById(rootView, ResIdBulk.button);
        if (button == null) {
            id = ResIdBulk.button;
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: " + resourceName);
        } else {
            LinearLayout content = androidx.viewbinding.ViewBindings.findChildViewById(rootView, ResIdBulk.content);
            if (content == null) {
                id = ResIdBulk.content;
                String resourceName = rootView.getResources().getResourceName(id);
                throw new NullPointerException("Missing required view with ID: " + resourceName);
            } else {
                View divider = androidx.viewbinding.ViewBindings.findChildViewById(rootView, ResIdBulk.divider);
                if (divider == null) {
                    id = ResIdBulk.divider;
                    String resourceName = rootView.getResources().getResourceName(id);
                    throw new NullPointerException("Missing required view with ID: " + resourceName);
                } else {
                    TextView title = androidx.viewbinding.ViewBindings.findChildViewById(rootView, ResIdBulk.title);
                    if (title == null) {
                        id = ResIdBulk.title;
                        String resourceName = rootView.getResources().getResourceName(id);
                        throw new NullPointerException("Missing required view with ID: " + resourceName);
                    } else {
                        // The cast comes after all four lookups, so a root that is not a
                        // LinearLayout passes every lookup and then throws ClassCastException
                        // here.
                        return new ActionBarBinding((LinearLayout) rootView, button, content, divider, title);
                    }
                }
            }
        }
    }

    public static ActionBarBinding inflate(LayoutInflater inflater) {
        return inflateWithParent(inflater, null, false);
    }

    public static ActionBarBinding inflateWithParent(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing parent with attachToRoot false lets the inflater build layout params from parent
        // without adding the view. Attaching is done by hand just below, so parent must be
        // non-null whenever attachToParent is true, or addView throws NullPointerException.
        View view = inflater.inflate(LayoutIds.actionBar, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }
}
