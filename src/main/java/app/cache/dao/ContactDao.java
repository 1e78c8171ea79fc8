package app.cache.dao;

import com.netease.android.cloudgame.db.model.Contact;

import java.util.List;

/**
 * The account's contacts; user_id and yunxin_acc_id are each unique.
 */
public interface ContactDao {

    Contact queryByUserId(String userId);

    Contact queryByYunxinId(String yunxinId);

    /**
     * A contact whose user id or yunxin id is already stored replaces that row.
     */
    void insertAll(List<Contact> contacts);
}
