/*
 * Pages score history entries into a list from the sheetmusic ScoreHistoryService. refreshData
 * requests page 0 and loadMoreData requests the current page. Each passes either the results or
 * the error message to the base list presenter, and the page counter advances only on success.
 * Showing the panel first reports a tab-show event, and attaching adds top spacing to the items.
 */
package com.netease.android.cloudgame.plugin.sheetmusic.presenter;

import androidx.lifecycle.LifecycleOwner;

import model.ScoreHistoryItem;

import app.report.ReportService;
import app.report.ReportServiceHolder;
import app.res2.ServiceLocator;
import app.sheetmusic.binding.SheetmusicRefreshListBinding;

import com.netease.android.cloudgame.commonui.view.GridSpacingItemDecoration;
import com.netease.android.cloudgame.commonui.view.HeaderFooterRecyclerAdapter;
import com.netease.android.cloudgame.plugin.sheetmusic.adapter.ScoreAdapter;
import com.netease.android.cloudgame.plugin.sheetmusic.service.ScoreHistoryService;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;

import java.util.HashMap;
import java.util.List;

import kotlin.collections.CollectionsKt;

import sheetmusic.PluginStringRes;

public final class ScoreHistoryListPresenter extends BaseListPresenter<ScoreHistoryItem> {
    public ScoreHistoryListPresenter(LifecycleOwner lifecycleOwner, SheetmusicRefreshListBinding binding) {
        super(lifecycleOwner, binding);
    }

    private void reportScoreHistoryTab() {
        ReportService service = ReportServiceHolder.INSTANCE.getService();
        HashMap<String, Object> params = new HashMap<>();
        params.put("tab", "score_history");
        service.userV2("floaing_pianolist_tab_show", params);
    }

    @Override
    public void loadMoreData() {
        ScoreHistoryService service
                = ServiceLocator.getService("sheetmusic", ScoreHistoryService.class);
        service.getScoreHistory(getCurrentPage(), getPageSize(), response -> {
            final List<ScoreHistoryItem> items = response.getItems();
            // A null item list is treated as empty, so the base presenter never receives null.
            onLoadMoreSuccess(items != null ? items : CollectionsKt.emptyList());
            // The page advances only after a successful load, so a failed load retries the same
            // page next time.
            setCurrentPage(getCurrentPage() + 1);
        }, (code, msg) -> {
            // The error code is dropped; only the message reaches the base presenter.
            onLoadError(msg);
        });
    }

    @Override
    public void refreshData() {
        ScoreHistoryService service
                = ServiceLocator.getService("sheetmusic", ScoreHistoryService.class);
        // Refresh always asks for page 0 regardless of the current page, then increments the
        // counter from its current value.
        service.getScoreHistory(0, getPageSize(), response -> {
            final List<ScoreHistoryItem> items = response.getItems();
            onRefreshSuccess(items != null ? items : CollectionsKt.emptyList());
            setCurrentPage(getCurrentPage() + 1);
        }, (code, msg) -> {
            onRefreshError(msg);
        });
    }

    @Override
    public void onAttach() {
        super.onAttach();
        // Adds 4dp, converted to pixels, as top spacing; this runs on every attach.
        getBinding().recyclerView.addItemDecoration(
                new GridSpacingItemDecoration()
                        .setSpacingInsets(0, ExtFunctionsKt.dpToPx(4, getContext()), 0, 0)
        );
    }

    @Override
    public void onPanelShow() {
        // The event is sent before the base class handles the show.
        reportScoreHistoryTab();
        super.onPanelShow();
    }


    @Override
    public HeaderFooterRecyclerAdapter<?, ScoreHistoryItem> createAdapter() {
        return new ScoreAdapter(getContext());
    }

    @Override
    public CharSequence emptyText() {
        return ExtFunctionsKt.getString(PluginStringRes.score_history_empty);
    }
}
