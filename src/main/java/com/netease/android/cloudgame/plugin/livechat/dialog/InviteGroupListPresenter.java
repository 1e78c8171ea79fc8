/*
 * Pages the user's groups from LiveChatGroupService into the invite-group adapter: refresh
 * requests page 0 and loadMore requests the page after the last one loaded. The isLoading flag is
 * set before each request and cleared in every callback, so a second refresh or loadMore is
 * dropped while one is in flight. Unlike the follower list, hasMore compares the server's total
 * with the number of items now in the adapter.
 */
package com.netease.android.cloudgame.plugin.livechat.dialog;

import app.res2.ServiceLocator;
import app.toast.ToastUtils;
import com.netease.android.cloudgame.commonui.view.LoaderLayout;
import com.netease.android.cloudgame.plugin.livechat.data.GroupInfo;
import com.netease.android.cloudgame.plugin.livechat.data.GroupInfoList;
import com.netease.android.cloudgame.presenter.RefreshLoadListDataPresenter;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;
import livechat.LiveChatGroupService;

import java.util.ArrayList;
import java.util.List;

public final class InviteGroupListPresenter extends RefreshLoadListDataPresenter<GroupInfo> {

    private LoaderLayout loaderLayout;

    /**
     * Last page index loaded: 0 after a refresh, incremented by each successful loadMore.
     */
    private int page;

    private int pageSize;

    /**
     * False until a refresh succeeds, so loadMore does nothing before then.
     */
    private boolean hasMore;

    private boolean isLoading;

    public InviteGroupListPresenter(LoaderLayout loadLayout, InviteGroupAdapter adapter) {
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
        ServiceLocator.get("livechat", LiveChatGroupService.class).getUserGroupList(
                page + 1,
                pageSize,
                groupInfoList -> onLoadMoreSuccess(this, groupInfoList),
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
        ServiceLocator.get("livechat", LiveChatGroupService.class).getUserGroupList(
                0,
                pageSize,
                groupInfoList -> onRefreshSuccess(this, groupInfoList),
                (code, msg) -> onRefreshError(this, code, msg)
        );
    }

    @Override
    public boolean isItemSame(GroupInfo item1, GroupInfo item2) {
        return isContentSame(item1, item2);
    }

    @Override
    public boolean isContentSame(GroupInfo item1, GroupInfo item2) {
        // Groups are matched by getId, not by the tid that the switch listener sends with invites.
        return ExtFunctionsKt.equalsNonEmpty(item1 == null ? null : item1.getId(), item2 == null ? null : item2.getId());
    }

    private static final void onLoadMoreSuccess(InviteGroupListPresenter presenter, GroupInfoList groupInfoList) {
        // A null data list adds no items, but page still advances and hasMore is recomputed.
        List<GroupInfo> groupInfos = groupInfoList.getData();
        if (groupInfos != null) {
            ArrayList data = new ArrayList(presenter.getItems());
            data.addAll(groupInfos);
            presenter.setData(data);
        }
        presenter.page++;
        presenter.isLoading = false;
        // Example: with a total of 45 and 40 items loaded, hasMore stays true; once the next page
        // brings the count to 45, it becomes false.
        presenter.hasMore = groupInfoList.getTotal() > presenter.getAdapter().getItemsCount();
    }

    private static final void onLoadMoreError(InviteGroupListPresenter presenter, int code, String msg) {
        presenter.isLoading = false;
        if ((msg != null && msg.length() != 0)) {
            // Toasts only a non-empty message, shown as the message followed by the code in
            // brackets.
            ToastUtils.showToastText(msg + " [" + code + "]");
        }
    }

    private static final void onRefreshSuccess(InviteGroupListPresenter presenter, GroupInfoList groupInfoList) {
        List<GroupInfo> groupInfos = groupInfoList.getData();
        if (groupInfos != null) {
            presenter.setData(groupInfos);
        }
        presenter.page = 0;
        presenter.isLoading = false;
        // Measured after setData: a total of 20 with 20 items returned leaves hasMore false, and
        // the empty-or-content choice below uses the same new count.
        presenter.hasMore = groupInfoList.getTotal() > presenter.getAdapter().getItemsCount();
        if (presenter.getAdapter().getItemsCount() == 0) {
            presenter.loaderLayout.showEmpty();
        } else {
            presenter.loaderLayout.showContent();
        }
    }

    private static final void onRefreshError(InviteGroupListPresenter presenter, int code, String msg) {
        presenter.isLoading = false;
        if ((msg != null && msg.length() != 0)) {
            ToastUtils.showToastText(msg + " [" + code + "]");
        }
        // A failed refresh puts the loader into its error state; a failed loadMore only toasts.
        presenter.loaderLayout.showError();
    }
}
