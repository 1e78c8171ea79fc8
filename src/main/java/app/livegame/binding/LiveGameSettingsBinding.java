/*
 * Binds a settings screen under a ScrollView root, exposing a title, a content LinearLayout, a
 * save button, a RadioGroup, a RecyclerView of options and a CountPromptEditText. Both inflate
 * overloads build the view from LiveGameLayouts.liveGameSettings and pass it to bind. bind
 * resolves the six children in order and throws naming the first missing resource. getRoot returns
 * the ScrollView.
 */
package app.livegame.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.netease.android.cloudgame.commonui.view.CountPromptEditText;
import com.netease.android.cloudgame.plugin.livegame.LiveGameLayouts;
import com.netease.android.cloudgame.plugin.livegame.LiveGameResIds;

public final class LiveGameSettingsBinding {
    private final ScrollView root;
    public final TextView titleText;
    public final LinearLayout contentLayout;
    public final Button saveButton;
    public final RadioGroup optionGroup;
    public final RecyclerView optionList;
    public final CountPromptEditText inputEdit;

    private LiveGameSettingsBinding(ScrollView root,
                                    TextView titleText,
                                    LinearLayout contentLayout,
                                    Button saveButton,
                                    RadioGroup optionGroup,
                                    RecyclerView optionList,
                                    CountPromptEditText inputEdit) {
        this.root = root;
        this.titleText = titleText;
        this.contentLayout = contentLayout;
        this.saveButton = saveButton;
        this.optionGroup = optionGroup;
        this.optionList = optionList;
        this.inputEdit = inputEdit;
    }

    /**
     * Order is title, content layout, save button, option group, option list, input. Each step
     * sets id before searching, so if the RadioGroup is missing, id is optionGroup and the later
     * two lookups never run.
     */
    public static LiveGameSettingsBinding bind(View root) {
        int id = LiveGameResIds.settingsTitle;
        TextView titleText = ViewBindings.findChildViewById(root, id);
        if (titleText != null) {
            id = LiveGameResIds.contentLayout;
            LinearLayout contentLayout = ViewBindings.findChildViewById(root, id);
            if (contentLayout != null) {
                id = LiveGameResIds.saveButton;
                Button saveButton = ViewBindings.findChildViewById(root, id);
                if (saveButton != null) {
                    id = LiveGameResIds.optionGroup;
                    RadioGroup optionGroup = ViewBindings.findChildViewById(root, id);
                    if (optionGroup != null) {
                        id = LiveGameResIds.itemList;
                        // The option list is read from the shared itemList id, the same one the
                        // footer binding uses for its RecyclerView. Because the search is confined
                        // to this root's children, the two layouts do not interfere.
                        RecyclerView optionList = ViewBindings.findChildViewById(root, id);
                        if (optionList != null) {
                            id = LiveGameResIds.inputEdit;
                            CountPromptEditText inputEdit = ViewBindings.findChildViewById(root, id);
                            if (inputEdit != null) {
                                // The ScrollView cast happens only after all six children are
                                // confirmed. A root of another type fails here with
                                // ClassCastException.
                                return new LiveGameSettingsBinding((ScrollView) root,
                                        titleText,
                                        contentLayout,
                                        saveButton,
                                        optionGroup,
                                        optionList,
                                        inputEdit);
                            }
                        }
                    }
                }
            }
        }
        // The message comes from getResourceName on the id of the failed lookup.
        throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
    }

    /**
     * Uses a null parent and false, so the view is inflated without parent layout params and is
     * not attached.
     */
    public static LiveGameSettingsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflating with false and then calling addView means bind always receives the ScrollView root
     * and not the parent.
     */
    public static LiveGameSettingsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LiveGameLayouts.liveGameSettings, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Returns the ScrollView that bind cast and stored.
     */
    public ScrollView getRoot() {
        return root;
    }
}
