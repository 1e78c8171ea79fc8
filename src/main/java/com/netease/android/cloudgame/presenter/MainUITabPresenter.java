/*
 * Themes the main tab bar's icons from remote settings and shakes the live tab icon during a
 * configured time window. Attaching registers on the lifecycle and global buses and asks
 * CustomizeSettingsConfig to fetch the five icon groups and the shake setting; an app-background
 * event fetches them again. updateTabIcons reads each present tab's unselected and selected JSON,
 * loads the icon with Glide and passes it, with its begin and end times, to the tab's
 * ExpireSwitchImageView. The live tab's animator is built once, restarted one second after each
 * run while the window lasts, and ended on stop, on background or when the live tab is opened.
 */
package com.netease.android.cloudgame.presenter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.tabs.TabLayout;
import com.netease.android.cloudgame.activity.FragmentTabs;
import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.commonui.view.ExpireSwitchImageView;
import com.netease.android.cloudgame.event.EventBuses;
import com.netease.android.cloudgame.event.Subscribe;
import com.netease.android.cloudgame.fragment.AbstractMainUIFragment;
import com.netease.android.cloudgame.lifecycle.LifecycleEvent;
import com.netease.android.cloudpc.R;

import app.activityresult.ApplicationHolder;
import app.device.CustomizeSettingsConfig;
import app.event.PageChangedEvent;
import app.report.ReportService;
import app.res2.ServiceLocator;

import java.text.SimpleDateFormat;
import java.util.HashMap;

import kotlin.Unit;
import kotlin.collections.ArraysKt;

import animation.AnimationHelper;

import sign.SignConfig;

import org.json.JSONObject;

import logging.Logger;

public final class MainUITabPresenter extends AbstractViewPresenter {

    private final TabLayout tabLayout;
    private final String tag = "MainUITabPresenter";
    /**
     * Parses begin_time and end_time for both the icon settings and the shake window, using the
     * device's default locale and time zone; a value that does not match the pattern throws and is
     * handled by the caller's catch.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Null until playShakeAnimation finds the live tab's custom view; stopAnimation clears it, so
     * the next play builds a fresh animator with a fresh end listener.
     */
    private Animator animator;
    /**
     * Built in the constructor; posted on the app handler by the end listener and removed by
     * stopAnimation.
     */
    private final Runnable startRunnable;

    /**
     * Registration here is paired with unregistration in onDetach, so events arrive only while
     * attached.
     */
    @Override
    public void onAttach() {
        super.onAttach();
        EventBuses.lifecycleBus.register(this);
        EventBuses.globalBus.register(this);
        CustomizeSettingsConfig settings = CustomizeSettingsConfig.instance;
        settings.fetchMultiGroupKeys("icon_game", "icon_cloud", "icon_live", "icon_bonus", "icon_mypage");
        settings.fetchLiveShakeSetting();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBuses.lifecycleBus.unregister(this);
        EventBuses.globalBus.unregister(this);
    }

    /**
     * Only APP_BACKGROUND acts: it repeats the fetches made in onAttach and stops any running
     * shake.
     */
    @Subscribe("lifecycleEvent")
    public final void on(LifecycleEvent event) {
        Logger.info(tag, "event " + event.getType());
        if (event.getType() == LifecycleEvent.EventType.APP_BACKGROUND) {
            CustomizeSettingsConfig settings = CustomizeSettingsConfig.instance;
            settings.fetchMultiGroupKeys("icon_game", "icon_cloud", "icon_live", "icon_bonus", "icon_mypage");
            settings.fetchLiveShakeSetting();
            stopAnimation();
        }
    }

    /**
     * Removing the pending restart before ending the animator keeps a queued startRunnable from
     * starting it again. If end() runs the end listener while animator is still set, that listener
     * may post a restart, but animator is cleared right after, so that run finds null and starts
     * nothing.
     */
    private final void stopAnimation() {
        CGApp.INSTANCE.getHandler().removeCallbacks(startRunnable);
        Animator current = animator;
        if (current != null) {
            current.end();
        }
        animator = null;
    }

    /**
     * Ends the shake when the observed lifecycle reaches ON_STOP, the same cleanup as an
     * app-background event.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public final void onStop() {
        Logger.info(tag, "onStop");
        stopAnimation();
    }

    /**
     * True only when the shake setting holds begin_time and end_time and the current time lies
     * between them, both ends inclusive. If begin parses to 1000 ms and end to 5000 ms, a current
     * time of 5000 gives true and 5001 gives false. A blank setting, bad JSON, a missing key or an
     * unparsable date all give false.
     */
    private final boolean isInShakeTime() {
        String shakeSetting = CustomizeSettingsConfig.instance.getRawValue("icon_live_shaking", "setting");
        long currentTime = System.currentTimeMillis();
        Logger.info(tag, "shakeSetting " + shakeSetting + ", currentTime " + currentTime);
        if (shakeSetting == null || shakeSetting.length() == 0) {
            return false;
        }
        try {
            JSONObject json = new JSONObject(shakeSetting);
            long startTime = dateFormat.parse(json.getString("begin_time")).getTime();
            long endTime = dateFormat.parse(json.getString("end_time")).getTime();
            return startTime <= currentTime && currentTime <= endTime;
        } catch (Exception e) {
            Logger.error(tag, e);
            return false;
        }
    }

    /**
     * Does nothing but stop the shake when need_play_shake is false or absent; otherwise makes
     * sure an animator exists and starts it if the window is open now.
     */
    private final void playShakeAnimation() {

        boolean needPlay = CustomizeSettingsConfig.instance.getBoolean("icon_live_shaking", "need_play_shake", false);
        Logger.info(tag, "need play " + needPlay);
        if (!needPlay) {
            stopAnimation();
            return;
        }

        // Marks that the animator was built in this call, so the end listener is attached only
        // once per animator even when this method runs repeatedly.
        boolean created = false;
        if (animator == null) {
            View liveView;
            // getTabAt returns null for an index outside the tab range, so a missing live tab
            // leaves animator null and nothing plays.
            final TabLayout.Tab tab = tabLayout.getTabAt(FragmentTabs.instance.indexOf(AbstractMainUIFragment.FragmentId.LIVE));
            if (tab != null && (liveView = tab.getCustomView()) != null) {
                animator = AnimationHelper.INSTANCE.createAnimator(liveView.findViewById(com.netease.nis.captcha.R.id.icon));
                created = true;
            }
        }
        Animator current = animator;
        if (current != null && created) {
            // Keeps the shake looping: each time a run ends, any pending restart is dropped so
            // posts don't pile up, and a new one is posted one second later only while still
            // inside the window. A null animator means stopAnimation ran, so nothing is posted.
            current.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    Logger.debug(tag, "onAnimationEnd");
                    if (animator != null) {
                        CGApp.INSTANCE.getHandler().removeCallbacks(startRunnable);
                        if (isInShakeTime()) {
                            CGApp.INSTANCE.getHandler().postDelayed(startRunnable, 1000L);
                        }
                    }
                }
            });
        }

        // Outside the window the animator stays built but idle until a later call finds the window
        // open.
        if (isInShakeTime()) {
            startRunnable.run();
        }

    }

    /**
     * startRunnable reads this.animator when it runs, not when it is posted, and starts it only
     * while the owner is RESUMED, so a restart that fires after the screen leaves the foreground
     * does nothing.
     */
    public MainUITabPresenter(LifecycleOwner owner, TabLayout tabLayout) {
        super(owner, tabLayout);
        this.tabLayout = tabLayout;
        // Starts the shake animation only while the owner is resumed.
        this.startRunnable = () -> {
            if (owner.getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
                Animator current = this.animator;
                if (current != null) {
                    current.start();
                }
            }
        };
    }

    public final TabLayout getTabLayout() {
        return tabLayout;
    }

    /**
     * The unselected setting drives the off drawable and the selected setting drives the on
     * drawable; the two halves are handled separately, so an error in one does not stop the other.
     * A null or empty setting puts a transparent drawable with zero times on that half.
     */
    private final void applyTabIcons(
            final AbstractMainUIFragment.FragmentId fragmentId,
            String unselectedSetting,
            String selectedSetting
    ) {
        Logger.info(tag,
                "fragmentId " + fragmentId.name() + ", unselected " + unselectedSetting + ", selected " + selectedSetting);
        if (unselectedSetting == null || unselectedSetting.length() == 0) {
            final TabLayout.Tab tab = this.tabLayout.getTabAt(FragmentTabs.instance.indexOf(fragmentId));
            if (tab != null) {
                View view = tab.getCustomView();
                if (view != null) {
                    ((ExpireSwitchImageView) view.findViewById(com.netease.nis.captcha.R.id.icon)).setOffDrawableRes(R.drawable.transparent_drawable, 0L, 0L);
                }
            }
        } else {
            try {
                // optJSONObject yields null when there is no "android" object, and then this half
                // of the icon is left unchanged.
                JSONObject json = new JSONObject(unselectedSetting).optJSONObject("android");
                if (json != null) {
                    final String icon = json.optString("icon");
                    // optString returns an empty string for a missing key, which parse rejects;
                    // the exception lands in the catch, so a bad or missing time leaves the
                    // drawable unchanged even when icon is blank.
                    final long startTime = dateFormat.parse(json.optString("begin_time")).getTime();
                    final long endTime = dateFormat.parse(json.optString("end_time")).getTime();
                    if (icon == null || icon.length() == 0) {
                        TabLayout.Tab tab = getTabLayout().getTabAt(FragmentTabs.instance.indexOf(fragmentId));
                        if (tab != null) {
                            View view = tab.getCustomView();
                            if (view != null) {
                                ((ExpireSwitchImageView) view.findViewById(com.netease.nis.captcha.R.id.icon)).setOffDrawableRes(R.drawable.transparent_drawable, 0L, 0L);
                            }
                        }
                    } else {
                        // Glide.with(view) binds the load to the view's lifecycle; clearing is
                        // ignored because the drawable is handed straight to the icon view.
                        Glide.with(getTabLayout()).asDrawable().load(icon).into(new CustomTarget<Drawable>() {
                            @Override
                            public void onLoadCleared(Drawable placeholder) {
                            }

                            @Override
                            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                // The tab is looked up again when the image arrives, since the
                                // load finishes later and the tab or its custom view may no longer
                                // exist.
                                TabLayout.Tab tab = getTabLayout().getTabAt(FragmentTabs.instance.indexOf(fragmentId));
                                if (tab != null) {
                                    View view = tab.getCustomView();
                                    if (view != null) {
                                        ((ExpireSwitchImageView) view.findViewById(com.netease.nis.captcha.R.id.icon)).setOffDrawable(resource, startTime, endTime);
                                    }
                                }
                            }
                        });
                    }
                }
            } catch (Exception e) {
                Logger.error(tag, e);
            }
        }
        // Same steps as the unselected half, applied to the on drawable.
        if (selectedSetting == null || selectedSetting.length() == 0) {
            final TabLayout.Tab tab = this.tabLayout.getTabAt(FragmentTabs.instance.indexOf(fragmentId));
            if (tab != null) {
                View view = tab.getCustomView();
                if (view != null) {
                    ((ExpireSwitchImageView) view.findViewById(com.netease.nis.captcha.R.id.icon)).setOnDrawableRes(R.drawable.transparent_drawable, 0L, 0L);
                }
            }
        } else {
            try {
                JSONObject json = new JSONObject(selectedSetting).optJSONObject("android");
                if (json != null) {
                    final String icon = json.optString("icon");
                    final long startTime = dateFormat.parse(json.optString("begin_time")).getTime();
                    final long endTime = dateFormat.parse(json.optString("end_time")).getTime();
                    if (icon == null || icon.length() == 0) {
                        TabLayout.Tab tab = this.tabLayout.getTabAt(FragmentTabs.instance.indexOf(fragmentId));
                        if (tab != null) {
                            View view = tab.getCustomView();
                            if (view != null) {
                                ((ExpireSwitchImageView) view.findViewById(com.netease.nis.captcha.R.id.icon)).setOnDrawableRes(R.drawable.transparent_drawable, 0L, 0L);
                            }
                        }
                    } else {
                        // Binds this load to the tab bar the same way as the unselected load
                        // above.
                        Glide.with(this.tabLayout).asDrawable().load(icon).into(new CustomTarget<Drawable>() {
                            @Override
                            public void onLoadCleared(Drawable placeholder) {
                            }

                            @Override
                            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                // The tab is looked up again at delivery, for the same reason as
                                // in the unselected load.
                                TabLayout.Tab tab = tabLayout.getTabAt(FragmentTabs.instance.indexOf(fragmentId));
                                if (tab != null) {
                                    View view = tab.getCustomView();
                                    if (view != null) {
                                        ((ExpireSwitchImageView) view.findViewById(com.netease.nis.captcha.R.id.icon)).setOnDrawable(resource, startTime, endTime);
                                    }
                                }
                            }
                        });
                    }
                }
            } catch (Exception e) {
                Logger.error(tag, e);
            }
        }
    }

    /**
     * Settings group keys per tab: GAME uses icon_game, CLOUD icon_cloud, LIVE icon_live, WELFARE
     * icon_bonus and MINE icon_mypage. Tabs not in FragmentTabs are skipped. Only the live tab
     * also runs playShakeAnimation, after its icons are applied.
     */
    public final void updateTabIcons() {
        if (ArraysKt.contains(FragmentTabs.instance.getFragmentIds(), AbstractMainUIFragment.FragmentId.GAME)) {
            CustomizeSettingsConfig settings = CustomizeSettingsConfig.instance;
            String unselectedSetting = settings.getRawValue("icon_game", "unselected");
            String selectedSetting = settings.getRawValue("icon_game", "selected");
            applyTabIcons(AbstractMainUIFragment.FragmentId.GAME, unselectedSetting, selectedSetting);
        }
        if (ArraysKt.contains(FragmentTabs.instance.getFragmentIds(), AbstractMainUIFragment.FragmentId.CLOUD)) {
            CustomizeSettingsConfig settings = CustomizeSettingsConfig.instance;
            String unselectedSetting = settings.getRawValue("icon_cloud", "unselected");
            String selectedSetting = settings.getRawValue("icon_cloud", "selected");
            applyTabIcons(AbstractMainUIFragment.FragmentId.CLOUD, unselectedSetting, selectedSetting);
        }
        if (ArraysKt.contains(FragmentTabs.instance.getFragmentIds(), AbstractMainUIFragment.FragmentId.LIVE)) {
            CustomizeSettingsConfig settings = CustomizeSettingsConfig.instance;
            String unselectedSetting = settings.getRawValue("icon_live", "unselected");
            String selectedSetting = settings.getRawValue("icon_live", "selected");
            applyTabIcons(AbstractMainUIFragment.FragmentId.LIVE, unselectedSetting, selectedSetting);
            playShakeAnimation();
        }
        if (ArraysKt.contains(FragmentTabs.instance.getFragmentIds(), AbstractMainUIFragment.FragmentId.WELFARE)) {
            CustomizeSettingsConfig settings = CustomizeSettingsConfig.instance;
            String unselectedSetting = settings.getRawValue("icon_bonus", "unselected");
            String selectedSetting = settings.getRawValue("icon_bonus", "selected");
            applyTabIcons(AbstractMainUIFragment.FragmentId.WELFARE, unselectedSetting, selectedSetting);
        }
        if (ArraysKt.contains(FragmentTabs.instance.getFragmentIds(), AbstractMainUIFragment.FragmentId.MINE)) {
            CustomizeSettingsConfig settings = CustomizeSettingsConfig.instance;
            String unselectedSetting = settings.getRawValue("icon_mypage", "unselected");
            String selectedSetting = settings.getRawValue("icon_mypage", "selected");
            applyTabIcons(AbstractMainUIFragment.FragmentId.MINE, unselectedSetting, selectedSetting);
        }
    }

    /**
     * Sends one click report for each known tab id; ids outside the five cases send none. Opening
     * the live tab then saves need-play as false and ends the shake.
     */
    @Subscribe("MainUIPageChange")
    public final void on(PageChangedEvent event) {
        Logger.info(tag, "change to tab " + event.getFragmentId().name());
        switch (event.getFragmentId()) {
            case GAME: {
                ReportService.ReportDefaults.userV2(ApplicationHolder.getReportService(), "main_tab_click", null, 2, null);
            }
            break;
            case CLOUD: {
                ReportService.ReportDefaults.userV2(ApplicationHolder.getReportService(), "cloud_device_tab_click", null, 2, null);
            }
            break;
            case LIVE: {
                ReportService.ReportDefaults.userV2(ApplicationHolder.getReportService(), "live_room_tab_click", null, 2, null);
            }
            break;
            case WELFARE: {
                // The welfare report carries sign_style, "a" when the sign service reports the new
                // style and "b" otherwise.
                ReportService downloadManager = ApplicationHolder.getReportService();
                HashMap hashMap = new HashMap();
                hashMap.put("sign_style", ServiceLocator.getService("sign", SignConfig.class).isNewStyle() ? "a" : "b");
                Unit unit = Unit.INSTANCE;
                downloadManager.userV2("welfare_tab_click", hashMap);
            }
            break;
            case MINE: {
                ReportService.ReportDefaults.userV2(ApplicationHolder.getReportService(), "my_tab_click", null, 2, null);
            }
            break;
        }

        // Runs after the report switch, so the live tab's click is reported before the shake is
        // stopped.
        if (event.getFragmentId() == AbstractMainUIFragment.FragmentId.LIVE) {
            CustomizeSettingsConfig settings = CustomizeSettingsConfig.instance;
            settings.saveLiveShakeNeedPlay(false);
            stopAnimation();
        }
    }

}
