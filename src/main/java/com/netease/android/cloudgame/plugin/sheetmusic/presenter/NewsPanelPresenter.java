/*
 * Hosts a news list in a panel page. It inflates a refreshable list layout, ties a lifecycle owner
 * to that layout's root view, and hands both to a NewsListPresenter. The page's window attach and
 * detach events drive the list presenter.
 */
package com.netease.android.cloudgame.plugin.sheetmusic.presenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.lifecycle.LifecycleOwner;

import app.sheetmusic.binding.SheetmusicRefreshListBinding;

import com.netease.android.cloudgame.commonui.view.ViewLifecycleOwner;

import sheetmusic.PluginStringRes;

public final class NewsPanelPresenter extends BaseSquarePanelPagePresenter {
    private final SheetmusicRefreshListBinding binding;
    private final LifecycleOwner lifecycleOwner;
    private final NewsListPresenter newsListPresenter;

    public NewsPanelPresenter(Context context) {
        super(context);
        binding = SheetmusicRefreshListBinding.inflate(LayoutInflater.from(context));
        lifecycleOwner = new ViewLifecycleOwner(binding.getRoot());
        newsListPresenter
                = new NewsListPresenter(lifecycleOwner, binding);
        setTextRes(PluginStringRes.news_title);
        setContentView(binding.getRoot());
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        super.onViewAttachedToWindow(v);
        // On each attach the list presenter is attached first and then told the panel is showing.
        newsListPresenter.onAttach();
        newsListPresenter.onPanelShow();
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        super.onViewDetachedFromWindow(v);
        // Detach only detaches the list presenter; onPanelHide is not called here.
        newsListPresenter.onDetach();
    }
}
