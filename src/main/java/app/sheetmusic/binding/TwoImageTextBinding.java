/*
 * Binds a layout with one text view and three rounded images, inflated directly into a required
 * parent that then serves as the lookup root. bind finds the text view first and then the three
 * images, throwing NullPointerException naming the first missing id. The root view is not kept, so
 * there is no getRoot.
 */
package app.sheetmusic.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.netease.android.cloudgame.commonui.view.RoundCornerImageView;

import sheetmusic.LayoutIds;
import sheetmusic.ResourceIds;

public final class TwoImageTextBinding {
    @NonNull
    public final RoundCornerImageView firstImage;

    @NonNull
    public final RoundCornerImageView secondImage;

    @NonNull
    public final TextView textView;

    @NonNull
    public final RoundCornerImageView thirdImage;

    /**
     * rootView is accepted but not stored.
     */
    private TwoImageTextBinding(@NonNull View rootView, @NonNull RoundCornerImageView firstImage,
            @NonNull RoundCornerImageView secondImage, @NonNull TextView textView,
            @NonNull RoundCornerImageView thirdImage) {
        this.firstImage = firstImage;
        this.secondImage = secondImage;
        this.textView = textView;
        this.thirdImage = thirdImage;
    }

    @NonNull
    public static TwoImageTextBinding inflate(@NonNull LayoutInflater inflater,
            @NonNull ViewGroup parent) {
        // The two-argument inflate attaches the inflated views to parent, so a null parent is
        // rejected before inflating.
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        inflater.inflate(LayoutIds.twoImageText, parent);
        // Binding the parent rather than the inflated views means lookups can also match children
        // the parent already held. The first view found with each id wins.
        return bind(parent);
    }

    @NonNull
    public static TwoImageTextBinding bind(@NonNull View rootView) {
        // id holds the current lookup, so after a break it names the absent view.
        int id;
        missingId: {
            // The text view is checked before the images, so when several are missing the error
            // names the text view.
            id = ResourceIds.itemText;
            TextView textView = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (textView == null) {
                break missingId;
            }

            id = ResourceIds.firstImage;
            RoundCornerImageView firstImage = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (firstImage == null) {
                break missingId;
            }

            id = ResourceIds.secondImage;
            RoundCornerImageView secondImage = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (secondImage == null) {
                break missingId;
            }

            id = ResourceIds.thirdImage;
            RoundCornerImageView thirdImage = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (thirdImage == null) {
                break missingId;
            }

            return new TwoImageTextBinding(rootView, firstImage, secondImage, textView, thirdImage);
        }
        // getResourceName gives the package:type/entry name. It throws Resources.NotFoundException
        // if the id is unknown.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
