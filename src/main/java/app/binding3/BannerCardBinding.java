/*
 * Inflates or binds the banner_card layout and keeps its content container, three image views and
 * title. bind looks them up in a fixed order: content layout, banner, avatar, cover, title. It
 * stops at the first missing one with a NullPointerException that names its resource. The root
 * must be a ConstraintLayout, but that cast is the last step, so a missing child is reported
 * before a wrong root type.
 */
package app.binding3;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;
import com.netease.android.cloudpc.R;

/** View binding for banner_card: a room card with its banner, corner badge, game icon and name. */
public final class BannerCardBinding {
    @NonNull private final ConstraintLayout rootView;
    @NonNull public final ConstraintLayout contentLayout;
    @NonNull public final ImageView bannerImage;
    @NonNull public final ImageView avatarImage;
    @NonNull public final ImageView coverImage;
    @NonNull public final TextView titleText;

    private BannerCardBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout contentLayout,
            @NonNull ImageView bannerImage, @NonNull ImageView avatarImage, @NonNull ImageView coverImage,
            @NonNull TextView titleText) {
        this.rootView = rootView;
        this.contentLayout = contentLayout;
        this.bannerImage = bannerImage;
        this.avatarImage = avatarImage;
        this.coverImage = coverImage;
        this.titleText = titleText;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static BannerCardBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The root is always inflated unattached and added by hand when attachToParent is true, so
        // parent must then be non-null. When the flag is false, parent, if given, only lends
        // layout params.
        View root = inflater.inflate(R.layout.banner_card, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static BannerCardBinding bind(@NonNull View rootView) {
        int id;
        // In this labeled block, a failed lookup breaks out while id still holds that view's id.
        // The code after the block turns that id into a resource name for the message.
        missingId: {
            id = R.id.contentLayout;
            ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
            if (contentLayout == null) {
                break missingId;
            }
            id = R.id.bannerImage;
            ImageView bannerImage = ViewBindings.findChildViewById(rootView, id);
            if (bannerImage == null) {
                break missingId;
            }
            id = R.id.avatarImage;
            ImageView avatarImage = ViewBindings.findChildViewById(rootView, id);
            if (avatarImage == null) {
                break missingId;
            }
            id = R.id.coverImage;
            ImageView coverImage = ViewBindings.findChildViewById(rootView, id);
            if (coverImage == null) {
                break missingId;
            }
            id = R.id.titleText;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }
            return new BannerCardBinding((ConstraintLayout) rootView, contentLayout, bannerImage, avatarImage,
                    coverImage, titleText);
        }
        // getResourceName turns the id into the package:type/entry form used in the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
