/*
 * Binds the splash ad layout. inflate creates it and attaches it to the parent only when asked;
 * bind then requires the ad container and the brand view under a ConstraintLayout root and
 * otherwise throws with the missing view's resource name.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.netease.android.cloudpc.R;

public final class SplashAdBinding {
    private final ConstraintLayout rootView;

    public final FrameLayout adView;

    public final LinearLayout brandView;

    private SplashAdBinding(ConstraintLayout rootView, FrameLayout adView,
            LinearLayout brandView) {
        this.rootView = rootView;
        this.adView = adView;
        this.brandView = brandView;
    }

    @NonNull
    public ConstraintLayout getRootView() {
        return rootView;
    }

    @NonNull
    public static SplashAdBinding bind(@NonNull View rootView) {
        // Set before each lookup; on a break it still names the missing view for the exception
        // below.
        int id;
        missingId: {
            id = R.id.ad_view;
            FrameLayout adView = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (adView == null) {
                break missingId;
            }

            id = R.id.brand_view;
            LinearLayout brandView = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (brandView == null) {
                break missingId;
            }

            // Both views were found; the root cast throws ClassCastException if the root is not a
            // ConstraintLayout.
            return new SplashAdBinding((ConstraintLayout) rootView, adView, brandView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static SplashAdBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SplashAdBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated detached; a null parent with attachToParent true throws in addView.
        View root = inflater.inflate(R.layout.main_activity_splash_ad, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
