/*
 * Binds a header layout rooted at a ConstraintLayout, with a title, a horizontally scrolling tab
 * strip and two side labels. inflate creates the root detached, optionally adds it to parent, and
 * always binds against the new root. bind resolves five views in order and throws an exception
 * naming the first missing one.
 */
package app.binding5;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.ids.LayoutIds;
import app.ids.ViewIds;

import com.netease.android.cloudgame.commonui.view.CustomHorizontalScrollView;

public final class HorizontalScrollBinding {
    private final ConstraintLayout root;

    /**
     * Found under ViewIds.headerTitle.
     */
    public final TextView titleText;

    /**
     * Found under ViewIds.scrollContent.
     */
    public final LinearLayout tabContainer;

    public final CustomHorizontalScrollView scrollView;

    public final TextView leftText;

    /**
     * Found under ViewIds.endText.
     */
    public final TextView rightText;

    private HorizontalScrollBinding(ConstraintLayout root, TextView titleText,
            LinearLayout tabContainer, CustomHorizontalScrollView scrollView, TextView leftText,
            TextView rightText) {
        this.root = root;
        this.titleText = titleText;
        this.tabContainer = tabContainer;
        this.scrollView = scrollView;
        this.leftText = leftText;
        this.rightText = rightText;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static HorizontalScrollBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false keeps the inflater from attaching the root, so parent only supplies layout
        // parameters. parent must be non-null when attachToParent is true, because addView is
        // called on it.
        View root = inflater.inflate(LayoutIds.horizontalScroll, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static HorizontalScrollBinding bind(@NonNull View rootView) {
        // The order is headerTitle, scrollContent, scrollView, leftText, endText. If scrollView is
        // missing, for example, id still equals ViewIds.scrollView and the last two lookups are
        // skipped.
        int id;
        id = ViewIds.headerTitle;
        TextView titleText = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
        if (titleText != null) {
            id = ViewIds.scrollContent;
            LinearLayout tabContainer = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (tabContainer != null) {
                id = ViewIds.scrollView;
                CustomHorizontalScrollView scrollView = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
                if (scrollView != null) {
                    id = ViewIds.leftText;
                    TextView leftText = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
                    if (leftText != null) {
                        id = ViewIds.endText;
                        TextView rightText = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
                        if (rightText != null) {
                            // The root cast is checked last, so a root that is not a
                            // ConstraintLayout passes all lookups and then fails with
                            // ClassCastException.
                            return new HorizontalScrollBinding((ConstraintLayout) rootView, titleText, tabContainer, scrollView, leftText, rightText);
                        }
                    }
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
