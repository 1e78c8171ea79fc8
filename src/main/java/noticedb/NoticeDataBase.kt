package noticedb

import app.notice.db.GroupSysNoticeDao

/** A database that holds the group system notices. */
interface NoticeDataBase {
    fun getNoticeDao(): GroupSysNoticeDao
}
