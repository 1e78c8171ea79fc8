/*
 * Stores per-user, per-group timestamps for when a group chat and its announcement were last
 * viewed, in a shared key-value store. Each call looks up the current account name and builds the
 * key from it and the group id. With no signed-in account, reads return 0 and writes are skipped.
 */
package group;

import com.netease.android.cloudgame.utils.KeyValueStore;

import app.contract.UserInfoService;

import app.res2.ServiceLocator;

/**
 * 群聊已读及公告已读记录
 */
public final class GroupViewRecords {

    private GroupViewRecords() {}

    public static final GroupViewRecords INSTANCE = new GroupViewRecords();

    /**
     * All four methods read and write through this one store instance.
     */
    private static KeyValueStore store = KeyValueStore.INSTANCE;

    public final long getLastViewTime(String groupId) {
        String userId = ServiceLocator.get(UserInfoService.class).getAccountName();
        if (userId == null || userId.length() == 0) {
            return 0;
        }
        // For account "u1" and group "g9" the key is "group-u1-g9-last-view-time"; an id that was
        // never stored reads as 0.
        return store.getLong("group-" + userId + "-" + groupId + "-last-view-time", 0L);
    }

    public final void setLastViewTime(String groupId, long time) {
        String userId = ServiceLocator.get(UserInfoService.class).getAccountName();
        if (!(userId == null || userId.length() == 0)) {
            store.putLong("group-" + userId + "-" + groupId + "-last-view-time", time);
        }
    }

    public final long getAnnouncementViewTime(String groupId) {
        String userId = ServiceLocator.get(UserInfoService.class).getAccountName();
        if (userId == null || userId.length() == 0) {
            return 0;
        }
        return store.getLong("group-" + userId + "-" + groupId + "-announcement-view-time", 0L);
    }

    public final void setAnnouncementViewTime(String groupId, long time) {
        String userId = ServiceLocator.get(UserInfoService.class).getAccountName();
        if (userId == null || userId.length() == 0) {
            return;
        }
        store.putLong("group-" + userId + "-" + groupId + "-announcement-view-time", time);
    }

}
