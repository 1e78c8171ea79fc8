/*
 * Binds a ConstraintLayout panel built around a CustomViewPager and a CGViewPagerWrapper, with
 * title and subtitle text, a progress bar, and header, body, tag, price, action and footer
 * sections. bind checks seventeen children one after another and builds the binding only when
 * every one is present, so no field is ever null. The first absent view stops the chain, and its
 * id is reported in a NullPointerException. There is no inflate, so the caller supplies a root
 * inflated elsewhere, and it must be a ConstraintLayout.
 */
package binding2;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.netease.android.cloudgame.commonui.view.CGViewPagerWrapper;
import com.netease.android.cloudgame.commonui.view.CompatTextView;
import com.netease.android.cloudgame.commonui.view.CustomViewPager;
import com.netease.android.cloudgame.commonui.view.FlowLayout;

import res.ViewIds;

public final class PagerPanelBinding {
    public final TextView titleText;
    /**
     * Holds the view found under ViewIds.panelSubtitle, which the constructor receives as
     * ellipsizeText.
     */
    public final TextView subtitleText;
    public final CustomViewPager viewPager;
    public final ProgressBar progressBar;
    /**
     * The ConstraintLayout found under ViewIds.headerLayout, passed to the constructor as
     * borderLayout.
     */
    public final ConstraintLayout headerLayout;
    /**
     * The ConstraintLayout found under ViewIds.bodyLayout, passed to the constructor as
     * descriptionLayout.
     */
    public final ConstraintLayout bodyLayout;
    public final TextView countText;
    /**
     * Holds the view found under ViewIds.timeText, which the constructor receives through its
     * parameter named subtitleText.
     */
    public final TextView timeText;
    public final CompatTextView descriptionText;
    /**
     * The ConstraintLayout found under ViewIds.tagLayout; the constructor parameter for it is
     * named layoutPrice.
     */
    public final ConstraintLayout tagLayout;
    public final TextView priceText;
    public final FlowLayout tagFlow;
    public final CGViewPagerWrapper pagerWrapper;
    public final ConstraintLayout actionLayout;
    public final LinearLayout footerContainer;
    public final TextView footerText;
    /**
     * Private and reached only through getRootView, which returns the same root that was passed to
     * bind.
     */
    private final ConstraintLayout rootView;

    /**
     * Parameter names differ from the fields they fill, so match arguments by position when
     * changing the call in bind. The ellipsizeText argument fills subtitleText, and the parameter
     * named subtitleText fills timeText.
     */
    private PagerPanelBinding(ConstraintLayout root, TextView title, TextView ellipsizeText, CustomViewPager tabViewPager, Guideline guideline2, ProgressBar textProgressBar, ConstraintLayout borderLayout, ConstraintLayout descriptionLayout, TextView count, TextView subtitleText, CompatTextView descriptionText, ConstraintLayout layoutPrice, TextView priceText, FlowLayout tagFlowLayout, CGViewPagerWrapper viewPagerWrapper, ConstraintLayout layoutAction, LinearLayout footerContainer, TextView textFooter) {
        this.rootView = root;

        this.titleText = title;
        this.subtitleText = ellipsizeText;
        this.viewPager = tabViewPager;
        this.progressBar = textProgressBar;
        this.headerLayout = borderLayout;
        this.bodyLayout = descriptionLayout;
        this.countText = count;
        this.timeText = subtitleText;
        this.descriptionText = descriptionText;
        this.tagLayout = layoutPrice;
        this.priceText = priceText;
        this.tagFlow = tagFlowLayout;
        this.pagerWrapper = viewPagerWrapper;
        this.actionLayout = layoutAction;
        this.footerContainer = footerContainer;
        this.footerText = textFooter;
    }

    public ConstraintLayout getRootView() {
        return this.rootView;
    }

    /**
     * Each step overwrites id before its lookup, so the id in scope when the chain breaks is the
     * one that failed. For example, with the pager present but no anchor child, the message names
     * ViewIds.anchor. Views are found, not created, so a child of the wrong class fails its cast
     * instead of returning null.
     */
    public static PagerPanelBinding bind(View root) {
        int id = ViewIds.panelTitle;
        TextView title = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(root, id);
        if (title != null) {
            id = ViewIds.panelSubtitle;
            TextView ellipsizeText = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(root, id);
            if (ellipsizeText != null) {
                id = ViewIds.viewPager;
                CustomViewPager tabViewPager = (CustomViewPager) androidx.viewbinding.ViewBindings.findChildViewById(root, id);
                if (tabViewPager != null) {
                    id = ViewIds.anchor;
                    // ViewIds.anchor is cast to Guideline here, while ButtonPairBinding casts the
                    // same id to TextView, so the expected class depends on which layout the root
                    // comes from.
                    Guideline guideline2 = (Guideline) androidx.viewbinding.ViewBindings.findChildViewById(root, id);
                    if (guideline2 != null) {
                        id = ViewIds.progressBar;
                        ProgressBar textProgressBar = (ProgressBar) androidx.viewbinding.ViewBindings.findChildViewById(root, id);
                        if (textProgressBar != null) {
                            id = ViewIds.headerLayout;
                            ConstraintLayout borderLayout = (ConstraintLayout) androidx.viewbinding.ViewBindings.findChildViewById(root, id);
                            if (borderLayout != null) {
                                id = ViewIds.bodyLayout;
                                ConstraintLayout descriptionLayout = (ConstraintLayout) androidx.viewbinding.ViewBindings.findChildViewById(root, id);
                                if (descriptionLayout != null) {
                                    id = ViewIds.countText;
                                    TextView count = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(root, id);
                                    if (count != null) {
                                        id = ViewIds.timeText;
                                        TextView subtitleText = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(root, id);
                                        if (subtitleText != null) {
                                            id = ViewIds.descriptionText;
                                            // The description must be a CompatTextView, not just a
                                            // TextView, or this cast throws.
                                            CompatTextView descriptionText = (CompatTextView) androidx.viewbinding.ViewBindings.findChildViewById(root, id);
                                            if (descriptionText != null) {
                                                id = ViewIds.tagLayout;
                                                ConstraintLayout layoutPrice = (ConstraintLayout) androidx.viewbinding.ViewBindings.findChildViewById(root, id);
                                                if (layoutPrice != null) {
                                                    id = ViewIds.priceText;
                                                    TextView priceText = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(root, id);
                                                    if (priceText != null) {
                                                        id = ViewIds.tagFlow;
                                                        FlowLayout tagFlowLayout = (FlowLayout) androidx.viewbinding.ViewBindings.findChildViewById(root, id);
                                                        if (tagFlowLayout != null) {
                                                            id = ViewIds.pagerWrapper;
                                                            // pagerWrapper and viewPager are looked up
                                                            // separately; nothing here checks that the pager
                                                            // sits inside the wrapper.
                                                            CGViewPagerWrapper viewPagerWrapper = (CGViewPagerWrapper) androidx.viewbinding.ViewBindings.findChildViewById(root, id);
                                                            if (viewPagerWrapper != null) {
                                                                id = ViewIds.actionLayout;
                                                                ConstraintLayout layoutAction = (ConstraintLayout) androidx.viewbinding.ViewBindings.findChildViewById(root, id);
                                                                if (layoutAction != null) {
                                                                    id = ViewIds.footerContainer;
                                                                    LinearLayout footerContainer = (LinearLayout) androidx.viewbinding.ViewBindings.findChildViewById(root, id);
                                                                    if (footerContainer != null) {
                                                                        id = ViewIds.footerText;
                                                                        TextView textFooter = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(root, id);
                                                                        if (textFooter != null) {
                                                                            return new PagerPanelBinding((ConstraintLayout) root, title, ellipsizeText, tabViewPager, guideline2, textProgressBar, borderLayout, descriptionLayout, count, subtitleText, descriptionText, layoutPrice, priceText, tagFlowLayout, viewPagerWrapper, layoutAction, footerContainer, textFooter);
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
                                }
                            }
                        }
                    }
                }
            }
        }

        // Reached only on a miss. getResourceName turns the numeric id into its resource name for
        // the message.
        String missingId = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
