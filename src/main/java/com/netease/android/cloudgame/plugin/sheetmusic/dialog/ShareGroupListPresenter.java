/*
 * Paged loader for the user's chat groups from the livechat group service. refresh fetches page 0
 * and replaces the list, and loadMore fetches the page after page and appends to it. One
 * requesting flag is set before each call and cleared in both callbacks, so neither method starts
 * while a request is out. hasMore is recomputed from the server total after each success.
 */
package com.netease.android.cloudgame.plugin.sheetmusic.dialog;

import com.netease.android.cloudgame.commonui.view.LoaderLayout;
import com.netease.android.cloudgame.plugin.livechat.data.GroupInfo;
import com.netease.android.cloudgame.plugin.livechat.data.GroupInfoList;
import com.netease.android.cloudgame.presenter.RefreshLoadListDataPresenter;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;

import java.util.ArrayList;
import java.util.List;

import livechat.LiveChatGroupService;
import app.res2.ServiceLocator;
import app.toast.ToastUtils;

public final class ShareGroupListPresenter extends RefreshLoadListDataPresenter<GroupInfo> {
    private LoaderLayout loaderLayout;
    private int page;
    /**
     * Starts false, so loadMore does nothing until a refresh has succeeded.
     */
    private boolean hasMore;
    private int pageSize;
    private boolean requesting;

    public ShareGroupListPresenter(LoaderLayout loaderLayout, ShareGroupListAdapter adapter) {
        super(adapter);
        this.loaderLayout = loaderLayout;
        this.pageSize = 20;
    }

    @Override
    public void loadMore() {
        super.loadMore();
        if (!hasMore) {
            return;
        }
        if (requesting) {
            return;
        }
        requesting = true;
        // After a refresh page is 0, so this asks for page 1 with a pageSize of 20; on success
        // page becomes 1.
        ServiceLocator.get("livechat", LiveChatGroupService.class).getUserGroupList(page + 1, pageSize, (GroupInfoList response) -> {

            List<GroupInfo> data = response.getData();
            if (data != null) {
                // Copies the current items and appends to the copy, so setData gets a new list
                // instead of a changed getItems.
                List<GroupInfo> items = new ArrayList(getItems());
                items.addAll(data);
                setData(items);
            }

            page += 1;
            requesting = false;
            // For example with a total of 45: 20 items after refresh gives true, and 45 items
            // after two loads gives false.
            hasMore = response.getTotal() > getAdapter().getItemsCount();
        }, (code, msg) -> {
            // page is left as it is, so the next loadMore asks for the same page again.
            requesting = false;
            // A toast only shows for a non-empty message, with the code in brackets.
            if ((msg == null || msg.length() == 0 ? 1 : 0) == 0) {
                ToastUtils.showToastText(msg + " [" + code + "]");
            }
        });
    }

    @Override
    public void refresh() {
        super.refresh();
        if (requesting) {
            return;
        }
        requesting = true;
        loaderLayout.showLoading();
        ServiceLocator.get("livechat", LiveChatGroupService.class).getUserGroupList(0, pageSize, (GroupInfoList response) -> {

            List<GroupInfo> data = response.getData();
            if (data != null) {
                // When data is null the old items stay, and the empty check below runs on them.
                setData(data);
            }

            page = 0;
            requesting = false;
            hasMore = response.getTotal() > getAdapter().getItemsCount();

            if (getAdapter().getItemsCount() == 0) {
                loaderLayout.showEmpty();
            } else {
                loaderLayout.showContent();
            }
        }, (code, msg) -> {
            requesting = false;
            if ((msg == null || msg.length() == 0 ? 1 : 0) == 0) {
                ToastUtils.showToastText(msg + " [" + code + "]");
            }
            loaderLayout.showError();
        });
    }

    @Override
    public boolean isItemSame(GroupInfo oldItem, GroupInfo newItem) {
        return isContentSame(oldItem, newItem);
    }

    @Override
    public boolean isContentSame(GroupInfo oldContent, GroupInfo newContent) {
        return ExtFunctionsKt.equalsNonEmpty(oldContent == null ? null : oldContent.getId(), newContent != null ? newContent.getId() : null);
    }
}
