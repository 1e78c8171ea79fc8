/*
 * Wraps a container that holds an EventEditText and exposes only that edit field.
 */
package app.livechat.binding;

import android.view.View;

import com.netease.android.cloudgame.commonui.view.EventEditText;
import com.netease.android.cloudgame.commonui.view.RoundCornerLinearLayout;
import com.netease.android.cloudgame.plugin.livechat.LiveChatIds;

/** ViewBinding for a RoundCornerLinearLayout container holding an EventEditText. */
public final class EventEditTextBinding {

    public final EventEditText edit;

    /**
     * root is not stored. Even so, the cast in bind throws a ClassCastException if the container
     * is not a RoundCornerLinearLayout.
     */
    private EventEditTextBinding(RoundCornerLinearLayout root, EventEditText editText) {
        this.edit = editText;
    }

    public static EventEditTextBinding bind(View root) {
        int id = LiveChatIds.event_edit_text;
        EventEditText editText = androidx.viewbinding.ViewBindings.findChildViewById(root, id);
        // Throws before the cast, so a missing field is reported even when the root type is also
        // wrong.
        if (editText == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }
        return new EventEditTextBinding((RoundCornerLinearLayout) root, editText);
    }
}
