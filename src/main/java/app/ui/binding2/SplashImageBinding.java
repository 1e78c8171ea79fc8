/*
 * Binds the splash image layout and exposes its image and skip text. inflate creates the layout
 * detached and attaches it when asked; bind then requires both views under a ConstraintLayout root
 * and throws naming the first missing one.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.netease.android.cloudpc.R;

public final class SplashImageBinding {
    private final ConstraintLayout rootView;

    public final ImageView imageView;

    public final TextView skipText;

    private SplashImageBinding(ConstraintLayout rootView, ImageView imageView, TextView skipText) {
        this.rootView = rootView;
        this.imageView = imageView;
        this.skipText = skipText;
    }

    @NonNull
    public ConstraintLayout getRootView() {
        return rootView;
    }

    @NonNull
    public static SplashImageBinding bind(@NonNull View rootView) {
        // Holds the id being looked up, so after a break it names the missing view.
        int id;
        // Leaving this block by break means the lookup for the current id returned null.
        missingId: {
            id = R.id.image_iv;
            ImageView imageView = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (imageView == null) {
                break missingId;
            }

            id = R.id.skip_tv;
            TextView skipText = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (skipText == null) {
                break missingId;
            }

            // Casting the root throws ClassCastException if it is not a ConstraintLayout.
            return new SplashImageBinding((ConstraintLayout) rootView, imageView, skipText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static SplashImageBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SplashImageBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToParent true needs a non-null parent for addView.
        View root = inflater.inflate(R.layout.main_activity_splash_image, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
