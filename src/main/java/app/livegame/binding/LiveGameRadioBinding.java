/*
 * Wraps a layout whose root is a single RadioButton. bind only checks and casts the view, while
 * inflate builds it from LiveGameLayouts.liveGameRadio first. There are no child lookups.
 */
package app.livegame.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.netease.android.cloudgame.plugin.livegame.LiveGameLayouts;

import java.util.Objects;

public final class LiveGameRadioBinding {
    private final RadioButton root;

    private LiveGameRadioBinding(RadioButton root) {
        this.root = root;
    }

    /**
     * requireNonNull gives a null root a NullPointerException with the message rootView. A
     * non-null view that is not a RadioButton fails the cast instead.
     */
    public static LiveGameRadioBinding bind(View root) {
        return new LiveGameRadioBinding((RadioButton) Objects.requireNonNull(root, "rootView"));
    }

    /**
     * Inflates without attaching and then adds the view by hand, so bind receives the RadioButton
     * itself rather than the parent.
     */
    public static LiveGameRadioBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LiveGameLayouts.liveGameRadio, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public RadioButton getRoot() {
        return root;
    }
}
