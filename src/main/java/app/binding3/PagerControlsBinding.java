/*
 * Binds the five required children of an already inflated view: three ImageViews, a back Button
 * and a next Button. No inflate method is offered, so the caller supplies the view. bind either
 * returns a binding holding all five children or throws, naming the first one missing. The root is
 * kept as a plain View, so bind makes no cast and accepts any root type.
 */
package app.binding3;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;
import com.netease.android.cloudpc.R;

/** View binding for the layout its dialog sets as content. */
public final class PagerControlsBinding {
    @NonNull private final View rootView;
    @NonNull public final ImageView firstIcon;
    @NonNull public final ImageView secondIcon;
    @NonNull public final ImageView thirdIcon;
    @NonNull public final Button backButton;
    @NonNull public final Button nextButton;

    private PagerControlsBinding(@NonNull View rootView, @NonNull ImageView firstIcon, @NonNull ImageView secondIcon, @NonNull ImageView thirdIcon, @NonNull Button backButton, @NonNull Button nextButton) {
        this.rootView = rootView;
        this.firstIcon = firstIcon;
        this.secondIcon = secondIcon;
        this.thirdIcon = thirdIcon;
        this.backButton = backButton;
        this.nextButton = nextButton;
    }

    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static PagerControlsBinding bind(@NonNull View rootView) {
        // id is set before each lookup. At a break it still names the view that was not found.
        int id;
        missingId: {
            // Lookups run in a fixed order and stop at the first null. For example, if firstIcon
            // and nextButton are both absent, only firstIcon is reported.
            id = R.id.firstIcon;
            ImageView firstIcon = ViewBindings.findChildViewById(rootView, id);
            if (firstIcon == null) {
                break missingId;
            }
            id = R.id.secondIcon;
            ImageView secondIcon = ViewBindings.findChildViewById(rootView, id);
            if (secondIcon == null) {
                break missingId;
            }
            id = R.id.thirdIcon;
            ImageView thirdIcon = ViewBindings.findChildViewById(rootView, id);
            if (thirdIcon == null) {
                break missingId;
            }
            id = R.id.backButton;
            Button backButton = ViewBindings.findChildViewById(rootView, id);
            if (backButton == null) {
                break missingId;
            }
            id = R.id.nextButton;
            Button nextButton = ViewBindings.findChildViewById(rootView, id);
            if (nextButton == null) {
                break missingId;
            }
            // Reached only after all five lookups succeed. rootView is passed on as it is, with no
            // cast.
            return new PagerControlsBinding(rootView, firstIcon, secondIcon, thirdIcon, backButton, nextButton);
        }
        // getResourceName turns the ID into its resource name. The failure then surfaces as a
        // NullPointerException that carries that name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
