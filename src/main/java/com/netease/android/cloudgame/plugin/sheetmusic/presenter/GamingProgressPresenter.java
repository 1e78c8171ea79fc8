/*
 * Builds a panel page from an overlay view created by the gaming menu component. Its view becomes
 * the page content, the overlay is dismissed, and it is given the plugin's progress background.
 */
package com.netease.android.cloudgame.plugin.sheetmusic.presenter;

import android.content.Context;

import app.plugin.spi.MenuPluginComponent;
import app.plugin.spi.OverlayView;
import app.res2.ServiceLocator;

import com.netease.android.cloudgame.utils.ExtFunctionsKt;

import plugin.sheetmusic.model.BannerItem;

import sheetmusic.PluginColorRes;

public final class GamingProgressPresenter extends BaseSquarePanelPagePresenter {

    public GamingProgressPresenter(Context context, BannerItem banner) {
        super(context);
        MenuPluginComponent menuService
                = ServiceLocator.getService(
                "gaming",
                MenuPluginComponent.class);
        OverlayView overlayView = menuService.createView(context);
        setText(banner.getTitle());
        setContentView(overlayView.getView());
        overlayView.dismiss();
        overlayView.setProgressBackground(ExtFunctionsKt.getDrawable2(PluginColorRes.progress_background, context));
        // The overlay title is set to the banner's link URL, while the banner's title labels the
        // page.
        overlayView.setTitle(banner.getLinkUrl());
    }
}
