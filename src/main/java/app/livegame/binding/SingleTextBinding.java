/*
 * Wraps a layout whose root is itself a TextView, so bind does no child lookups. getRoot and
 * textView are the same object, and inflate funnels into bind the same way the other bindings here
 * do.
 */
package app.livegame.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.android.cloudgame.plugin.livegame.LiveGameLayouts;

import java.util.Objects;

public final class SingleTextBinding {
    private final TextView rootText;

    public final TextView textView;

    private SingleTextBinding(TextView root, TextView textView) {
        this.rootText = root;
        this.textView = textView;
    }

    public TextView getRoot() {
        return rootText;
    }

    public static SingleTextBinding bind(View view) {
        // A null view throws NullPointerException with the message "rootView" before the cast. A
        // view that is not a TextView throws ClassCastException on the next line.
        Objects.requireNonNull(view, "rootView");

        TextView textView = (TextView) view;

        return new SingleTextBinding(textView, textView);
    }

    public static SingleTextBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The parent supplies layout params only, and addView attaches on request, which needs a
        // non-null parent.
        View view = inflater.inflate(LiveGameLayouts.singleText, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }
}
