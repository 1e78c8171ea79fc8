/*
 * Binds a list screen whose ConstraintLayout root holds a refresh layout, background image, icon,
 * content group, text input and its container, title, subtitle, list, nested panel and action
 * button. inflate builds the layout detached, adds it to the parent when asked, and calls bind.
 * bind looks up eleven children in a fixed order and throws NullPointerException naming the first
 * id not found.
 */
package app.sheetmusic.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import app.common.MultiPanelBinding;
import com.netease.android.cloudgame.commonui.view.RefreshLoadLayout;
import com.netease.android.cloudgame.commonui.view.RoundCornerButton;
import com.netease.android.cloudgame.commonui.view.RoundCornerImageView;
import sheetmusic.LayoutIds;
import sheetmusic.ResourceIds;

public final class RefreshListBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final RefreshLoadLayout refreshLayout;

    @NonNull
    public final RoundCornerImageView backgroundImage;

    @NonNull
    public final Group contentGroup;

    @NonNull
    public final ImageView iconView;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final MultiPanelBinding panel;

    @NonNull
    public final EditText inputText;

    @NonNull
    public final TextView subtitleText;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final RoundCornerButton actionButton;

    /**
     * bind requires inputLayout, but it is not stored; only the root and the ten other children
     * are kept.
     */
    private RefreshListBinding(@NonNull ConstraintLayout rootView,
            @NonNull RefreshLoadLayout refreshLayout,
            @NonNull RoundCornerImageView backgroundImage, @NonNull ImageView iconView,
            @NonNull Group contentGroup, @NonNull EditText inputText,
            @NonNull ConstraintLayout inputLayout, @NonNull TextView titleText,
            @NonNull TextView subtitleText, @NonNull RecyclerView recyclerView,
            @NonNull MultiPanelBinding panel, @NonNull RoundCornerButton actionButton) {
        this.rootView = rootView;
        this.refreshLayout = refreshLayout;
        this.backgroundImage = backgroundImage;
        this.contentGroup = contentGroup;
        this.iconView = iconView;
        this.recyclerView = recyclerView;
        this.panel = panel;
        this.inputText = inputText;
        this.subtitleText = subtitleText;
        this.titleText = titleText;
        this.actionButton = actionButton;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static RefreshListBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating detached and then calling addView keeps the new layout as the binding root,
        // not the parent. A true attachToParent with a null parent throws NullPointerException.
        View root = inflater.inflate(LayoutIds.refreshList, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RefreshListBinding bind(@NonNull View rootView) {
        // id always holds the id being looked up, so after any break it names the view that was
        // absent.
        int id;
        missingId: {
            // refreshLayout and panel use the same ResourceIds entries as RecyclerPageBinding, so
            // renaming either id affects both bindings.
            id = ResourceIds.refreshLayout;
            RefreshLoadLayout refreshLayout = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (refreshLayout == null) {
                break missingId;
            }

            id = ResourceIds.listBackgroundImage;
            RoundCornerImageView backgroundImage = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (backgroundImage == null) {
                break missingId;
            }

            id = ResourceIds.iconView;
            ImageView iconView = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (iconView == null) {
                break missingId;
            }

            id = ResourceIds.contentGroup;
            Group contentGroup = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (contentGroup == null) {
                break missingId;
            }

            id = ResourceIds.inputText;
            EditText inputText = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (inputText == null) {
                break missingId;
            }

            // The input container is looked up only to require that it exists.
            id = ResourceIds.inputLayout;
            ConstraintLayout inputLayout = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (inputLayout == null) {
                break missingId;
            }

            id = ResourceIds.listTitleText;
            TextView titleText = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = ResourceIds.subtitleText;
            TextView subtitleText = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }

            id = ResourceIds.listRecyclerView;
            RecyclerView recyclerView = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            id = ResourceIds.panel;
            View panel = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (panel == null) {
                break missingId;
            }
            // The panel binding is built before the action button is checked. A missing action
            // button is therefore reported only after MultiPanelBinding.bind has already run.
            MultiPanelBinding binding_panel = MultiPanelBinding.bind(panel);

            id = ResourceIds.listActionButton;
            RoundCornerButton actionButton = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (actionButton == null) {
                break missingId;
            }

            // The cast requires a ConstraintLayout root. Any other root type throws
            // ClassCastException even when every child was found.
            return new RefreshListBinding((ConstraintLayout) rootView, refreshLayout,
                    backgroundImage, iconView, contentGroup, inputText, inputLayout, titleText,
                    subtitleText, recyclerView, binding_panel, actionButton);
        }
        // getResourceName gives the package:type/entry form of the missing id. It throws
        // Resources.NotFoundException if the id is unknown.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
