/*
 * Binds the loader fragment layout to typed fields. inflate creates the layout and hands its root
 * to bind, which looks up ten children by id in a fixed order. Every lookup must succeed and the
 * root must be a ConstraintLayout, or bind throws naming the first missing id. Eight of the views
 * become public fields, while two frames are only checked for presence.
 */
package app.status;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.android.cloudgame.commonui.view.LoaderLayout;

import statusres.R_id;
import statusres.R_layout;

import androidx.viewbinding.ViewBindings;

public final class LoaderFragmentBinding {
    public final ImageView iconImage;
    public final Button cancelButton;
    public final CheckBox selectCheckBox;
    public final FrameLayout contentFrame;
    public final LoaderLayout loaderView;
    public final Button retryButton;
    public final RecyclerView recyclerView;
    public final TextView emptyText;

    /**
     * Stores eight views; the root and the two extra frames are passed in but dropped, so bind
     * enforces their presence without their being reachable afterwards.
     */
    private LoaderFragmentBinding(ConstraintLayout rootView, ImageView iconImage, Button cancelButton,
            CheckBox selectCheckBox, FrameLayout contentFrame, LoaderLayout loaderView,
            Button retryButton, RecyclerView recyclerView, FrameLayout unusedFrame1, FrameLayout unusedFrame2,
            TextView emptyText) {
        this.iconImage = iconImage;
        this.cancelButton = cancelButton;
        this.selectCheckBox = selectCheckBox;
        this.contentFrame = contentFrame;
        this.loaderView = loaderView;
        this.retryButton = retryButton;
        this.recyclerView = recyclerView;
        this.emptyText = emptyText;
    }

    public static LoaderFragmentBinding bind(View view) {
        // Each step overwrites id before searching, so on failure id still names the view that was
        // not found; e.g. if retryButton is absent the nested checks stop there and the message
        // reports retry_button, even when later views are also missing.
        int id = R_id.icon_image;
        ImageView iconImage = ViewBindings.findChildViewById(view, id);
        if (iconImage != null) {
            id = R_id.cancel_button;
            Button cancelButton = ViewBindings.findChildViewById(view, id);
            if (cancelButton != null) {
                id = R_id.select_check_box;
                CheckBox selectCheckBox = ViewBindings.findChildViewById(view, id);
                if (selectCheckBox != null) {
                    id = R_id.content_frame;
                    FrameLayout contentFrame = ViewBindings.findChildViewById(view, id);
                    if (contentFrame != null) {
                        id = R_id.loader_view;
                        LoaderLayout loaderView = ViewBindings.findChildViewById(view, id);
                        if (loaderView != null) {
                            id = R_id.retry_button;
                            Button retryButton = ViewBindings.findChildViewById(view, id);
                            if (retryButton != null) {
                                id = R_id.recycler_view;
                                RecyclerView recyclerView = ViewBindings.findChildViewById(view, id);
                                if (recyclerView != null) {
                                    id = R_id.unused_frame_1;
                                    FrameLayout unusedFrame1 = ViewBindings.findChildViewById(view, id);
                                    if (unusedFrame1 != null) {
                                        id = R_id.unused_frame_2;
                                        FrameLayout unusedFrame2 = ViewBindings.findChildViewById(view, id);
                                        if (unusedFrame2 != null) {
                                            id = R_id.empty_text;
                                            TextView emptyText = ViewBindings.findChildViewById(view, id);
                                            if (emptyText != null) {
                                                // Reached only when all ten lookups returned
                                                // non-null views.
                                                return new LoaderFragmentBinding((ConstraintLayout) view, iconImage,
                                                        cancelButton, selectCheckBox, contentFrame, loaderView,
                                                        retryButton, recyclerView, unusedFrame1, unusedFrame2,
                                                        emptyText);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Shared failure path for every nested branch; getResourceName yields the full resource
        // name of the missing id for the exception text.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Inflates loader_fragment and binds it; parent must be non-null when attachToRoot is true
     * because it is then used directly.
     */
    public static LoaderFragmentBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToRoot) {
        // Passing parent with attachToRoot false lets the inflater build layout params from parent
        // without adding the view yet, so the add below happens only when asked and only once.
        View rootView = inflater.inflate(R_layout.loader_fragment, parent, false);
        if (attachToRoot) {
            parent.addView(rootView);
        }
        // Binding runs after the optional add, so when attachToRoot is true a missing child throws
        // with the view already inside parent.
        return bind(rootView);
    }
}
