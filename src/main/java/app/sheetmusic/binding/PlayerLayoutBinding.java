/*
 * Binds the player layout, which is inflated straight into a caller-supplied parent, so that
 * parent becomes the lookup root. bind looks up thirteen required children by resource id in a
 * fixed order. It throws NullPointerException naming the first id it cannot find. Twelve of those
 * views are exposed as public final fields; the root and the line view are checked but not kept.
 */
package app.sheetmusic.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;

import com.google.android.material.tabs.TabLayout;
import com.netease.android.cloudgame.commonui.view.CustomViewPager;
import com.netease.android.cloudgame.commonui.view.RoundCornerButton;
import com.netease.android.cloudgame.commonui.view.RoundCornerImageView;
import com.netease.android.cloudgame.plugin.sheetmusic.widget.ScrollListenerConstraintLayout;

import sheetmusic.LayoutIds;
import sheetmusic.ResourceIds;

public final class PlayerLayoutBinding {
    @NonNull
    public final RoundCornerImageView backgroundImage;

    @NonNull
    public final RoundCornerImageView blurImage;

    @NonNull
    public final ScrollListenerConstraintLayout scrollLayout;

    @NonNull
    public final CustomViewPager pager;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final RoundCornerButton actionButton;

    @NonNull
    public final TabLayout tabLayout;

    @NonNull
    public final Guideline guideline;

    @NonNull
    public final FrameLayout contentFrame;

    @NonNull
    public final View divider;

    @NonNull
    public final RoundCornerImageView cornerImage;

    @NonNull
    public final Group group;

    /**
     * rootView and line are accepted but not stored, so the binding has no getRoot and no line
     * field.
     */
    private PlayerLayoutBinding(@NonNull View rootView,
            @NonNull RoundCornerImageView backgroundImage, @NonNull RoundCornerImageView blurImage,
            @NonNull ScrollListenerConstraintLayout scrollLayout, @NonNull CustomViewPager pager,
            @NonNull TextView titleText, @NonNull RoundCornerButton actionButton,
            @NonNull TabLayout tabLayout, @NonNull Guideline guideline, @NonNull View line,
            @NonNull FrameLayout contentFrame, @NonNull View divider,
            @NonNull RoundCornerImageView cornerImage, @NonNull Group group) {
        this.backgroundImage = backgroundImage;
        this.blurImage = blurImage;
        this.scrollLayout = scrollLayout;
        this.pager = pager;
        this.titleText = titleText;
        this.actionButton = actionButton;
        this.tabLayout = tabLayout;
        this.guideline = guideline;
        this.contentFrame = contentFrame;
        this.divider = divider;
        this.cornerImage = cornerImage;
        this.group = group;
    }

    @NonNull
    public static PlayerLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @NonNull ViewGroup parent) {
        // The two-argument inflate attaches the inflated views to parent, so a null parent is
        // rejected before inflating.
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        // bind then searches the parent itself, so its existing children take part in the lookups
        // as well.
        inflater.inflate(LayoutIds.playerLayout, parent);
        return bind(parent);
    }

    @NonNull
    public static PlayerLayoutBinding bind(@NonNull View rootView) {
        // id always holds the id currently being looked up, so after a break it names the missing
        // view in the error.
        int id;
        // Each failed lookup breaks out of this labeled block to the shared error path below. The
        // block cannot complete normally because it ends in a return.
        missingId: {
            id = ResourceIds.playerBackgroundImage;
            // findChildViewById searches the root's descendants for the id and returns null when
            // none matches.
            RoundCornerImageView backgroundImage = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (backgroundImage == null) {
                break missingId;
            }

            id = ResourceIds.blurImage;
            RoundCornerImageView blurImage = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (blurImage == null) {
                break missingId;
            }

            id = ResourceIds.scrollLayout;
            ScrollListenerConstraintLayout scrollLayout =
                    androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (scrollLayout == null) {
                break missingId;
            }

            id = ResourceIds.playerPager;
            CustomViewPager pager = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (pager == null) {
                break missingId;
            }

            id = ResourceIds.playerTitleText;
            TextView titleText = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = ResourceIds.playerActionButton;
            RoundCornerButton actionButton = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (actionButton == null) {
                break missingId;
            }

            id = ResourceIds.playerTabLayout;
            TabLayout tabLayout = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (tabLayout == null) {
                break missingId;
            }

            id = ResourceIds.guideline;
            Guideline guideline = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (guideline == null) {
                break missingId;
            }

            id = ResourceIds.line;
            // The line view must be present even though the binding drops it.
            View line = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (line == null) {
                break missingId;
            }

            id = ResourceIds.contentFrame;
            FrameLayout contentFrame = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (contentFrame == null) {
                break missingId;
            }

            id = ResourceIds.divider;
            View divider = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (divider == null) {
                break missingId;
            }

            id = ResourceIds.cornerImage;
            RoundCornerImageView cornerImage = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (cornerImage == null) {
                break missingId;
            }

            id = ResourceIds.group;
            Group group = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (group == null) {
                break missingId;
            }

            return new PlayerLayoutBinding(rootView, backgroundImage, blurImage, scrollLayout, pager,
                    titleText, actionButton, tabLayout, guideline, line, contentFrame, divider,
                    cornerImage, group);
        }
        // getResourceName turns the numeric id into its package:type/entry name. It throws
        // Resources.NotFoundException if the id is unknown.
        String missingId = rootView.getResources().getResourceName(id);
        // Throwing here, rather than returning null, makes any layout and binding mismatch fail at
        // bind time.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
