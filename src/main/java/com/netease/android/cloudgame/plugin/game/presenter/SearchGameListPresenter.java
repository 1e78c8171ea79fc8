/*
 * Drives a searchable game list. search stores the keyword, then either starts a fetch or posts an
 * empty page. loadMore allows one request at a time through the GameSelector service obtained from
 * ServiceLocator. The success callback clears isLoading, then posts the results, refetches for a
 * keyword that changed meanwhile, or posts an empty page. appendPage hands the list to setData and
 * tells the list listener whether loading ended with nothing. The isLoading and keyword fields are
 * shared by all of these paths.
 */
package com.netease.android.cloudgame.plugin.game.presenter;

import android.text.TextUtils;

import com.netease.android.cloudgame.plugin.export.data.GameInfo;
import com.netease.android.cloudgame.plugin.game.adapter.GameRecyclerAdapter;
import com.netease.android.cloudgame.presenter.RefreshLoadListDataPresenter;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;

import java.util.Collections;
import java.util.List;

import logging.Logger;

import app.contract.GameSelector;

import app.res2.ServiceLocator;

public final class SearchGameListPresenter extends RefreshLoadListDataPresenter<GameInfo> {
    /**
     * Passed unchanged as the option argument of every fetchSelectableGames call.
     */
    private final GameSelector.SelectGameOption listener;
    /**
     * True from the moment a fetch is sent until either callback runs.
     */
    private boolean isLoading;
    /**
     * The last value given to search. It may be null or empty.
     */
    private String keyword;
    private final String tag;

    public SearchGameListPresenter(GameRecyclerAdapter gameRecyclerAdapter, GameSelector.SelectGameOption selectGameOption) {
        super(gameRecyclerAdapter);
        this.listener = selectGameOption;
        tag = "SearchGameListPresenter";
    }

    /**
     * Trace: search("ab") sends a request. search("abc") arrives while it is pending and only
     * updates keyword. When the "ab" result comes back the keywords differ and "abc" is non-empty,
     * so loadMore fetches "abc".
     */
    private static final void onSearchSuccess(SearchGameListPresenter searchGameListPresenter, String searchedKeyword, List<GameInfo> list) {
        searchGameListPresenter.isLoading = false;
        // Results of a search whose keyword has since changed are dropped
        if (ExtFunctionsKt.equalsNonEmpty(searchedKeyword, searchGameListPresenter.keyword)) {
            searchGameListPresenter.appendPage(list);
        } else if (!TextUtils.isEmpty(searchGameListPresenter.keyword)) {
            // The keyword changed while the request was in flight, so the new keyword is fetched now
            searchGameListPresenter.loadMore();
        } else {
            searchGameListPresenter.appendPage(Collections.emptyList());
        }
    }

    /**
     * The error code and message are ignored. An empty page is posted, which ends load-more with
     * true, and a keyword that changed meanwhile is not refetched.
     */
    private static final void onSearchFailure(SearchGameListPresenter searchGameListPresenter, int errorCode, String message) {
        searchGameListPresenter.isLoading = false;
        searchGameListPresenter.appendPage(Collections.emptyList());
    }

    @Override
    public void loadMore() {
        // This runs before the isLoading check, so it also runs for calls that end up sending no
        // request.
        super.loadMore();
        Logger.log(tag, "isLoading " + isLoading);
        // A call made while a fetch is pending is dropped, not queued. A search for a new keyword
        // during that time sends no request of its own and is fetched once the stale result
        // returns.
        if (isLoading) {
            return;
        }
        // The flag is set before the fetch starts. If the service called back synchronously, the
        // callback's reset would then come last and leave the flag false.
        isLoading = true;
        GameSelector gameSelector = ServiceLocator.getService("game", GameSelector.class);
        final SearchGameListPresenter presenter = this;
        // The keyword is captured at send time so the success callback can compare it with the
        // keyword current when the result returns.
        final String currentKeyword = keyword;
        gameSelector.fetchSelectableGames(keyword, list -> onSearchSuccess(presenter, currentKeyword, list),
                (errorCode, message) -> onSearchFailure(presenter, errorCode, message), this.listener);
    }

    @Override
    public void appendPage(List<? extends GameInfo> list) {
        Integer size = list == null ? null : Integer.valueOf(list.size());
        Logger.log(tag, this + ", onLoadMore " + size);
        // A null list leaves the current data unchanged but still ends load-more below.
        if (list != null) {
            setData(list);
        }
        RefreshLoadListDataPresenter.ListDataListener listener = getListener();
        if (listener == null) {
            return;
        }
        // Passes true when the list is null or empty, for example after a failure or an empty
        // keyword. Five results pass false.
        listener.finishLoadMore(list == null || list.isEmpty());
    }

    @Override
    public boolean isItemSame(GameInfo gameInfo, GameInfo gameInfo2) {
        // Item identity and content sameness both reduce to comparing game ids, so two entries
        // with the same id count as the same unchanged item even if other fields differ.
        return isContentSame(gameInfo, gameInfo2);
    }

    @Override
    public boolean isContentSame(GameInfo gameInfo, GameInfo gameInfo2) {
        // A null GameInfo contributes a null id to the comparison.
        return ExtFunctionsKt.equalsNonEmpty(gameInfo == null ? null : gameInfo.getGameId(), gameInfo2 != null ? gameInfo2.getGameId() : null);
    }

    public final void search(String keyword) {
        this.keyword = keyword;
        // TextUtils.isEmpty is true for both null and "". Either value sends no request and posts
        // an empty page instead.
        if (!TextUtils.isEmpty(keyword)) {
            loadMore();
        } else {
            appendPage(Collections.emptyList());
        }
    }
}
