/*
 * Binds the daily sign section. bind finds the sign calendar include and the ad's two frames under
 * a LinearLayout root, and inflate builds the layout first and then binds it. No view is optional:
 * the first one not found stops binding with an exception.
 */
package binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.netease.android.cloudpc.R;

/**
 * The welfare tab's daily sign section (layout welfare_sign): the sign calendar (a ListBinding
 * include) and, below it, the benefits feed ad's container.
 */
public final class WelfareSignBinding {
    private final LinearLayout rootView;
    public final ListBinding dailyContainer;
    public final BenefitsAdsBinding benefitsAds;

    private WelfareSignBinding(LinearLayout root, ListBinding dailyContainer, BenefitsAdsBinding benefitsAds) {
        this.rootView = root;
        this.dailyContainer = dailyContainer;
        this.benefitsAds = benefitsAds;
    }

    public LinearLayout getRoot() {
        return this.rootView;
    }

    /** The benefits ad's container (shown once an ad config is valid) and the frame the ad renders in. */
    public static final class BenefitsAdsBinding {
        public final FrameLayout benefitsAdContainer;
        public final FrameLayout benefitsAdFrame;

        private BenefitsAdsBinding(FrameLayout benefitsAdContainer, FrameLayout benefitsAdFrame) {
            this.benefitsAdContainer = benefitsAdContainer;
            this.benefitsAdFrame = benefitsAdFrame;
        }
    }

    public static WelfareSignBinding bind(View root) {
        // id always holds the last id tried, so a failed lookup makes the error below name that
        // view. For example, if the calendar is found but benefits_ad_container is not, the error
        // reports benefits_ad_container.
        int id = R.id.sign_daily_container;
        View daily = androidx.viewbinding.ViewBindings.findChildViewById(root, id);
        if (daily != null) {
            // The calendar include gets its own binding before the ad views are looked up, so a
            // later failure throws that binding away.
            ListBinding dailyBinding = ListBinding.bind(daily);
            id = R.id.benefits_ad_container;
            FrameLayout container = androidx.viewbinding.ViewBindings.findChildViewById(root, id);
            if (container != null) {
                id = R.id.benefits_ad_frame;
                FrameLayout frame = androidx.viewbinding.ViewBindings.findChildViewById(root, id);
                if (frame != null) {
                    return new WelfareSignBinding((LinearLayout) root, dailyBinding, new BenefitsAdsBinding(container, frame));
                }
            }
        }
        String missingId = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static WelfareSignBinding inflate(LayoutInflater inflater) {
        // With no parent, the root gets no layout params from a container until the caller adds it
        // somewhere.
        return inflate(inflater, null, false);
    }

    public static WelfareSignBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToParent false means the parent only supplies layout params. The
        // view is added by hand below when asked, so bind runs the same way in both cases.
        View root = inflater.inflate(R.layout.welfare_sign, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
