/*
 * Shows the live homepage banner carousel. onSwitchIn fetches the banner list only when
 * needRefresh is set; that happens at construction, on onShow, and when the main UI moves to a tab
 * other than live. A result that arrives after detach is dropped. bindBanners stores the list and
 * configures the pager, and a global layout listener rebuilds the pager whenever the wrapper width
 * changes. Auto switching is turned on by resume and switch-in and turned off by stop and
 * switch-out. Attach and detach pair the event bus, lifecycle observer, LifecycleBinder and layout
 * listener registrations.
 */
package com.netease.android.cloudgame.presenter;

import android.app.Activity;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.contract.PendantApi;
import app.event.PageChangedEvent;
import logging.Logger;
import app.res2.ServiceLocator;
import app.ui.binding2.BannerPagerBinding;

import com.netease.android.cloudgame.event.EventBuses;
import com.netease.android.cloudgame.event.Subscribe;
import com.netease.android.cloudgame.fragment.AbstractMainUIFragment;
import com.netease.android.cloudgame.utils.LifecycleBinder;
import com.netease.android.cloudgame.network.LifecycleListener;
import com.netease.android.cloudgame.plugin.banner.adapter.BannerPagerAdapter;
import com.netease.android.cloudgame.plugin.export.data.BannerInfo;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;

import java.util.List;

/**
 * 直播主页banner
 */
public final class LiveBannerPresenter extends AbstractViewPresenter implements LifecycleObserver, LifecycleListener {

    private final String tag = "LiveBannerPresenter";

    private BannerPagerBinding binding;

    /**
     * Starts true so the first onSwitchIn fetches; that fetch clears it.
     */
    private boolean needRefresh;
    /**
     * Last measured wrapper width, compared by the layout listener so that layouts at an unchanged
     * width do nothing.
     */
    private int width;


    /**
     * Null until the first fetch result arrives; the layout listener and onAttach check it before
     * use.
     */
    private List<BannerInfo> banners;

    public LiveBannerPresenter(LifecycleOwner lifecycleOwner, BannerPagerBinding binding) {
        super(lifecycleOwner, binding.getRoot());
        this.binding = binding;
        needRefresh = true;
    }

    /**
     * Runs on every global layout but rebuilds only on a width change. For example, width 0 at
     * bind and 1080 after layout cause exactly one extra setupPager call.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = () -> {
        int w = this.binding.bannerWrapper.getWidth();
        if (width != w) {
            width = w;
            if (banners != null) {
                setupPager(width, banners);
            }
        }
    };

    private void bindBanners(List<BannerInfo> list) {
        banners = list;
        if (!list.isEmpty()) {
            // 取消 banner 标题
            for (BannerInfo b : list) { b.title = null; }

            binding.bannerWrapper.setVisibility(View.VISIBLE);
            binding.bannerPager.setPageMargin(ExtFunctionsKt.dpToPx(16, null));
            binding.bannerPager.setClipToPadding(false);
            // The width may still be 0 before layout. In that case setupPager skips because its
            // padding is not positive, and the layout listener rebuilds once the real width
            // arrives.
            width = binding.bannerWrapper.getWidth();
            setupPager(width, list);
            ViewTreeObserver observer = binding.bannerWrapper.getViewTreeObserver();
            // Removing before adding keeps a single registration when bindBanners runs again.
            observer.removeOnGlobalLayoutListener(layoutListener);
            observer.addOnGlobalLayoutListener(layoutListener);
            // The whole carousel uses the first banner's staySeconds, in milliseconds; for
            // example, 5 gives 5000.
            binding.bannerWrapper.setSwitchInterval(list.get(0).staySeconds * 1000L);
        } else {
            // An empty list hides the wrapper and stops width tracking.
            binding.bannerWrapper.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            binding.bannerWrapper.setVisibility(View.GONE);
        }
    }

    private void setupPager(int width, List<BannerInfo> banners) {
        // If 16dp is 48px and the width is 1080, this gives 1080 - 48 - 540 = 492, which leaves
        // each page width/2 = 540 wide.
        int rightPadding = width - ExtFunctionsKt.dpToPx(16, null) - width / 2; // 右侧留白，露出下一张banner
        if (rightPadding > 0 && !banners.isEmpty()) {
            binding.bannerPager.setPadding(ExtFunctionsKt.dpToPx(16, null), 0, rightPadding, 0);
            ViewPager pager = binding.bannerPager;

            // A new adapter is built on every call, so each width change replaces the pager's
            // adapter and its data.
            BannerPagerAdapter adapter = new BannerPagerAdapter("live_room_homepage");
            adapter.setTitleTextSize(14.0F);
            adapter.setIndicatorMargin(ExtFunctionsKt.dpToPx(17, null));
            adapter.setCornerRadius(ExtFunctionsKt.dpToPx(4, null));
            adapter.setData(banners);
            adapter.notifyDataSetChanged();
            adapter.setItemListener(new BannerPagerAdapter.BannerItemListener() {
                @Override
                public void onBannerClick(int position, BannerInfo info) {
                    // A click does something only when the context resolves to an
                    // AppCompatActivity; otherwise it is ignored.
                    Activity activity = ExtFunctionsKt.getActivity(getContext());
                    AppCompatActivity compatActivity = null;
                    if (activity instanceof AppCompatActivity) {
                        compatActivity = (AppCompatActivity) activity;
                    }
                    if (compatActivity != null) {
                        ((PendantApi) ServiceLocator.getService("banner", PendantApi.class)).clickBanner(compatActivity, info);
                    }
                }
            });
            pager.setAdapter(adapter);
        }
    }

    @Override
    public void onShow() {
        needRefresh = true;
    }

    @Override
    public void onHide() {
        LifecycleListener.LifecycleDispatcher.dispatchHide(this);
    }

    @Override
    public void onAttach() {
        super.onAttach();
        EventBuses.globalBus.register(this);
        getLifecycleOwner().getLifecycle().addObserver(this);
        LifecycleBinder.register(this);
        // Puts back the layout listener that onDetach removed, but only when banners were already
        // bound, so width tracking resumes after a reattach.
        if (banners != null && !banners.isEmpty()) {
            ViewTreeObserver observer = binding.bannerWrapper.getViewTreeObserver();
            observer.removeOnGlobalLayoutListener(layoutListener);
            observer.addOnGlobalLayoutListener(layoutListener);
        }
    }

    @Override
    public void onStop2() {
        LifecycleListener.LifecycleDispatcher.dispatchShow(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBuses.globalBus.unregister(this);
        getLifecycleOwner().getLifecycle().removeObserver(this);
        LifecycleBinder.unregister(this);
        // Detach drops the layout listener so that no rebuild runs while detached.
        binding.bannerWrapper.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }

    @Override
    public void onRefresh() {
        LifecycleListener.super.onRefresh();
    }

    @Subscribe("MainUIPageChange")
    public final void on(PageChangedEvent e) {
        // Leaving for any tab other than live marks the data stale, so the next onSwitchIn fetches
        // again.
        if (e.getFragmentId() != AbstractMainUIFragment.FragmentId.LIVE) {
            needRefresh = true;
        }
    }

    @OnLifecycleEvent(value = Lifecycle.Event.ON_RESUME)
    public final void onResume() {
        Logger.info(tag, "onResume");
        binding.bannerWrapper.setAutoSwitch(true);
    }

    @OnLifecycleEvent(value = Lifecycle.Event.ON_STOP)
    public final void onStop() {
        Logger.info(tag, "onStop");
        binding.bannerWrapper.setAutoSwitch(false);
    }


    public final void onSwitchIn() {
        Logger.info(tag, "onSwitchIn, needRefresh " + this.needRefresh);
        // Auto switching resumes even when no fetch is needed.
        binding.bannerWrapper.setAutoSwitch(true);
        if (!this.needRefresh) {
            return;
        }
        this.needRefresh = false;
        PendantApi.PendantApiDefaults.getBannerList((PendantApi) ServiceLocator.getService("banner", PendantApi.class), "live_room_homepage", null, list -> {
            // Results that arrive after onDetach are dropped and do not bind.
            if (!this.isAttached()) {
                return;
            }
            bindBanners((List<BannerInfo>) list);
        }, null, 10, null);
    }

    public final void onSwitchOut() {
        Logger.info(tag, "onSwitchOut");
        binding.bannerWrapper.setAutoSwitch(false);
        // Paused only when the pager currently holds a BannerPagerAdapter; with no adapter set,
        // only auto switching stops.
        PagerAdapter adapter = binding.bannerPager.getAdapter();
        BannerPagerAdapter bannerAdapter = null;
        if (adapter instanceof BannerPagerAdapter) {
            bannerAdapter = (BannerPagerAdapter) adapter;
        }
        if (bannerAdapter != null) {
            bannerAdapter.pause();
        }
    }
}
