/*
 * Shows a chain of first-use guide overlays on top of a game screen. Each step is shown at most
 * once, because its stored flag is cleared when it is drawn. registerAndShow subscribes to the
 * global event bus and posts step 1. on receives each GuideEvent, and showGuide draws that step
 * into one reusable overlay frame: four mask strips around an undimmed hole, a highlight image and
 * tip views. Click handlers on the overlay hide it and post the next step, in the order 1, 5, 6,
 * then 2, and step 2 only while the session stats report active.
 */
package com.netease.android.cloudgame.gaming.view.menu;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.event.EventBuses;
import com.netease.android.cloudgame.event.Subscribe;
import com.netease.android.cloudgame.gaming.Input.ViewUtils;
import com.netease.android.cloudgame.gaming.core.GameSession;
import com.netease.android.cloudgame.gaming.core.RunningContexts;
import com.netease.android.cloudgame.image.ImageLoader;
import com.netease.android.cloudgame.utils.NotchUtils;
import com.netease.android.cloudgame.utils.ScreenUtils;

import app.activityresult.ApplicationHolder;
import com.netease.android.cloudgame.gaming.view.menu.MenuHandler.GamingPrefs;
import app.resources.ColorRes;
import app.resources.DrawableIds;
import app.resources.ResourceIdsPrimary;
import app.resources.ViewIds;

public final class NewBeingHandler {
    /**
     * 是否启用新手引导
     */
    public static boolean isGuideEnabled(int type) {
        // Reads the flag stored under "g" plus the type, e.g. "g5" for step 5, in the private
        // "gaming_new_being" preferences. A missing key counts as true, so every step starts
        // enabled until disableGuide writes false.
        return ApplicationHolder.getContext().getSharedPreferences("gaming_new_being",
                Context.MODE_PRIVATE).getBoolean("g" + type, true);
    }

    /**
     * Bus payload naming which guide step to show; on reads its private field directly, since both
     * are members of the same outer class.
     */
    final static class GuideEvent {
        private int guideType;

        GuideEvent(int guideType) {
            this.guideType = guideType;
        }
    }

    /**
     * Container the overlay is added to and searched for the guide target view.
     */
    private final FrameLayout parent;
    /**
     * Null until the first step is shown, then reused: hideGuide empties and hides it but never
     * removes it from parent.
     */
    private FrameLayout guide;
    /**
     * Read once so registerAndShow and unregister agree on whether this handler is on the bus,
     * even if the preferences change in between; only steps 1 and 2 are consulted.
     */
    private final boolean anyGuideEnabled;

    NewBeingHandler(FrameLayout parent) {
        this.parent = parent;
        anyGuideEnabled = isGuideEnabled(1) || isGuideEnabled(2);
    }

    /**
     * Fallback for step 5 when the target view is absent or off the window's edge: highlights a
     * fixed area, and a click continues to step 6.
     */
    private void showDefaultGuide() {
        if (guide == null) {
            return;
        }
        guide.setOnClickListener(this::onMaskClick);
        // The inset returned here is added to the left position of the hole, not to its top.
        int paddingTop = NotchUtils.getNotchInset(guide);
        // Used as the top of the highlighted area, because setViewBounds puts its second argument
        // into the top margin and its third into the left margin.
        int scrollX = ScreenUtils.dpToPx(164);
        addMaskFrames(guide, scrollX, paddingTop + ScreenUtils.dpToPx(150), ScreenUtils.dpToPx(340), ScreenUtils.dpToPx(185));
        AppCompatImageView scroll = new AppCompatImageView(guide.getContext());
        guide.addView(scroll);
        setViewBounds(scroll, scrollX, paddingTop + ScreenUtils.dpToPx(150), ScreenUtils.dpToPx(340), ScreenUtils.dpToPx(185),
                Gravity.START);
        scroll.setImageResource(DrawableIds.guideFocusRing);
        ImageView guideIcon = new ImageView(guide.getContext());
        guide.addView(guideIcon);
        ImageLoader.glideLoader.displayResource(
                guideIcon.getContext(), guideIcon, DrawableIds.guideTipTarget);
        // Places the tip 20dp past the hole's right edge (150 + 340 + 20 = 510dp), clamped so the
        // 172dp image ends inside the overlay. At 3 px per dp, with a 2000px overlay and zero
        // inset, min(2000 - 516, 1530) gives 1484px.
        int leftStart = Math.min(guide.getWidth() - ScreenUtils.dpToPx(172), paddingTop + ScreenUtils.dpToPx(510));
        setViewBounds(guideIcon, scrollX + ScreenUtils.dpToPx(16), leftStart,
                ScreenUtils.dpToPx(172), ScreenUtils.dpToPx(115), Gravity.START);
    }

    /**
     * Dims everything except a hole whose top is x, left is y, width w and height h, using four
     * non-overlapping strips measured from the top-start corner. The top strip is x high, the
     * bottom strip starts at x + h, the left strip is y wide and the right strip starts at y + w,
     * and the last two span only the hole's h rows.
     */
    private void addMaskFrames(FrameLayout parent, int x, int y, int w, int h) {
        AppCompatImageView topMask = new AppCompatImageView(parent.getContext());
        AppCompatImageView rightMask = new AppCompatImageView(parent.getContext());
        AppCompatImageView bottomMask = new AppCompatImageView(parent.getContext());
        AppCompatImageView leftMask = new AppCompatImageView(parent.getContext());
        parent.addView(topMask);
        parent.addView(rightMask);
        parent.addView(leftMask);
        parent.addView(bottomMask);
        topMask.setBackgroundResource(DrawableIds.guideMask);
        bottomMask.setBackgroundResource(DrawableIds.guideMask);
        rightMask.setBackgroundResource(DrawableIds.guideMask);
        leftMask.setBackgroundResource(DrawableIds.guideMask);
        setViewBounds(topMask, 0, 0, MATCH_PARENT, x, Gravity.TOP | Gravity.START);
        setViewBounds(bottomMask, x + h, 0, MATCH_PARENT, MATCH_PARENT, Gravity.TOP | Gravity.START);
        setViewBounds(leftMask, x, 0, y, h, Gravity.TOP | Gravity.START);
        setViewBounds(rightMask, x, y + w, MATCH_PARENT, h, Gravity.TOP | Gravity.START);
    }

    /**
     * Same four-strip mask, but the hole is measured from the bottom-end corner: its bottom edge
     * sits x above the bottom and its end edge sits y from the end. topMask covers the x-high
     * strip below the hole, bottomMask everything above it, leftMask the start side of the hole's
     * rows and rightMask the y-wide end side. Only right and bottom margins act here, since x and
     * y are passed as 0.
     */
    private void addBottomMaskFrames(FrameLayout parent, int x, int y, int w, int h) {
        AppCompatImageView topMask = new AppCompatImageView(parent.getContext());
        AppCompatImageView rightMask = new AppCompatImageView(parent.getContext());
        AppCompatImageView bottomMask = new AppCompatImageView(parent.getContext());
        AppCompatImageView leftMask = new AppCompatImageView(parent.getContext());
        parent.addView(topMask);
        parent.addView(rightMask);
        parent.addView(leftMask);
        parent.addView(bottomMask);
        topMask.setBackgroundResource(DrawableIds.guideMask);
        bottomMask.setBackgroundResource(DrawableIds.guideMask);
        rightMask.setBackgroundResource(DrawableIds.guideMask);
        leftMask.setBackgroundResource(DrawableIds.guideMask);
        applyLayoutParams(topMask, 0, 0, 0, 0,
                MATCH_PARENT, x, Gravity.BOTTOM);
        applyLayoutParams(bottomMask, 0, 0, 0, x + h,
                MATCH_PARENT, MATCH_PARENT, Gravity.BOTTOM);
        applyLayoutParams(leftMask, 0, 0, y + w, x,
                MATCH_PARENT, h, Gravity.BOTTOM | Gravity.END);
        applyLayoutParams(rightMask, 0, 0, 0, x,
                y, h, Gravity.BOTTOM | Gravity.END);
    }


    /**
     * Skips posting for steps already shown, which also ends the chain when a click handler asks
     * for a finished step.
     */
    static void postGuideEvent(int type) {
        if (!isGuideEnabled(type)) {
            return;
        }
        GuideEvent ev = new GuideEvent(type);
        EventBuses.globalBus.post(ev);
    }

    /**
     * Rechecks the flag because the step may have been shown after the event was posted. Events
     * are ignored while parent is detached from the window, so nothing is built into a detached
     * container.
     */
    @Subscribe("on_guide_check")
    final void on(GuideEvent event) {
        if (isGuideEnabled(event.guideType) && parent != null && androidx.core.view.ViewCompat.isAttachedToWindow(parent)) {
            showGuide(parent, event.guideType);
        }
    }

    /**
     * The step is marked done before anything is drawn, so it will not return even if the user
     * leaves partway through it.
     */
    private void showGuide(FrameLayout parent, int type) {
        // While another step is visible, the new request is dropped with its flag still set, so it
        // can appear on a later event.
        if (guide == null || guide.getVisibility() != View.VISIBLE) {
            disableGuide(type);
        } else {
            return;
        }

        if (guide == null) {
            // Created on first use and made non-focusable so it does not take focus.
            guide = new MFrameLayout(parent.getContext());
            guide.setFocusable(false);
            parent.addView(guide);
        }

        guide.setVisibility(View.VISIBLE);
        guide.setBackgroundResource(DrawableIds.guideBackground);
        switch (type) {
            case 1:
                // The hole sits at the start edge, 94dp from the top, or 114dp when GamingPrefs
                // reports the menu as new. It is 22dp wide and 44dp high.
                int firstGuideHeight = ScreenUtils.dpToPx(94);
                if (GamingPrefs.isMenuNew(parent.getContext())) {
                    firstGuideHeight += ScreenUtils.dpToPx(20);
                }
                guide.setOnClickListener(this::onNextClick);
                addMaskFrames(guide, firstGuideHeight, 0, ScreenUtils.dpToPx(22), ScreenUtils.dpToPx(44));
                AppCompatImageView menu = new AppCompatImageView(guide.getContext());
                guide.addView(menu);
                menu.setImageResource(DrawableIds.guideMenuRing);
                // The 44dp ring is shifted 22dp past the start edge, so only its right half is on
                // screen, matching the 22dp-wide hole.
                setViewBounds(menu, firstGuideHeight, -ScreenUtils.dpToPx(44) / 2,
                        ScreenUtils.dpToPx(44), ScreenUtils.dpToPx(44), Gravity.START);
                ImageView guideIcon = new ImageView(guide.getContext());
                guide.addView(guideIcon);
                ImageLoader.glideLoader.displayResource(
                        guideIcon.getContext(), guideIcon, DrawableIds.guideTipMenu);
                setViewBounds(guideIcon, firstGuideHeight + ScreenUtils.dpToPx(21), ScreenUtils.dpToPx(38),
                        ScreenUtils.dpToPx(204), ScreenUtils.dpToPx(58), Gravity.START);
                break;
            case 2:
                guide.setOnClickListener(this::hideGuide);
                // Hole 101dp from the top and 192dp from the start, 58dp square, with the control
                // button drawn exactly inside it.
                addMaskFrames(guide, ScreenUtils.dpToPx(101), ScreenUtils.dpToPx(192), ScreenUtils.dpToPx(58), ScreenUtils.dpToPx(58));
                View icon = new View(guide.getContext());
                guide.addView(icon);
                icon.setBackgroundResource(DrawableIds.guideControlButton);
                setViewBounds(icon, ScreenUtils.dpToPx(101), ScreenUtils.dpToPx(192),
                        ScreenUtils.dpToPx(58), ScreenUtils.dpToPx(58), Gravity.START);
                // Mutes the running session and sends signal 102 carrying the point at 221dp by
                // 130dp, converted to input coordinates.
                GameSession session = RunningContexts.getRunningContext(guide.getContext());
                session.setMuted(true);
                session.sendSignal(102, 1, ViewUtils.toInputX(ScreenUtils.dpToPx(221)),
                        ViewUtils.toInputY(ScreenUtils.dpToPx(130)), 0);
                ImageView guideIcon3 = new AppCompatImageView(guide.getContext());
                guide.addView(guideIcon3);
                ImageLoader.glideLoader.displayResource(
                        guideIcon3.getContext(), guideIcon3, DrawableIds.guideControlLeftIcon);
                // With CENTER gravity the margins offset from the centre. The left icon gets a
                // 146dp right margin and the right icon a 146dp left margin, so the two 74dp icons
                // mirror each other, each with its text at a 74dp top margin.
                applyLayoutParams(guideIcon3, ScreenUtils.dpToPx(14), 0, ScreenUtils.dpToPx(146), 0,
                        ScreenUtils.dpToPx(74), ScreenUtils.dpToPx(74), Gravity.CENTER);
                TextView guideText = new TextView(guide.getContext());
                guide.addView(guideText);
                ScreenUtils.setColoredText(guideText, ResourceIdsPrimary.guideControlLeftText, 0, 4,
                        CGApp.INSTANCE.getResources().getColor(ColorRes.guideHighlight));
                guideText.setTextColor(Color.WHITE);
                guideText.setTextSize(13);
                applyLayoutParams(guideText, ScreenUtils.dpToPx(74), 0, ScreenUtils.dpToPx(143), 0,
                        WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER);
                // arrow
                View arrow = new View(guide.getContext());
                arrow.setBackgroundResource(DrawableIds.guideArrow);
                guide.addView(arrow);
                setViewBounds(arrow, ScreenUtils.dpToPx(12), 0, ScreenUtils.dpToPx(68), ScreenUtils.dpToPx(68), Gravity.CENTER);
                arrow.setRotation(90);
                ImageView guideIcon2 = new AppCompatImageView(guide.getContext());
                guide.addView(guideIcon2);
                ImageLoader.glideLoader.displayResource(
                        guideIcon2.getContext(), guideIcon2, DrawableIds.guideControlRightIcon);
                setViewBounds(guideIcon2, ScreenUtils.dpToPx(14), ScreenUtils.dpToPx(146),
                        ScreenUtils.dpToPx(74), ScreenUtils.dpToPx(74), Gravity.CENTER);
                TextView guideText2 = new TextView(guide.getContext());
                guide.addView(guideText2);
                ScreenUtils.setColoredText(guideText2, ResourceIdsPrimary.guideControlRightText, 0, 4,
                        CGApp.INSTANCE.getResources().getColor(ColorRes.guideHighlight));
                guideText2.setTextColor(Color.WHITE);
                guideText2.setTextSize(13);
                setViewBounds(guideText2, ScreenUtils.dpToPx(74), ScreenUtils.dpToPx(143), WRAP_CONTENT, WRAP_CONTENT,
                        Gravity.CENTER);
                break;
            case 5:
                // target view
                showGuideForTarget();
                break;
            case 6:
                guide.setOnClickListener(this::onFinishClick);
                // Hole 44dp square, inset 2dp from the bottom and end. The ring matches it, and a
                // 267 by 66dp tip sits 57dp from the end and 14dp above the bottom.
                int size = ScreenUtils.dpToPx(44);
                int padding = ScreenUtils.dpToPx(2);
                addBottomMaskFrames(guide, padding, padding, size, size);
                AppCompatImageView custom = new AppCompatImageView(guide.getContext());
                guide.addView(custom);
                custom.setImageResource(DrawableIds.guideFocusRing);
                applyLayoutParams(custom, 0, 0, padding, padding,
                        size, size, Gravity.BOTTOM | Gravity.END);
                ImageView guideIcon4 = new AppCompatImageView(guide.getContext());
                guide.addView(guideIcon4);
                ImageLoader.glideLoader.displayResource(
                        guideIcon4.getContext(), guideIcon4, DrawableIds.guideTipCorner);
                applyLayoutParams(guideIcon4, 0, 0, ScreenUtils.dpToPx(57), ScreenUtils.dpToPx(14),
                        ScreenUtils.dpToPx(267), ScreenUtils.dpToPx(66), Gravity.BOTTOM | Gravity.END);
                break;
            default:
                // Unknown types only clear and hide the overlay, after disableGuide has already
                // stored them as shown.
                hideGuide(parent);
        }
    }

    /**
     * Highlights the view with id guideTarget if parent contains it, otherwise the fixed default
     * area.
     */
    private void showGuideForTarget() {
        if (guide == null) {
            return;
        }
        View target = parent.findViewById(ViewIds.guideTarget);
        if (target != null) {
            // Deferred with post, so the measurement runs later on the UI thread instead of inside
            // this event, giving pending layout a chance to finish.
            target.post(() -> showGuideAtView(target));
        } else {
            showDefaultGuide();
        }
    }

    private void showGuideAtView(View target) {
        int[] location = new int[2];
        Rect rect = new Rect();
        target.getLocationInWindow(location);
        rect.left = location[0];
        rect.top = location[1];
        rect.right = rect.left + target.getWidth();
        rect.bottom = rect.top + target.getHeight();
        // A rectangle touching or beyond the window's top or start edge falls back to the default
        // guide.
        if (rect.left <= 0 || rect.right <= 0 || rect.top <= 0 || rect.bottom <= 0) {
            showDefaultGuide();
            return;
        }

        // Pads the highlight 15dp on each side and 8dp above and below; e.g. a 100 by 40dp view
        // becomes 130 by 56dp.
        rect.left -= ScreenUtils.dpToPx(15);
        rect.right += ScreenUtils.dpToPx(15);
        rect.top -= ScreenUtils.dpToPx(8);
        rect.bottom += ScreenUtils.dpToPx(8);
        guide.setOnClickListener(this::onTargetDismissed);
        // Window coordinates are used directly as margins inside the overlay.
        addMaskFrames(guide, rect.top, rect.left, rect.width(), rect.height());
        AppCompatImageView scroll = new AppCompatImageView(guide.getContext());
        guide.addView(scroll);
        setViewBounds(scroll, rect.top, rect.left, rect.width(), rect.height(), Gravity.START);
        scroll.setImageResource(DrawableIds.guideFocusRing);
        ImageView guideIcon = new ImageView(guide.getContext());
        guide.addView(guideIcon);
        ImageLoader.glideLoader.displayResource(
                guideIcon.getContext(), guideIcon, DrawableIds.guideTipTarget);
        // The tip goes 10dp right of the padded area and 16dp below its top, clamped so the 172dp
        // image stays within the overlay width.
        int leftStart = Math.min(guide.getWidth() - ScreenUtils.dpToPx(172), rect.right + ScreenUtils.dpToPx(10));
        setViewBounds(guideIcon, rect.top + ScreenUtils.dpToPx(16), leftStart,
                ScreenUtils.dpToPx(172), ScreenUtils.dpToPx(115), Gravity.START);
    }

    /**
     * Takes a View so it can serve as a click listener. Clearing all children means the next step
     * starts from an empty overlay, and the GONE state tells showGuide the overlay is free.
     */
    private void hideGuide(View v) {
        if (guide == null) {
            return;
        }
        guide.removeAllViews();
        guide.setVisibility(View.GONE);

    }

    /**
     * 关闭引导
     */
    private static void disableGuide(int guideType) {
        // apply writes to disk in the background, but the in-memory value changes at once, so
        // isGuideEnabled sees false immediately.
        ApplicationHolder.getContext().getSharedPreferences("gaming_new_being",
                        Context.MODE_PRIVATE).edit()
                .putBoolean("g" + guideType, false)
                .apply();
    }

    /**
     * x becomes the top margin and y the left margin; right and bottom stay 0.
     */
    private void setViewBounds(View view, int x, int y, int w, int h, int gravity) {
        applyLayoutParams(view, x, y, 0, 0, w, h, gravity);
    }

    private void applyLayoutParams(View view, int x, int y, int right, int bottom, int w, int h, int gravity) {
        // Views without FrameLayout params are left unchanged. Every view here is added to the
        // overlay before its bounds are set, and addView supplies such params, so that order must
        // be kept.
        if (view.getLayoutParams() instanceof MFrameLayout.LayoutParams) {
            MFrameLayout.LayoutParams params = (MFrameLayout.LayoutParams) view.getLayoutParams();
            params.width = w;
            params.height = h;
            params.gravity = gravity;
            params.setMargins(y, x, right, bottom);
            view.setLayoutParams(params);
        }
    }


    /**
     * Step 1 is posted even when this handler is not registered; the post still checks its flag,
     * but nothing here would receive it.
     */
    final void registerAndShow() {
        if (anyGuideEnabled) {
            EventBuses.globalBus.register(this);
        }
        postGuideEvent(1);
    }

    final void unregister() {
        if (anyGuideEnabled) {
            EventBuses.globalBus.unregister(this);
        }
    }

    /**
     * Click on the default step-5 overlay: hides it, posts MenuBallEvent(false) and asks for step
     * 6.
     */
    private void onMaskClick(View v) {
        hideGuide(v);
        EventBuses.globalBus.post(new BallView.MenuBallEvent(false));
        postGuideEvent(6);
    }

    /**
     * Step 1 click: posts a MenuBallEvent without an argument, hides the overlay and asks for step
     * 5.
     */
    private void onNextClick(View v) {
        EventBuses.globalBus.post(new BallView.MenuBallEvent());
        hideGuide(v);
        postGuideEvent(5);
    }

    /**
     * Step 6 click. Step 2 follows only when the running session's stats report active; guide is
     * non-null here because this listener was set on it.
     */
    private void onFinishClick(View v) {
        hideGuide(v);
        if (RunningContexts.getRunningContext(guide.getContext()).getStats().isActive()) {
            EventBuses.globalBus.post(new BallView.MenuBallEvent(false));
            postGuideEvent(2);
        }
    }

    /**
     * Click on the step-5 overlay built around the target view; continues to step 6 the same way
     * as the default overlay.
     */
    private void onTargetDismissed(View v) {
        hideGuide(v);
        EventBuses.globalBus.post(new BallView.MenuBallEvent(false));
        postGuideEvent(6);
    }

    // Swallows key and motion input while the guide is shown
    static final class MFrameLayout extends FrameLayout {

        /**
         * Only a Context constructor exists, since showGuide creates the overlay in code.
         */
        public MFrameLayout(Context context) {
            super(context);
        }

        /**
         * Returning true reports the event handled without the default dispatch, so neither the
         * overlay nor its children process it. Touch events are not overridden, so taps still
         * reach each step's click listener.
         */
        @Override
        public boolean dispatchCapturedPointerEvent(MotionEvent event) {
            return true;
        }

        /**
         * Generic motion events are consumed the same way.
         */
        @Override
        public boolean dispatchGenericMotionEvent(MotionEvent event) {
            return true;
        }

        /**
         * Key events reaching the overlay are consumed the same way.
         */
        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            return true;
        }
    }
}
