/*
 * Binds a form-style layout whose root is a RoundCornerFrameLayout, requiring nineteen child views
 * and exposing ten of them through public fields. bind walks the IDs in a fixed order and throws
 * on the first one absent. Only after every lookup succeeds does it cast the root and construct
 * the holder. The title, header, subtitle, hint, scroll, label, progress, note and footer must be
 * present for binding to succeed, but callers reach them only by looking them up again under
 * getRoot(). The class has no inflate method, so the caller inflates the layout and passes its
 * root.
 */
package app.ui.binding3;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.netease.android.cloudgame.commonui.view.RoundCornerConstraintLayout;
import com.netease.android.cloudgame.commonui.view.RoundCornerFrameLayout;

import app.wardrobe2.WardrobeResIds;

/**
 * View binding for a form layout rooted in a RoundCornerFrameLayout.
 */
public final class DialogFormBinding {
    /**
     * Same view that bind received, typed by the cast in bind.
     */
    private final RoundCornerFrameLayout rootView;

    @NonNull
    public final Button button;

    @NonNull
    public final ImageView icon;

    @NonNull
    public final ImageView badge;

    @NonNull
    public final EditText input;

    @NonNull
    public final LinearLayout actions;

    @NonNull
    public final ImageView image;

    @NonNull
    public final ConstraintLayout content;

    @NonNull
    public final Button cancelButton;

    @NonNull
    public final FrameLayout container;

    @NonNull
    public final TextView message;

    /**
     * The parameter order matches the lookup order in bind. Adding or removing a view means
     * changing both this list and the constructor call in bind at the same position, or arguments
     * of the same type, such as the many TextViews, can silently shift.
     */
    private DialogFormBinding(RoundCornerFrameLayout rootView, Button button, ImageView icon,
            TextView title, RoundCornerConstraintLayout header, TextView subtitle, ImageView badge,
            EditText input, TextView hint, LinearLayout actions, HorizontalScrollView scroll,
            TextView label, ImageView image, ProgressBar progress, TextView note,
            ConstraintLayout content, Button cancelButton, FrameLayout container, TextView footer,
            TextView message) {
        this.rootView = rootView;
        this.button = button;
        this.icon = icon;
        this.badge = badge;
        this.input = input;
        this.actions = actions;
        this.image = image;
        this.content = content;
        this.cancelButton = cancelButton;
        this.container = container;
        this.message = message;
    }

    public RoundCornerFrameLayout getRoot() {
        return rootView;
    }

    /**
     * Each lookup searches the root's descendants, never the root itself. The first missing ID
     * throws NullPointerException carrying the resource name from getResourceName. For example, a
     * layout lacking both formHint and formFooter reports formHint, because the hint is checked
     * first; later views are not looked up once one check fails.
     */
    public static DialogFormBinding bind(View root) {
        Button button = ViewBindings.findChildViewById(root, WardrobeResIds.formButton);
        if (button == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + root.getResources().getResourceName(WardrobeResIds.formButton));
        }
        ImageView icon = ViewBindings.findChildViewById(root, WardrobeResIds.formIcon);
        if (icon == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + root.getResources().getResourceName(WardrobeResIds.formIcon));
        }
        // The title must exist even though no field exposes it, so removing it from the layout
        // breaks binding of the whole form.
        TextView title = ViewBindings.findChildViewById(root, WardrobeResIds.formTitle);
        if (title == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + root.getResources().getResourceName(WardrobeResIds.formTitle));
        }
        // findChildViewById is generic, so the RoundCornerConstraintLayout type is enforced at
        // this assignment. A view of another class under formHeader throws ClassCastException here
        // rather than reaching the null check.
        RoundCornerConstraintLayout header =
                ViewBindings.findChildViewById(root, WardrobeResIds.formHeader);
        if (header == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + root.getResources().getResourceName(WardrobeResIds.formHeader));
        }
        TextView subtitle = ViewBindings.findChildViewById(root, WardrobeResIds.formSubtitle);
        if (subtitle == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + root.getResources().getResourceName(WardrobeResIds.formSubtitle));
        }
        ImageView badge = ViewBindings.findChildViewById(root, WardrobeResIds.formBadge);
        if (badge == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + root.getResources().getResourceName(WardrobeResIds.formBadge));
        }
        // The input must be an EditText or a subclass of it; a plain TextView carrying formInput
        // fails the cast at this assignment.
        EditText input = ViewBindings.findChildViewById(root, WardrobeResIds.formInput);
        if (input == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + root.getResources().getResourceName(WardrobeResIds.formInput));
        }
        TextView hint = ViewBindings.findChildViewById(root, WardrobeResIds.formHint);
        if (hint == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + root.getResources().getResourceName(WardrobeResIds.formHint));
        }
        LinearLayout actions = ViewBindings.findChildViewById(root, WardrobeResIds.formActions);
        if (actions == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + root.getResources().getResourceName(WardrobeResIds.formActions));
        }
        // The horizontal scroll view is mandatory in the same way as the title and header, even
        // though it is not kept in a field.
        HorizontalScrollView scroll =
                ViewBindings.findChildViewById(root, WardrobeResIds.formScroll);
        if (scroll == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + root.getResources().getResourceName(WardrobeResIds.formScroll));
        }
        TextView label = ViewBindings.findChildViewById(root, WardrobeResIds.formLabel);
        if (label == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + root.getResources().getResourceName(WardrobeResIds.formLabel));
        }
        ImageView image = ViewBindings.findChildViewById(root, WardrobeResIds.formImage);
        if (image == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + root.getResources().getResourceName(WardrobeResIds.formImage));
        }
        // The progress bar, note and footer follow the same pattern: each is mandatory, so no
        // layout variant that drops any of them can use this binding.
        ProgressBar progress = ViewBindings.findChildViewById(root, WardrobeResIds.formProgress);
        if (progress == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + root.getResources().getResourceName(WardrobeResIds.formProgress));
        }
        TextView note = ViewBindings.findChildViewById(root, WardrobeResIds.formNote);
        if (note == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + root.getResources().getResourceName(WardrobeResIds.formNote));
        }
        ConstraintLayout content = ViewBindings.findChildViewById(root, WardrobeResIds.formContent);
        if (content == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + root.getResources().getResourceName(WardrobeResIds.formContent));
        }
        Button cancelButton = ViewBindings.findChildViewById(root, WardrobeResIds.formCancelButton);
        if (cancelButton == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + root.getResources().getResourceName(WardrobeResIds.formCancelButton));
        }
        // The container is a FrameLayout exposed publicly. It is distinct from the root, which is
        // obtained by casting the passed view rather than by lookup.
        FrameLayout container = ViewBindings.findChildViewById(root, WardrobeResIds.formContainer);
        if (container == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + root.getResources().getResourceName(WardrobeResIds.formContainer));
        }
        TextView footer = ViewBindings.findChildViewById(root, WardrobeResIds.formFooter);
        if (footer == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + root.getResources().getResourceName(WardrobeResIds.formFooter));
        }
        // The message is the last required view, so its absence is reported only when every
        // earlier ID resolved.
        TextView message = ViewBindings.findChildViewById(root, WardrobeResIds.formMessage);
        if (message == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + root.getResources().getResourceName(WardrobeResIds.formMessage));
        }
        // The cast needs root to be a RoundCornerFrameLayout. Because it runs after all nineteen
        // lookups, a wrong root type shows up as ClassCastException only on an otherwise complete
        // layout.
        return new DialogFormBinding((RoundCornerFrameLayout) root, button, icon, title,
                header, subtitle, badge, input, hint, actions, scroll, label, image, progress, note,
                content, cancelButton, container, footer, message);
    }
}
