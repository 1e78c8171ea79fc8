/*
 * Pages mutual followers from the account FollowApi into the invite-friend adapter: refresh
 * requests page 0 and loadMore requests page + 1. The isLoading flag is set before each request
 * and cleared in every callback, so a second refresh or loadMore is dropped while one is in
 * flight. Success callbacks update page and hasMore, which gate the next loadMore. Refresh also
 * moves the LoaderLayout between loading, empty, content and error states.
 */
package com.netease.android.cloudgame.plugin.livechat.dialog;

import app.res2.ServiceLocator;
import app.social.FollowApi;
import app.toast.ToastUtils;
import com.netease.android.cloudgame.api.account.data.MutualFollower;
import com.netease.android.cloudgame.commonui.view.LoaderLayout;
import com.netease.android.cloudgame.presenter.RefreshLoadListDataPresenter;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;

import java.util.ArrayList;
import java.util.List;

public final class InviteFriendListPresenter extends RefreshLoadListDataPresenter<MutualFollower> {

    private LoaderLayout loaderLayout;

    /**
     * Index of the last page loaded: refresh sets it to 0 and each successful loadMore adds one.
     */
    private int page;

    private int pageSize;

    /**
     * False until a refresh succeeds, so loadMore does nothing before then.
     */
    private boolean hasMore;

    private boolean isLoading;

    public InviteFriendListPresenter(LoaderLayout loadLayout, InviteFriendAdapter adapter) {
        super(adapter);
        this.loaderLayout = loadLayout;
        pageSize = 20;
    }

    @Override
    public void loadMore() {
        super.loadMore();
        if (!hasMore) {
            return;
        }
        if (isLoading) {
            return;
        }
        isLoading = true;
        // After a refresh (page 0) this asks for page 1 with pageSize 20.
        ServiceLocator.get("account", FollowApi.class).getMutualFollowers(
                page + 1,
                pageSize,
                followers -> onLoadMoreSuccess(this, followers),
                (code, msg) -> onLoadMoreError(this, code, msg)
        );
    }

    @Override
    public void refresh() {
        super.refresh();
        if (isLoading) {
            return;
        }
        isLoading = true;
        loaderLayout.showLoading();
        ServiceLocator.get("account", FollowApi.class).getMutualFollowers(
                0,
                pageSize,
                followers -> onRefreshSuccess(this, followers),
                (code, msg) -> onRefreshError(this, code, msg)
        );
    }

    @Override
    public boolean isItemSame(MutualFollower item1, MutualFollower item2) {
        return isContentSame(item1, item2);
    }

    @Override
    public boolean isContentSame(MutualFollower item1, MutualFollower item2) {
        return ExtFunctionsKt.equalsNonEmpty(item1 == null ? null : item1.getUserId(), item2 == null ? null : item2.getUserId());
    }

    private static final void onLoadMoreSuccess(InviteFriendListPresenter presenter, List<MutualFollower> followers) {
        if (followers != null) {
            // Appends the new page to a copy of the current items and hands the combined list to
            // setData.
            ArrayList data = new ArrayList(presenter.getItems());
            data.addAll(followers);
            presenter.setData(data);
        }
        presenter.page++;
        presenter.isLoading = false;
        // A full page keeps paging open: with pageSize 20, 20 results leave hasMore true, while 19
        // or a null list (size 0) set it false.
        presenter.hasMore = ExtFunctionsKt.sizeOrZero(followers) >= presenter.pageSize;
    }

    private static final void onLoadMoreError(InviteFriendListPresenter presenter, int code, String msg) {
        presenter.isLoading = false;
        // Toasts only a non-empty message, formatted as the message followed by the code in
        // brackets, e.g. "timeout [500]".
        if ((msg != null && msg.length() != 0)) {
            ToastUtils.showToastText(msg + " [" + code + "]");
        }
    }

    private static final void onRefreshSuccess(InviteFriendListPresenter presenter, List<MutualFollower> followers) {
        if (followers != null) {
            presenter.setData(followers);
        }
        presenter.page = 0;
        presenter.isLoading = false;
        presenter.hasMore = ExtFunctionsKt.sizeOrZero(followers) >= presenter.pageSize;
        // A null list keeps the old items but still resets page and hasMore; the empty or content
        // view is chosen from the count after setData.
        if (presenter.getAdapter().getItemsCount() == 0) {
            presenter.loaderLayout.showEmpty();
        } else {
            presenter.loaderLayout.showContent();
        }
    }

    private static final void onRefreshError(InviteFriendListPresenter presenter, int code, String msg) {
        presenter.isLoading = false;
        if ((msg != null && msg.length() != 0)) {
            ToastUtils.showToastText(msg + " [" + code + "]");
        }
        // A failed refresh also switches the loader to its error state, whereas a failed loadMore
        // only toasts.
        presenter.loaderLayout.showError();
    }
}
