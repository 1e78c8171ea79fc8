package app.cache.dao;

import com.netease.android.cloudgame.db.model.AccountPushNotify;

/**
 * The account's push notifications; msg_id is unique.
 */
public interface PushNotifyDao {

    /**
     * Returns null when no row has that message id.
     */
    AccountPushNotify queryByMsgId(String msgId);
}
