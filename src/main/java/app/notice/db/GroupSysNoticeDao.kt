package app.notice.db

import app.account.model.SessionInfo

/**
 * The group system notices kept in the cache database (table_group_sys_notice): join requests,
 * invitations and their outcomes. A notice's timestamp is its row id; its mode is the processed
 * outcome.
 */
interface GroupSysNoticeDao {
    fun insertNotice(notice: SessionInfo): Long

    fun getLatestNotice(): SessionInfo?

    /** The notices of one request (same uuid) still waiting for an answer. */
    fun getPendingNoticesByUuid(uuid: String): List<SessionInfo>

    fun markProcessedByUuid(uuid: String, status: Int)

    fun markProcessedById(id: Long, status: Int)

    fun countNoticesSince(time: Long): Int

    fun getNoticesLimit(type: Int): List<SessionInfo>

    /** The newest [limit] notices, newest first. */
    fun getRecentNotices(limit: Int): List<SessionInfo>

    /** The [limit] notices before [time], newest first. */
    fun getNoticesBefore(time: Long, limit: Int): List<SessionInfo>
}
